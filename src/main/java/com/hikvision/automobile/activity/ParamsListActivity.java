/*
 * Shows a list of option strings from the intent and marks the one equal to the current value.
 * Tapping an option returns its position and the parameter name with RESULT_OK and closes the
 * screen.
 */
package com.hikvision.automobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.haizhen.customone.R;
import com.hikvision.automobile.adapter.OptionsAdapter;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.model.OptionsModel;
import com.hikvision.automobile.utils.DisplayTextUtils;
import com.hikvision.automobile.utils.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ParamsListActivity extends BaseActivity {
	ListView listView;
	CharSequence[] options;
	List<CharSequence> optionList;
	List<OptionsModel> optionModels = new ArrayList<OptionsModel>();
	String chosen;
	String paramName;
	int chosenIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_params_list);
		listView = (ListView) findViewById(R.id.param_list);
		Bundle bundle = getIntent().getExtras();
		// The extras bundle and the "key" array are used without null checks, so callers must
		// always supply both.
		options = bundle.getCharSequenceArray("key");
		chosen = bundle.getString("chosen");
		paramName = bundle.getString("param");
		DisplayTextUtils.translateValue(paramName);
		setTopTitle(DisplayTextUtils.translateValue(paramName));
		Logger.log("chosen:" + chosen);
		optionList = Arrays.asList(options);
		for (int i = 0; i < options.length; i++) {
			optionModels.add(new OptionsModel(options[i]));
		}
		// If several options match, the last one wins the index, though each match is marked. If
		// none match, chosenIndex stays 0, and a tap clears the first row's mark.
		for (int i = 0; i < optionModels.size(); i++) {
			if (optionModels.get(i).getOptionName().equals(chosen)) {
				chosenIndex = i;
				optionModels.get(i).setStatus(true);
			}
		}
		final OptionsAdapter adapter = new OptionsAdapter(this, optionModels);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The mark moves from the previous choice to the tapped row before the result is
				// returned.
				optionModels.get(chosenIndex).setStatus(false);
				optionModels.get(position).setStatus(true);
				adapter.notifyDataSetChanged();
				Intent intent = new Intent();
				// Only the position goes back, not the option text, so the caller must map it
				// against the same array it sent as "key".
				intent.putExtra("position", position);
				intent.putExtra("param", paramName);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
}
