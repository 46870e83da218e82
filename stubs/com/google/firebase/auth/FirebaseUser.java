// Stand-in for a Firebase Authentication user: the anonymous user that FirebaseAuth signs in.
package com.google.firebase.auth;

/**
 * Has no members; Firebase's user exposes getUid.
 */
public class FirebaseUser {
}
