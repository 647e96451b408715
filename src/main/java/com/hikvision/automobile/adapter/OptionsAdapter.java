/*
 * Shows a list of options, each row with the option's name and a status icon that is visible only
 * when the option's status is true. The list passed to the constructor is kept by reference, so
 * rows reflect its contents whenever the list is rebound.
 */
package com.hikvision.automobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.haizhen.customone.R;
import com.hikvision.automobile.model.OptionsModel;

import java.util.List;

public class OptionsAdapter extends BaseAdapter {

    Context context;
    List<OptionsModel> options;

    public OptionsAdapter(Context context, List<OptionsModel> optionList){
        this.context = context;
        this.options = optionList;
    }
    @Override
    public int getCount() {
        // The count follows the held list's current size.
        return this.options.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        OptionsModel option = options.get(position);

        // New rows inflate the layout against the parent without attaching and store a ViewHolder
        // in the tag; recycled rows read it back, so the child views are looked up once per row
        // view.
        if(view == null){
            view = LayoutInflater.from(context).inflate(R.layout.item_params_list,viewGroup,false);
            viewHolder = new ViewHolder();

            viewHolder.title = (TextView)view.findViewById(R.id.item_title);
            viewHolder.statusIcon = (ImageView)view.findViewById(R.id.img_status);

            view.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)view.getTag();
        }

        viewHolder.title.setText(option.getOptionName());
        // Visibility is set in both branches because a recycled row may keep the icon state of the
        // option it showed before.
        if(option.isStatus()){
            viewHolder.statusIcon.setVisibility(View.VISIBLE);
        }else{
            viewHolder.statusIcon.setVisibility(View.GONE);
        }

        return view;
    }


    class ViewHolder{
        TextView title;
        ImageView statusIcon;
    }
}
