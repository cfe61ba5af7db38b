/*
 * AppCompatButton adding nothing; its only constructor takes layout attributes, so it is built
 * from XML layouts.
 */
package com.melvivia.printer.views.CustomController;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * The app's button.
 */
public class ButtonBgUi extends AppCompatButton {

    public ButtonBgUi(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
