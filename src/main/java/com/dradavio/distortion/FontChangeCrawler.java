package com.dradavio.distortion;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Sets one typeface from the app's assets on every TextView in a view tree. Buttons and
 * EditTexts are TextViews too, so they get it as well.
 */
public class FontChangeCrawler {
    private final Typeface typeface;

    /**
     * Loads the font once. assetsFontFileName is a path inside the assets folder, such as
     * "font.otf".
     */
    public FontChangeCrawler(AssetManager assets, String assetsFontFileName) {
        typeface = Typeface.createFromAsset(assets, assetsFontFileName);
    }

    /**
     * Walks every child of viewTree, going into nested groups. Views added later, such as list
     * rows, are not covered and need their own call.
     */
    public void replaceFonts(ViewGroup viewTree) {
        for (int i = 0; i < viewTree.getChildCount(); i++) {
            View child = viewTree.getChildAt(i);
            if (child instanceof ViewGroup) {
                replaceFonts((ViewGroup) child);
            } else if (child instanceof TextView) {
                ((TextView) child).setTypeface(typeface);
            }
        }
    }
}
