/*
 * Adds load-more to a pull-to-refresh layout: onFinishInflate gives each AbsListView child a
 * scroll listener, and when a scroll stops at the last item, load calls the OnLoadListener.
 * isLoading then blocks further calls until the owner calls setLoading(false) once its data has
 * arrived.
 */
package com.melvivia.printer.views.CustomController;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull-to-refresh around a grid that also asks for more when the grid is scrolled to its end.
 */
public class SwipeRefGridView extends SwipeRefreshLayout {
    private OnLoadListener onLoadListener;
    private boolean isLoading = false;

    public interface OnLoadListener {
        void onLoad();
    }

    public SwipeRefGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // This runs after inflation, so the children declared in XML exist; a scroll listener set
        // on the same child later replaces this one and ends load-more.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof AbsListView) {
                ((AbsListView) child).setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        // Fires once the scroll has stopped with the last item in view.
                        if (scrollState == SCROLL_STATE_IDLE && view.getCount() > 0
                                && view.getLastVisiblePosition() == view.getCount() - 1) {
                            load();
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    }
                });
            }
        }
    }

    private void load() {
        // Without the isLoading check, every stop at the end would ask for more before the
        // previous request had finished.
        if (onLoadListener != null && !isLoading) {
            setLoading(true);
            onLoadListener.onLoad();
        }
    }

    public void setOnLoadListener(OnLoadListener listener) {
        this.onLoadListener = listener;
    }

    public void setLoading(boolean loading) {
        this.isLoading = loading;
    }
}
