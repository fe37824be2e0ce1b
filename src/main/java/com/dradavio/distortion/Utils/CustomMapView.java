package com.dradavio.distortion.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.google.android.gms.maps.MapView;

/**
 * Map view inside a scrolling page. Locked (its first state), the page may take its touches and
 * scroll; unlocked, the map keeps them. InfoFragment's nav button switches between the two.
 */
public class CustomMapView extends MapView {

    private boolean locked = true;

    public CustomMapView(Context context) {
        super(context);
    }

    public CustomMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void lockScroll() {
        locked = true;
    }

    public void unLockScroll() {
        locked = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each gesture starts with ACTION_DOWN, which is when the parents learn whether they
        // may intercept the rest of it.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(!locked);
        }
        return super.dispatchTouchEvent(ev);
    }
}
