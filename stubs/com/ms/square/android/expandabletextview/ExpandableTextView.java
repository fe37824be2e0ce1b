/* Stand-in for ExpandableTextView: a LinearLayout whose child text shows a few lines until tapped open. */
package com.ms.square.android.expandabletextview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ExpandableTextView extends LinearLayout {
    private static final int COLLAPSED_LINES = 8;

    private TextView textView;
    private boolean collapsed = true;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The lines change at once here, with no animation as in the library.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                collapsed = !collapsed;
                showLines();
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        textView = (TextView) findViewById(R.id.expandable_text);
        showLines();
    }

    /** New text starts collapsed. */
    public void setText(CharSequence text) {
        textView.setText(text);
        collapsed = true;
        showLines();
    }

    private void showLines() {
        textView.setMaxLines(collapsed ? COLLAPSED_LINES : Integer.MAX_VALUE);
    }
}
