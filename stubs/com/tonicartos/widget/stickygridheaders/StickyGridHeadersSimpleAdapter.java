// Stand-in for the adapter contract of the app's fork of stickygridheaders
// (com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter): items with the same
// header id form a section, shown under the header view of its first item.
package com.tonicartos.widget.stickygridheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyGridHeadersSimpleAdapter extends ListAdapter {
    long getHeaderId(int position);

    View getHeaderView(int position, View convertView, ViewGroup parent);
}
