/*
 * Renders nearby points of interest as list rows, putting each PoiInfo's name and address into two
 * text views of the given layout.
 */
package com.hikvision.automobile.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.haizhen.customone.R;

/**
 * 附近地点列表：名称和地址
 */
public class LocationAdapter extends ArrayAdapter<PoiInfo> {

    private final int layoutId;

    public LocationAdapter(Context context, int layoutId) {
        super(context, layoutId);
        this.layoutId = layoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is. Only when none is given is a new row inflated,
        // without attaching it, so the list adds it itself.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
        // Items come from the ArrayAdapter's own list, which callers fill through its add methods.
        PoiInfo poiInfo = getItem(position);
        ((TextView) view.findViewById(R.id.tv_poi_name)).setText(poiInfo.name);
        ((TextView) view.findViewById(R.id.tv_poi_address)).setText(poiInfo.address);
        return view;
    }
}
