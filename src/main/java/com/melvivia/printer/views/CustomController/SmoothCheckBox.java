/*
 * AppCompatCheckBox adding no behavior; its single constructor is the one used when inflating from
 * XML.
 */
package com.melvivia.printer.views.CustomController;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

/**
 * The app's check box.
 */
public class SmoothCheckBox extends AppCompatCheckBox {

    public SmoothCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
