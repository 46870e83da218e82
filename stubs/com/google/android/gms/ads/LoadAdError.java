// Stand-in for the Play-services ads load error: the answer to every interstitial request here.
package com.google.android.gms.ads;

/**
 * Has no code or message, unlike the real error.
 */
public class LoadAdError {
}
