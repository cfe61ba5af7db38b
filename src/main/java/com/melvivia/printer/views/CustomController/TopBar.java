/*
 * Puts click handlers on a title bar's first and last children and forwards both to one
 * OnClickTopBar; the children must exist before setOnClickTopBar is called.
 */
package com.melvivia.printer.views.CustomController;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Title bar. Its first child is the left (back) button and its last child the right button.
 */
public class TopBar extends LinearLayout {
    private OnClickTopBar onClickTopBar;

    public interface OnClickTopBar {
        void clickLeftButton();

        void clickRightButton();
    }

    public TopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnClickTopBar(OnClickTopBar listener) {
        this.onClickTopBar = listener;
        // With fewer than two children no handler is attached, so a single child never acts as
        // both buttons.
        if (getChildCount() < 2) {
            return;
        }
        getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read at click time, so a later setOnClickTopBar call with another
                // listener takes over these clicks.
                onClickTopBar.clickLeftButton();
            }
        });
        getChildAt(getChildCount() - 1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickTopBar.clickRightButton();
            }
        });
    }
}
