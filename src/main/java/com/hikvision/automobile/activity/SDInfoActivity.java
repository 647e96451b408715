/*
 * Shows SD card details passed in as intent extras: free_space and total_space in megabytes, plus
 * residual_life and health_status as strings. When both sizes are -1 or both are 0, it shows the
 * no-card view and hides the details. Otherwise it formats the sizes as gigabytes, appends a
 * percent sign to the life value and maps the health word to a localized label.
 */
package com.hikvision.automobile.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.haizhen.customone.R;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.preference.MyTextPreference;
import com.hikvision.automobile.utils.Logger;

import java.text.DecimalFormat;

public class SDInfoActivity extends BaseActivity {

	/** 日志名称 */
	private final String tag = SDInfoActivity.class.getSimpleName();

	/** SD卡信息区域 */
	private LinearLayout infoLayout;
	/** 总空间 */
	private MyTextPreference totalSpacePreference;
	/** 剩余空间 */
	private MyTextPreference freeSpacePreference;
	/** 寿命 */
	private MyTextPreference residualLifePreference;
	/** 健康状态 */
	private MyTextPreference healthStatusPreference;

	/**
	 * 根据MB返回以GB为单位的空间
	 */
	private String formatSpaceGb(int space) {
		// The pattern always keeps two decimals and at least one integer digit. For example, 30436
		// MB gives 30436/1024 = 29.72265625, shown as "29.72GB", and 512 gives "0.50GB".
		DecimalFormat format = new DecimalFormat("##0.00");
		return format.format((float) space / 1024) + "GB";
	}

	private void initViews() {
		infoLayout = (LinearLayout) findViewById(R.id.ll_sd_info);
		totalSpacePreference = (MyTextPreference) findViewById(R.id.total_space_textpreference);
		freeSpacePreference = (MyTextPreference) findViewById(R.id.free_space_textpreference);
		residualLifePreference = (MyTextPreference) findViewById(R.id.residual_life_textpreference);
		healthStatusPreference = (MyTextPreference) findViewById(R.id.health_status_textpreference);
		totalSpacePreference.alignSummary();
		freeSpacePreference.alignSummary();
		residualLifePreference.alignSummary();
		healthStatusPreference.alignSummary();
		// A missing extra defaults to 0, so an intent without either size falls into the no-card
		// branch below.
		int freeSpace = getIntent().getIntExtra("free_space", 0);
		int totalSpace = getIntent().getIntExtra("total_space", 0);
		String residualLife = getIntent().getStringExtra("residual_life");
		String healthStatus = getIntent().getStringExtra("health_status");

		// Only the case where both sizes are -1, or both are 0, counts as no card. A mixed pair
		// such as -1 and 0 is still formatted and shown.
		if ((freeSpace == -1) && (totalSpace == -1)) {
			findViewById(R.id.ll_no_card).setVisibility(View.VISIBLE);
			infoLayout.setVisibility(View.GONE);
			return;
		}
		if ((freeSpace == 0) && (totalSpace == 0)) {
			findViewById(R.id.ll_no_card).setVisibility(View.VISIBLE);
			infoLayout.setVisibility(View.GONE);
			return;
		}

		totalSpacePreference.setSummary(formatSpaceGb(totalSpace));
		freeSpacePreference.setSummary(formatSpaceGb(freeSpace));

		// The comparison uses the exact string "unknow". Any other value, for example "85", is
		// shown as "85%".
		if ("unknow".equals(residualLife)) {
			residualLifePreference.setSummary(getString(R.string.unknown));
		} else {
			residualLifePreference.setSummary(residualLife + "%");
		}

		// Only "good", "normal" and "poor" get their own labels. Anything else, including a
		// missing extra, shows the unknown label.
		if ("good".equals(healthStatus)) {
			healthStatusPreference.setSummary(getString(R.string.good));
		} else if ("normal".equals(healthStatus)) {
			healthStatusPreference.setSummary(getString(R.string.normal));
		} else if ("poor".equals(healthStatus)) {
			healthStatusPreference.setSummary(getString(R.string.poor));
		} else {
			healthStatusPreference.setSummary(getString(R.string.unknown));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.debug(tag, "SDInfoActivity onCreate");
		setContentView(R.layout.activity_sd_info);
		setTopTitle(getString(R.string.sd_card_status));
		initViews();
	}

}
