/*
 * A LinearLayout that, when inflated, reads an animation duration from its XML attributes, loads
 * the fade animation and creates an animation listener bound to itself.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class SlidingPanel extends LinearLayout {

    private int animationDuration = 300;
    private boolean open = false;
    private Animation fadeAnimation = null;
    Animation.AnimationListener animationListener = new SlidingPanelAnimationListener(this);

    public SlidingPanel(Context context, AttributeSet attributeset) {
        super(context, attributeset);

        TypedArray a = context.obtainStyledAttributes(
                attributeset,
                PanelStyleable.SlidingPanel, 0, 0);

        // Index 0 of PanelStyleable.SlidingPanel; 300 ms when the attribute is absent.
        animationDuration = a.getInt(0, 300);

        // Hands the TypedArray back for reuse, so every value has to be read before this call.
        a.recycle();

        fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade);

        String message = "SlidingPanel construct isOpen: " + open;
    }
}
