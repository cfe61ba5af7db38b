/*
 * Turns child views into tabs that either open an activity or select a pager page. Link tabs are
 * skipped when pages are numbered, and pageOfTab and tabOfPage convert between tab and page
 * indices. Clicking a page tab moves the pager and marks the tab, and pager changes mark the
 * matching tab. Link taps start their activity and leave the selection unchanged. setViewPager
 * wires only the children that exist when it is called.
 */
package com.melvivia.printer.views.CustomController;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

/**
 * Bottom tab bar whose tabs are its child views. A tab listed in linkTabs opens its activity;
 * the other tabs select the pager's pages in order, and the selected tab follows the pager.
 */
public class TabMenuLayout extends LinearLayout {
    private ViewPager viewPager;
    private int[] linkTabs = new int[0];
    private Class[] links;
    private OnTabMenuChangedListener listener;

    public interface OnTabMenuChangedListener {
        void onTabMenuChange(boolean isPressed, boolean isDown, boolean isSelected, int index);
    }

    public TabMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTabMenuChangedListener(OnTabMenuChangedListener listener) {
        this.listener = listener;
    }

    /**
     * With null linkTabs every tab is a page. links[k] belongs to the tab index linkTabs[k].
     */
    public void setViewPager(ViewPager pager, int[] linkTabs, Class... links) {
        this.viewPager = pager;
        this.linkTabs = linkTabs == null ? new int[0] : linkTabs;
        this.links = links;
        for (int i = 0; i < getChildCount(); i++) {
            final int index = i;
            getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTabClicked(index);
                }
            });
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(tabOfPage(position), false);
            }
        });
        // Marks the tab for the pager's current page at once, because no page-change event fires
        // for the page already shown.
        selectTab(tabOfPage(pager.getCurrentItem()), false);
    }

    private void onTabClicked(int index) {
        for (int k = 0; k < linkTabs.length; k++) {
            if (linkTabs[k] == index) {
                // links[k] pairs with linkTabs[k], so both arrays must list the same tabs in the
                // same order; a shorter links array throws an index exception here.
                getContext().startActivity(new Intent(getContext(), links[k]));
                if (listener != null) {
                    listener.onTabMenuChange(true, false, false, index);
                }
                return;
            }
        }
        // If the page changes, onPageSelected reports this tab with pressed false, and selectTab
        // below then reports it again with pressed true.
        viewPager.setCurrentItem(pageOfTab(index), false);
        selectTab(index, true);
    }

    /**
     * Page index of a page tab: its index less the link tabs before it.
     */
    private int pageOfTab(int tab) {
        // Example: with linkTabs {2} and five tabs, tabs 0 and 1 keep their index, tab 3 has one
        // link tab before it and maps to page 2, and tab 4 maps to page 3.
        int page = tab;
        for (int link : linkTabs) {
            if (link < tab) {
                page--;
            }
        }
        return page;
    }

    private int tabOfPage(int page) {
        for (int tab = 0; tab < getChildCount(); tab++) {
            if (!isLinkTab(tab) && pageOfTab(tab) == page) {
                return tab;
            }
        }
        // -1 when no page tab has that page number, for instance when the pager has more pages
        // than tabs; selectTab then changes nothing.
        return -1;
    }

    private boolean isLinkTab(int tab) {
        for (int link : linkTabs) {
            if (link == tab) {
                return true;
            }
        }
        return false;
    }

    private void selectTab(int index, boolean pressed) {
        if (index < 0) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            // Clears every other tab, so only the chosen one is selected.
            getChildAt(i).setSelected(i == index);
        }
        if (listener != null) {
            listener.onTabMenuChange(pressed, false, true, index);
        }
    }
}
