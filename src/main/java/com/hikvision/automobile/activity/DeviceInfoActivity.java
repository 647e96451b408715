/*
 * Shows six read-only device attributes: camera type, firmware version and date, parameter
 * version, serial number and verify code. Each value is the summary of a MyTextPreference row. All
 * values come from String extras on the Intent that started the activity, so the caller must
 * supply them. onCreate stores the Intent before calling initPreferences, which depends on that
 * order.
 */
package com.hikvision.automobile.activity;

import android.content.Intent;
import android.os.Bundle;

import com.haizhen.customone.R;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.preference.MyTextPreference;

/**
 * usage: 设备信息
 */
public class DeviceInfoActivity extends BaseActivity {


    MyTextPreference cameraTypePref;
    MyTextPreference firmVerPref;
    MyTextPreference firmDatePref;
    MyTextPreference paramVersionPref;
    MyTextPreference serialNumPref;
    MyTextPreference verifyCodePref;

    /**
     * Assigned in onCreate before initPreferences reads its extras.
     */
    Intent launchIntent;

    private void initPreferences() {

        cameraTypePref = (MyTextPreference) findViewById(R.id.camera_type_textpreference);
        firmVerPref = (MyTextPreference) findViewById(R.id.firm_ver_textpreference);
        firmDatePref = (MyTextPreference) findViewById(R.id.firm_date_textpreference);
        paramVersionPref = (MyTextPreference) findViewById(R.id.param_version_textpreference);
        serialNumPref = (MyTextPreference) findViewById(R.id.serial_num_textpreference);
        verifyCodePref = (MyTextPreference) findViewById(R.id.verify_code_textpreference);

        // Each row is aligned before its summary is set.
        cameraTypePref.alignSummary();
        firmVerPref.alignSummary();
        firmDatePref.alignSummary();
        paramVersionPref.alignSummary();
        serialNumPref.alignSummary();
        verifyCodePref.alignSummary();

        // getStringExtra returns null for an extra the caller did not put, so a missing key gives
        // that row a null summary.
        cameraTypePref.setSummary(launchIntent.getStringExtra("camera_type"));
        firmVerPref.setSummary(launchIntent.getStringExtra("firm_ver"));
        firmDatePref.setSummary(launchIntent.getStringExtra("firm_date"));
        paramVersionPref.setSummary(launchIntent.getStringExtra("param_version"));
        serialNumPref.setSummary(launchIntent.getStringExtra("serial_num"));
        verifyCodePref.setSummary(launchIntent.getStringExtra("verify_code"));

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_info);

        setTopTitle(getString(R.string.device_type));

        launchIntent = getIntent();

        initPreferences();

    }


}
