package com.dordelin.custom.fonts;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Loads the app's typefaces from assets/fonts, one file per style ("Light" reads fonts/Light.ttf).
 */
public class FontSettings {

    /**
     * The style becomes the file name as given, case included. A missing asset makes
     * createFromAsset throw. Every call loads the file again.
     */
    public Typeface setFonts(Context context, String style) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/" + style + ".ttf");
    }
}
