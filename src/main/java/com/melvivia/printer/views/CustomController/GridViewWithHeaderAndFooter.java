package com.melvivia.printer.views.CustomController;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView that shows footer views as the last, unclickable cells after the adapter's items. The
 * last row of items is filled with empty cells, so the footers start a row of their own and the
 * grid scrolls far enough to show the last row whole.
 */
public class GridViewWithHeaderAndFooter extends GridView {
    private final List<View> footerViews = new ArrayList<>();

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must be called before setAdapter.
     */
    public void addFooterView(View view) {
        footerViews.add(view);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new FooterAdapter(adapter));
    }

    private class FooterAdapter extends BaseAdapter {
        private final ListAdapter inner;

        FooterAdapter(ListAdapter inner) {
            this.inner = inner;
            inner.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        /** Empty cells after the items, up to the end of their last row. */
        private int emptyCells() {
            int columns = getNumColumns();
            return columns > 1 && inner.getCount() % columns != 0 ? columns - inner.getCount() % columns : 0;
        }

        @Override
        public int getCount() {
            return inner.getCount() + emptyCells() + footerViews.size();
        }

        @Override
        public Object getItem(int position) {
            return position < inner.getCount() ? inner.getItem(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position < inner.getCount() ? inner.getItemId(position) : -1;
        }

        @Override
        public int getViewTypeCount() {
            return inner.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position < inner.getCount()) {
                return inner.getItemViewType(position);
            }
            return position < inner.getCount() + emptyCells() ? ITEM_VIEW_TYPE_IGNORE : inner.getViewTypeCount();
        }

        @Override
        public boolean isEnabled(int position) {
            return position < inner.getCount() && inner.isEnabled(position);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position < inner.getCount()) {
                return inner.getView(position, convertView, parent);
            }
            if (position < inner.getCount() + emptyCells()) {
                return new View(getContext()) {
                    @Override
                    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                        // As tall as the cell on its left: GridView starts the next row below
                        // a row's last cell.
                        View left = GridViewWithHeaderAndFooter.this.getChildAt(GridViewWithHeaderAndFooter.this.indexOfChild(this) - 1);
                        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), left.getMeasuredHeight());
                    }
                };
            }
            return footerViews.get(position - inner.getCount() - emptyCells());
        }
    }
}
