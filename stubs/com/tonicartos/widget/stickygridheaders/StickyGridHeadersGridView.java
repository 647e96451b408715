// Stand-in for the grid of the app's fork of stickygridheaders
// (com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView): a GridView that, given a
// StickyGridHeadersSimpleAdapter, starts each section on a new row with that section's header view
// drawn across the row, and hands item clicks on with the adapter's own positions. The headers do
// not stick while scrolling. setCanPullDown/setCanPullUp tell PullToRefreshLayout whether a
// refresh or a load may start. The section rows follow the numColumns set on the grid.
package com.tonicartos.widget.stickygridheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class StickyGridHeadersGridView extends GridView implements Pullable {

    private static final int FILLER = -1;

    // Set from the GridView constructor through setNumColumns, so it has no initialiser.
    private int columns;
    private boolean canPullDown = true;
    private boolean canPullUp = true;
    private SectionAdapter sections;

    public StickyGridHeadersGridView(Context context) {
        this(context, null);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.gridViewStyle);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Header views are wider than their cell and draw over the rest of their row.
        setClipChildren(false);
    }

    public void setCanPullDown(boolean canPullDown) {
        this.canPullDown = canPullDown;
    }

    public void setCanPullUp(boolean canPullUp) {
        this.canPullUp = canPullUp;
    }

    @Override
    public boolean canPullDown() {
        return canPullDown && !canScrollVertically(-1);
    }

    @Override
    public boolean canPullUp() {
        return canPullUp && !canScrollVertically(1);
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        columns = numColumns;
        if (sections != null) {
            sections.rebuild();
            sections.notifyDataSetChanged();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        sections = adapter instanceof StickyGridHeadersSimpleAdapter
                ? new SectionAdapter((StickyGridHeadersSimpleAdapter) adapter) : null;
        super.setAdapter(sections != null ? sections : adapter);
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        super.setOnItemClickListener(listener == null ? null : new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int itemPosition = sections != null ? sections.cells[position] : position;
                if (itemPosition >= 0) {
                    listener.onItemClick(parent, view, itemPosition, id);
                }
            }
        });
    }

    /** The grid's cells: the adapter's items, each section led by a header row. */
    private class SectionAdapter extends BaseAdapter {
        final StickyGridHeadersSimpleAdapter inner;
        // Per cell: an item position (>= 0), FILLER, or a header as -2 - (first item position).
        int[] cells = new int[0];
        int rowSize = 1;
        // The view of the latest row's first cell, whose height the row's fillers take.
        View rowStart;

        SectionAdapter(StickyGridHeadersSimpleAdapter inner) {
            this.inner = inner;
            inner.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    rebuild();
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    rebuild();
                    notifyDataSetInvalidated();
                }
            });
            rebuild();
        }

        void rebuild() {
            // GridView.AUTO_FIT (-1) counts as one column here, so sections are planned one cell
            // per row whatever the grid shows; the library works out the fitted count.
            int n = Math.max(1, columns);
            rowSize = n;
            List<Integer> list = new ArrayList<Integer>();
            long section = 0;
            for (int i = 0; i < inner.getCount(); i++) {
                long headerId = inner.getHeaderId(i);
                if (i == 0 || headerId != section) {
                    section = headerId;
                    fillRow(list, n);
                    list.add(-2 - i);
                    fillRow(list, n);
                }
                list.add(i);
            }
            cells = new int[list.size()];
            for (int i = 0; i < cells.length; i++) {
                cells[i] = list.get(i);
            }
        }

        private void fillRow(List<Integer> list, int n) {
            while (list.size() % n != 0) {
                list.add(FILLER);
            }
        }

        @Override
        public int getCount() {
            return cells.length;
        }

        @Override
        public Object getItem(int position) {
            return cells[position] >= 0 ? inner.getItem(cells[position]) : null;
        }

        @Override
        public long getItemId(int position) {
            return cells[position] >= 0 ? inner.getItemId(cells[position]) : -1;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return cells[position] >= 0 && inner.isEnabled(cells[position]);
        }

        @Override
        public int getViewTypeCount() {
            return inner.getViewTypeCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            int cell = cells[position];
            if (cell >= 0) {
                return inner.getItemViewType(cell);
            }
            return inner.getViewTypeCount() + (cell == FILLER ? 1 : 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int cell = cells[position];
            if (cell == FILLER) {
                // The grid places each row under the last cell of the row above, so a filler
                // is as tall as its row.
                Filler filler = convertView != null ? (Filler) convertView : new Filler(getContext());
                filler.mirror = rowStart;
                filler.forceLayout();
                return filler;
            }
            View view = cell >= 0 ? inner.getView(cell, convertView, parent) : getHeaderCell(cell, convertView);
            if (position % rowSize == 0) {
                rowStart = view;
            }
            return view;
        }

        private View getHeaderCell(int cell, View convertView) {
            HeaderCell holder = convertView != null ? (HeaderCell) convertView : new HeaderCell(getContext());
            View old = holder.getChildAt(0);
            View header = inner.getHeaderView(-2 - cell, old, holder);
            if (header != old) {
                holder.removeAllViews();
                holder.addView(header);
            }
            return holder;
        }
    }

    /** An empty cell as tall as the first cell of its row. */
    private static class Filler extends View {
        View mirror;

        Filler(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mirror == null ? 0 : mirror.getMeasuredHeight());
        }
    }

    /** Holds a header view: one cell wide in the grid, its header as wide as the grid. */
    private class HeaderCell extends FrameLayout {

        HeaderCell(Context context) {
            super(context);
            setClipChildren(false);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int cellWidth = MeasureSpec.getSize(widthMeasureSpec);
            View header = getChildAt(0);
            if (header == null) {
                setMeasuredDimension(cellWidth, 0);
                return;
            }
            int gridWidth = StickyGridHeadersGridView.this.getWidth() - StickyGridHeadersGridView.this.getPaddingLeft()
                    - StickyGridHeadersGridView.this.getPaddingRight();
            header.measure(MeasureSpec.makeMeasureSpec(Math.max(cellWidth, gridWidth), MeasureSpec.EXACTLY),
                    getChildMeasureSpec(heightMeasureSpec, 0, header.getLayoutParams().height));
            setMeasuredDimension(cellWidth, header.getMeasuredHeight());
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            View header = getChildAt(0);
            if (header != null) {
                header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
            }
        }
    }
}
