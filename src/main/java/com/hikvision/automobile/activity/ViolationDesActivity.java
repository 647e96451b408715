/*
 * Lists violation descriptions under option headers A to D and marks the option chosen on the
 * previous screen. loadDescriptions reads the chosen option from the intent extra, builds the four
 * header models and interleaves them with entries from the peccancy_description resource array.
 * setupAdapter then passes both the combined list and the header list to OptionsAdapter2. onCreate
 * runs these steps in that order after finding the list view.
 */
package com.hikvision.automobile.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.haizhen.customone.R;
import com.hikvision.automobile.adapter.OptionsAdapter2;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.model.OptionsModel;

import java.util.ArrayList;
import java.util.List;

public class ViolationDesActivity extends BaseActivity{

    private ListView listView = null;
    /**
     * Headers and description items in display order; this is the list the adapter shows.
     */
    List<OptionsModel> describeItems = new ArrayList<OptionsModel>();
    /**
     * The four header models on their own; the same objects also appear in describeItems.
     */
    List<OptionsModel> optionLabels = new ArrayList<OptionsModel>();
    String chosenOption;
    CharSequence[] descriptions;

    private void initListView() {
        listView = (ListView)this.findViewById(R.id.lv_describe);
    }

    private void loadDescriptions() {
        chosenOption = getIntent().getExtras().getString("chosen");
        OptionsModel optionA = new OptionsModel();
        optionA.setOptionName("A");
        OptionsModel optionB = new OptionsModel();
        optionB.setOptionName("B");
        OptionsModel optionC = new OptionsModel();
        optionC.setOptionName("C");
        OptionsModel optionD = new OptionsModel();
        optionD.setOptionName("D");
        optionLabels.add(optionA);
        optionLabels.add(optionB);
        optionLabels.add(optionC);
        optionLabels.add(optionD);

        descriptions = this.getResources().getTextArray(R.array.peccancy_description);

        // With at least 16 entries, A gets descriptions 0 to 3, B gets 4 to 8, C gets 9 to 13 and
        // D gets 14 and 15, giving 20 rows. Entries past the sixteenth are ignored, and with fewer
        // than 16 the list stays empty.
        if (descriptions.length >= 16) {
            describeItems.add(optionA);
            for (int i=0;i<4;i++) {
                describeItems.add(new OptionsModel(descriptions[i]));
            }
            describeItems.add(optionB);
            for (int i=4;i<9;i++) {
                describeItems.add(new OptionsModel(descriptions[i]));
            }
            describeItems.add(optionC);
            for (int i=9;i<14;i++) {
                describeItems.add(new OptionsModel(descriptions[i]));
            }
            describeItems.add(optionD);
            for (int i=14;i<16;i++) {
                describeItems.add(new OptionsModel(descriptions[i]));
            }
            // Sets the status of every item whose option name equals the chosen extra; for
            // example, a chosen value of B marks the B header.
            for (int i=0;i<describeItems.size();i++) {
                if (describeItems.get(i).getOptionName().equals(chosenOption)) {
                    describeItems.get(i).setStatus(true);
                }
            }
        }
    }

    private void setupAdapter() {
        OptionsAdapter2 adapter = new OptionsAdapter2(this, describeItems, optionLabels);
        listView.setAdapter(adapter);
    }

    /**
     * <p>
     * 描述：创建Activity时调用
     * </p>
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置Activity布局文件
        setContentView(R.layout.activity_violation_des_list);
        // 设置标题
        setTopTitle(getString(R.string.description));
        // 初始化ListView
        initListView();
        // 加载描述
        loadDescriptions();
        // 设置适配器
        setupAdapter();
    }
}
