/*
 * A LinearLayout row with a title, an optional detail line and a toggle. The constructor reads the
 * title and detail text from the MyPrefence attributes, and onFinishInflate inflates
 * switch_preference into this view, finds the children and applies that text. The view fields stay
 * null until inflation finishes, so the getters and setters only work after that.
 */
package com.hikvision.automobile.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.haizhen.customone.R;

/**
 * @desc 继承LinearLayout，自已定义一些特性，包括标题名字，详情，状态按纽事件。
 */
public class MySwitchPreference extends LinearLayout {
    
    CharSequence titleText;
    TextView titleView;
    CharSequence detailText;
    TextView detailView;
    public ToggleButton statusToggle;
    public ToggleButton switchButton;
    
    public MySwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        // Attributes are read by index (0 for the title, 2 for the detail), and recycle returns
        // the array to the framework's pool, so it must come after the last read.
        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.MyPrefence, 0, 0);
        titleText = ta.getText(0);
        detailText = ta.getText(2);
        ta.recycle();
    }
    
    public String getChecked() {
        boolean checked = statusToggle.isChecked();
        // The state is reported as the strings "on" or "off", not as a boolean.
        return checked ? "on" : "off";
    }
    
    public String getDetail() {
        return detailView.getText().toString();
    }
    
    @Override
    protected void onFinishInflate() {
        LayoutInflater inflater = (LayoutInflater)
                getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.switch_preference, this);
        titleView = (TextView) findViewById(R.id.switch_preference_title);
        detailView = (TextView) findViewById(R.id.switch_preference_detail);
        statusToggle = (ToggleButton) findViewById(R.id.switch_preference_status);
        // Both public fields refer to the same ToggleButton, so a change made through either one
        // shows in the other.
        switchButton = statusToggle;
        titleView.setText(titleText);
        // The detail view is shown only when detail text was given; otherwise it keeps the
        // visibility set in the layout.
        if (detailText != null) {
            detailView.setVisibility(View.VISIBLE);
            detailView.setText(detailText);
        }
        super.onFinishInflate();
    }
    
    public void setCheck(boolean on) {
        statusToggle.setChecked(on);
    }
    
    @Override
    public void setClickable(boolean clickable) {
        // Clickability goes only to the toggle; super is not called, so the row's own clickable
        // flag is left unchanged.
        statusToggle.setClickable(clickable);
    }
    
    public void setDetail(String detail) {
        if (detail != null) {
            detailView.setText(detail);
        }
    }
    
}
