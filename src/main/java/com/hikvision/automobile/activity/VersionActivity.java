/*
 * Shows the app's version name and the device firmware name and version. onCreate sets the
 * background image, reads the app version from the package manager, and builds the device text
 * with getDeviceVersion from the deviceInfo preferences. onDestroy recycles the image's bitmap.
 */
package com.hikvision.automobile.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.haizhen.customone.R;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.utils.Logger;

public class VersionActivity extends BaseActivity{
    /** ImageView of background */
    private ImageView aboutBgView = null;

    /**
     * Get device info
     *
     * @return Device info
     */
    public String getDeviceVersion() {
        // A missing key reads as empty, so with nothing stored the result is just "_". With
        // firmName X and firmVersion 1.0 it is X_1.0.
        SharedPreferences preferences = this.getSharedPreferences("deviceInfo", Context.MODE_PRIVATE);
        String deviceName = preferences.getString("firmName", "");
        String deviceVersion = preferences.getString("firmVersion", "");
        Logger.info(logTag, "Get device info: " + deviceName + "_" + deviceVersion);
        return deviceName + "_" + deviceVersion;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version);
        setTopTitle(getResources().getString(R.string.version_info));

        aboutBgView = (ImageView) findViewById(R.id.ivAboutBg);
        aboutBgView.setBackgroundResource(R.drawable.img_login_bg);

        TextView appVersionView = (TextView) findViewById(R.id.appVersion);
        TextView deviceVersionView = (TextView) findViewById(R.id.deviceVersion);
        // If the package lookup throws, neither text is set and the exception is only printed.
        try {
            String appVersion = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName.toString();
            appVersionView.setText(this.getString(R.string.appVersionInfo) + " " + appVersion);
            deviceVersionView.setText(this.getString(R.string.devicesVersionInfo) + " " + getDeviceVersion());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Frees the pixel memory of the image's bitmap drawable. It skips a missing drawable and a
        // bitmap that is already recycled.
        if (aboutBgView != null) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) aboutBgView.getDrawable();
            if (bitmapDrawable != null) {
                if (!bitmapDrawable.getBitmap().isRecycled()) {
                    bitmapDrawable.getBitmap().recycle();
                }
            }
        }

    }
}
