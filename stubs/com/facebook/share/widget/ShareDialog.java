/* Stand-in for the Facebook SDK's ShareDialog: no dialog opens here; it keeps the content it was asked to show. */
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    private static ShareLinkContent shownContent;

    public ShareDialog(Activity activity) {
    }

    /** Link content is the only kind there is here. */
    public static boolean canShow(Class<?> contentType) {
        return contentType == ShareLinkContent.class;
    }

    public void show(ShareLinkContent content) {
        shownContent = content;
    }

    /** The last content shown, or null before any. */
    public static ShareLinkContent getShownContent() {
        return shownContent;
    }
}
