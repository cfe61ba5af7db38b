// Stand-in for the kongzue DialogV3 menu listener; written from this app's callers only.
package com.kongzue.dialog.interfaces;

public interface OnMenuItemClickListener {
    void onClick(String text, int index);
}
