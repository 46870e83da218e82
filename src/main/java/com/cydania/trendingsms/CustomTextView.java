/*
 * A text view that, when inflated from a layout, swaps its typeface for a font file loaded from
 * the app's assets.
 */
package com.cydania.trendingsms;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class CustomTextView extends AppCompatTextView {

    public CustomTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        applyCustomFont();
    }

    private void applyCustomFont() {
        // The font is not loaded while the layout editor previews the view.
        if (!isInEditMode()) {
            Typeface customFont = Typeface.createFromAsset(getResources().getAssets(), "SHRUTI.TTF");
            setTypeface(customFont);
        }
    }
}
