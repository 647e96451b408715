/*
 * Shows a list of options for picking one. Options already in selectedOptions are drawn with a tag
 * layout and disabled. The other options show their name and checkbox. Tapping one sets its
 * status, returns its name as the "chosen" extra with RESULT_OK and finishes the host. This means
 * the context passed in has to be an Activity, since the cast would otherwise fail.
 */
package com.hikvision.automobile.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.haizhen.customone.R;
import com.hikvision.automobile.model.OptionsModel;

import java.util.ArrayList;
import java.util.List;

public class OptionsAdapter2 extends BaseAdapter {
    Context context;
    List<OptionsModel> options;

    /**
     * The initial empty list is always replaced by the constructor argument.
     */
    List<OptionsModel> selectedOptions = new ArrayList<>();


    public OptionsAdapter2(Context context, List<OptionsModel> options, List<OptionsModel> selectedOptions) {
        this.context = context;
        this.options = options;
        this.selectedOptions = selectedOptions;
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public Object getItem(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a new view on every call and ignores convertView, because a row may need either
        // of two layouts.
        View view;
        // contains relies on OptionsModel's equals, so a match needs equal objects under that
        // method, not the same name text.
        if (selectedOptions.contains(getItem(position))) {
            view = LayoutInflater.from(context).inflate(R.layout.violation_description_item_tag, parent, false);
        } else {
            final OptionsModel model = options.get(position);
            view = LayoutInflater.from(context).inflate(R.layout.violation_description_item, parent, false);
            TextView textView = (TextView) view.findViewById(R.id.tv_describe);
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_describe);
            textView.setText(model.getOptionName());
            checkBox.setChecked(model.isStatus());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Changes the model object itself, which is shared with the caller's options
                    // list.
                    model.setStatus(true);
                    notifyDataSetChanged();
                    // The result carries only the option name, not its position or model.
                    Intent data = new Intent();
                    data.putExtra("chosen", model.getOptionName());
                    ((Activity) context).setResult(Activity.RESULT_OK, data);
                    ((Activity) context).finish();
                }
            });
        }
        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        // Options already selected are disabled, so the list ignores taps on them.
        return selectedOptions.contains(getItem(position)) ? false : super.isEnabled(position);
    }
}
