/*
 * Shows download records in a plain list built on the platform's one-line text row, with the
 * record's file name as each row's text.
 */
package com.hikvision.automobile.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.hikvision.automobile.model.DownloadTask;

import java.util.List;

/**
 * One line per download record: its file name.
 */
public class DownloadAdapter extends ArrayAdapter<DownloadTask> {

    public DownloadAdapter(Context context, int resource, List<DownloadTask> tasks) {
        // The resource argument is ignored and the built-in simple_list_item_1 row, a single
        // TextView, is always used, which is what lets getView cast the row.
        super(context, android.R.layout.simple_list_item_1, tasks);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Super recycles or inflates the row and fills it from toString(); the next line replaces
        // that text, so a null file name shows an empty row.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getFileName());
        return view;
    }
}
