/*
 * Lists the font files in the assets folder once, when built, and turns any listed name into a
 * Typeface by loading that asset.
 */
package com.telrania.jeweller.textSticker;

import android.content.res.Resources;
import android.graphics.Typeface;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * The fonts shipped in the assets' fonts folder, by file name.
 */
public class FontProvider {

    private static final String FONTS_FOLDER = "fonts";

    private final Resources mResources;
    private final List<String> mFontNames;

    public FontProvider(Resources resources) throws IOException {
        mResources = resources;
        // Arrays.asList gives a fixed-size view of the listed names, so callers of getFontNames
        // cannot add or remove entries.
        mFontNames = Arrays.asList(resources.getAssets().list(FONTS_FOLDER));
    }

    public List<String> getFontNames() {
        return mFontNames;
    }

    public Typeface getTypeface(String fontName) {
        return Typeface.createFromAsset(mResources.getAssets(), FONTS_FOLDER + "/" + fontName);
    }
}
