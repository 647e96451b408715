/*
 * A RelativeLayout row with a title, an optional detail and a summary, which also works as a
 * list-choice preference. Callers supply parallel entries (labels) and entryValues arrays plus a
 * key. setValue accepts a value only when it matches an entry value, ignoring case. It then stores
 * the value under the key through PreferencesUtils and shows the matching label as the summary.
 * All view lookups happen in onFinishInflate, so the view setters only work after inflation.
 */
package com.hikvision.automobile.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.haizhen.customone.R;
import com.hikvision.automobile.utils.Logger;
import com.hikvision.automobile.utils.PreferencesUtils;

public class MyTextPreference extends RelativeLayout {
    
    CharSequence titleText;
    TextView titleView;
    
    CharSequence detailText;
    TextView detailView;
    
    TextView summaryView;
    
    private String key;
    private String value;
    
    private CharSequence[] entries;
    private CharSequence[] entryValues;
    
    public MyTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.MyPrefence, 0, 0);
        titleText = ta.getText(0);
        detailText = ta.getText(2);
        ta.recycle();
    }
    
    /**
     * The search runs from the end, so with repeated or case-variant values the last match wins.
     * It returns -1 for a null value, a null array or no match; for example, "HIGH" against
     * {"low","high"} gives 1.
     */
    private int findValueIndex(String value, CharSequence[] entryValues) {
        Logger.d("getValueIndex");
        if (value != null && entryValues != null) {
            for (int i = entryValues.length - 1; i >= 0; i--) {
                Logger.d("#:" + entryValues[i].toString());
                if (entryValues[i].toString().equalsIgnoreCase(value)) {
                    return i;
                }
            }
        }
        return -1;
    }
    
    private boolean persistValue(String value) {
        int index = findValueIndex(value, entryValues);
        // A value that matches no entry value is rejected, and nothing is written to preferences.
        if (index >= 0) {
            PreferencesUtils.putStringPref(getContext(), key, value);
            return true;
        }
        return false;
    }
    
    public void alignSummary() {
        // Hides the arrow and pins the summary to the right edge, centred vertically, with a
        // 30-pixel right margin (setMargins takes pixels).
        findViewById(R.id.text_preference_arrow).setVisibility(View.GONE);
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 30, 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        summaryView.setLayoutParams(params);
    }
    
    public String getDetail() {
        return detailView.getText().toString();
    }
    
    public CharSequence[] getEntries() {
        return this.entries;
    }
    
    public CharSequence getEntry() {
        int index = findValueIndex(this.value, this.entryValues);
        // entries is indexed by the position found in entryValues, so the two arrays must be
        // parallel. The result is null when no value is set, the value matches nothing, or entries
        // is null.
        if (index >= 0 && this.entries != null) {
            return entries[index];
        }
        return null;
    }
    
    public CharSequence[] getEntryValues() {
        return entryValues;
    }
    
    public String getSummary() {
        // Surrounding whitespace is trimmed from the displayed summary text.
        return summaryView.getText().toString().trim();
    }
    
    public String getValue() {
        return this.value;
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        LayoutInflater inflater = (LayoutInflater)
                getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.text_preference, this);
        titleView = (TextView) findViewById(R.id.text_preference_title);
        detailView = (TextView) findViewById(R.id.text_preference_detail);
        summaryView = (TextView) findViewById(R.id.text_preference_summary);
        titleView.setText(titleText);
        if (detailText != null) {
            detailView.setVisibility(View.VISIBLE);
            detailView.setText(detailText);
        }
    }
    
    public void setDetail(String detail) {
        if (detail != null) {
            detailView.setText(detail);
        }
    }
    
    public void setEntries(CharSequence[] entries) {
        this.entries = entries;
    }

    public void setEntryValues(CharSequence[] entryValues) {
        this.entryValues = entryValues;
    }
    
    public void setKey(String key) {
        // A null key is ignored, so any earlier key is kept.
        if (key != null) {
            this.key = key;
        }
    }
    
    public void setSummary(String summary) {
        if (summary != null) {
            summaryView.setText(summary);
        }
    }
    
    public void setTitle(String title) {
        if (title != null) {
            titleView.setText(title);
        }
    }

    public void setTitleColorGray() {
        // An opaque light grey in ARGB; setTitleColorNormal restores an opaque dark grey.
        titleView.setTextColor(0xffcccccc);
    }

    public void setTitleColorNormal() {
        titleView.setTextColor(0xff333333);
    }
    
    public void setValue(String value) {
        // The value and summary change only after the store succeeds. For example, with
        // entryValues {"0","1"} and entries {"Off","On"}, setValue("1") stores "1" and shows "On",
        // while setValue("2") changes nothing.
        if (persistValue(value)) {
            this.value = value;
            this.summaryView.setText(getEntry());
        }
    }
}
