/*
 * Shows the activity_main_v2 layout under the BaseActivity shell and adds no behaviour of its own.
 */
package com.hikvision.automobile.activity;

import android.os.Bundle;

import com.haizhen.customone.R;
import com.hikvision.automobile.base.BaseActivity;

public class ConnectWifiActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_v2);
    }
}
