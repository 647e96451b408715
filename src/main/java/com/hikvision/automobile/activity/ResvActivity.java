/*
 * Lets the user view and edit sixteen short text values held in the static fields LogTags.resv
 * through LogTags.resv15, each shown as the summary of one MyTextPreference row. Tapping a row
 * opens a dialog filled with that row's current text, and confirming sends the trimmed text with
 * the row's key through RtspClientManager.sendParams using message id 2. The activity registers
 * for message id 2 in onCreate and unregisters in onDestroy. onData shows an error toast when the
 * reply's rval is nonzero; otherwise it copies the dialog text into the row and static field that
 * match the reply's type. The EditText field is shared between the dialog and the reply handler,
 * so a reply applies whatever the most recently opened dialog holds.
 */
package com.hikvision.automobile.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.haizhen.customone.R;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.callback.DataListener;
import com.hikvision.automobile.config.LogTags;
import com.hikvision.automobile.preference.MyTextPreference;
import com.hikvision.automobile.utils.ErrorCodeTable;
import com.hikvision.automobile.utils.Logger;
import com.hikvision.automobile.utils.ResponseParser;
import com.hikvision.automobile.utils.RtspClientManager;

import java.util.ArrayList;

/**
 * Acts as the click listener for all sixteen rows and as the DataListener that receives device
 * replies for message id 2.
 */
public class ResvActivity extends BaseActivity implements View.OnClickListener, DataListener {
	/**
	 * Read from the launching intent's "tokenNumber" extra in onCreate.
	 */
	int tokenNumber;
	/**
	 * 日志名称
	 */
	private final String tag = ResvActivity.class.getSimpleName();
	/**
	 * 错误码解析器
	 */
	ErrorCodeTable errorResolver;
	/**
	 * Row N edits key "resv" + (N-1), except row 1, which edits "resv". For example,
	 * resvPreference3 goes with key "resv2" and LogTags.resv2.
	 */
	MyTextPreference resvPreference1;
	MyTextPreference resvPreference2;
	MyTextPreference resvPreference3;
	MyTextPreference resvPreference4;
	MyTextPreference resvPreference5;
	MyTextPreference resvPreference6;
	MyTextPreference resvPreference7;
	MyTextPreference resvPreference8;
	MyTextPreference resvPreference9;
	MyTextPreference resvPreference10;
	MyTextPreference resvPreference11;
	MyTextPreference resvPreference12;
	MyTextPreference resvPreference13;
	MyTextPreference resvPreference14;
	MyTextPreference resvPreference15;
	MyTextPreference resvPreference16;
	/**
	 * Replaced each time showEditDialog inflates a new dialog. onData reads it after a successful
	 * reply to get the value that was sent.
	 */
	EditText contentEdit;
	/**
	 * Kept and reused so that a burst of error replies updates one toast instead of queuing
	 * several.
	 */
	Toast toast;

	/**
	 * Binds the sixteen rows and fills them from the static LogTags values. errorResolver is
	 * created here, and onCreate runs this before registering for replies, so onData never sees it
	 * null.
	 */
	private void initViews(Bundle savedInstanceState) {

		resvPreference1 = (MyTextPreference) findViewById(R.id.resv_1_textpreference);
		resvPreference2 = (MyTextPreference) findViewById(R.id.resv_2_textpreference);
		resvPreference3 = (MyTextPreference) findViewById(R.id.resv_3_textpreference);
		resvPreference4 = (MyTextPreference) findViewById(R.id.resv_4_textpreference);
		resvPreference5 = (MyTextPreference) findViewById(R.id.resv_5_textpreference);
		resvPreference6 = (MyTextPreference) findViewById(R.id.resv_6_textpreference);
		resvPreference7 = (MyTextPreference) findViewById(R.id.resv_7_textpreference);
		resvPreference8 = (MyTextPreference) findViewById(R.id.resv_8_textpreference);
		resvPreference9 = (MyTextPreference) findViewById(R.id.resv_9_textpreference);
		resvPreference10 = (MyTextPreference) findViewById(R.id.resv_10_textpreference);
		resvPreference11 = (MyTextPreference) findViewById(R.id.resv_11_textpreference);
		resvPreference12 = (MyTextPreference) findViewById(R.id.resv_12_textpreference);
		resvPreference13 = (MyTextPreference) findViewById(R.id.resv_13_textpreference);
		resvPreference14 = (MyTextPreference) findViewById(R.id.resv_14_textpreference);
		resvPreference15 = (MyTextPreference) findViewById(R.id.resv_15_textpreference);
		resvPreference16 = (MyTextPreference) findViewById(R.id.resv_16_textpreference);
		resvPreference1.setSummary(LogTags.resv);
		resvPreference2.setSummary(LogTags.resv1);
		resvPreference3.setSummary(LogTags.resv2);
		resvPreference4.setSummary(LogTags.resv3);
		resvPreference5.setSummary(LogTags.resv4);
		resvPreference6.setSummary(LogTags.resv5);
		resvPreference7.setSummary(LogTags.resv6);
		resvPreference8.setSummary(LogTags.resv7);
		resvPreference9.setSummary(LogTags.resv8);
		resvPreference10.setSummary(LogTags.resv9);
		resvPreference11.setSummary(LogTags.resv10);
		resvPreference12.setSummary(LogTags.resv11);
		resvPreference13.setSummary(LogTags.resv12);
		resvPreference14.setSummary(LogTags.resv13);
		resvPreference15.setSummary(LogTags.resv14);
		resvPreference16.setSummary(LogTags.resv15);
		errorResolver = new ErrorCodeTable(this);

	}

	/**
	 * key is the name sent to the device and matched against the reply's type. preference is the
	 * row whose current summary prefills the editor.
	 */
	private void showEditDialog(final String key, final MyTextPreference preference) {
		final View view = LayoutInflater.from(this).inflate(R.layout.dialog_chang_resv_alert,
				null);
		contentEdit = (EditText) view.findViewById(R.id.resv_cotent);
		contentEdit.setText(preference.getSummary());

		view.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissLoading();
			}
		});
		view.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks the length after trimming. For example, "  abc  " counts as 3, while 33
				// visible characters show the too-long toast, send nothing and leave the dialog
				// open.
				if (contentEdit.getText().toString().trim().length() > 32) {
					showToast(ResvActivity.this, getString(R.string.resv_toomuch));
				} else {
					// The 2 here must match the message id registered in onCreate and the case
					// handled in onData, or the reply is never applied.
					RtspClientManager.getInstance().sendParams(
							2, contentEdit.getText().toString()
									.trim(), key);
				}
			}
		});
		showDialog(view, R.style.dialog, null, null, null, true);
	}

	private void setClickListeners() {
		resvPreference1.setOnClickListener(this);
		resvPreference2.setOnClickListener(this);
		resvPreference3.setOnClickListener(this);
		resvPreference4.setOnClickListener(this);
		resvPreference5.setOnClickListener(this);
		resvPreference6.setOnClickListener(this);
		resvPreference7.setOnClickListener(this);
		resvPreference8.setOnClickListener(this);
		resvPreference9.setOnClickListener(this);
		resvPreference10.setOnClickListener(this);
		resvPreference11.setOnClickListener(this);
		resvPreference12.setOnClickListener(this);
		resvPreference13.setOnClickListener(this);
		resvPreference14.setOnClickListener(this);
		resvPreference15.setOnClickListener(this);
		resvPreference16.setOnClickListener(this);

	}

	@Override
	public void onData(int cmd, final String result) {
		// This sentinel string from the connection manager is only logged. The user gets no toast
		// and the open dialog stays as it is.
		if ("amba_connect_failed".equals(result)) {
			Logger.error(tag, "connect failed");
		} else {
			// A nonzero rval marks a failed request. The row and the static value are left
			// unchanged, and only the mapped error reason is shown.
			if (ResponseParser.parseRval(result) != 0) {
				runOnUiThread(new Thread() {
					@Override
					public void run() {

						// Maps the device error code to a table index, and getReason turns that
						// index into the text for the toast.
						int index = errorResolver.indexOfCode(ResponseParser.parseRval(result));
						if (toast == null) {
							toast = Toast.makeText(ResvActivity.this,
									errorResolver.getReason(index), Toast.LENGTH_SHORT);

						} else {
							toast.setText(errorResolver.getReason(index));

						}
						toast.show();

					}
				});

			} else {
				// Only replies with message id 2, the write that showEditDialog sends, are acted
				// on. Any other id is ignored.
				switch (ResponseParser.parseMsgId(result)) {
				case 2:
					runOnUiThread(new Thread() {
						@Override
						public void run() {
							showToast(ResvActivity.this, getString(R.string.success));
							dismissLoading();
							// The new value comes from the dialog's EditText, not from the reply.
							// It is trimmed the same way as when it was sent, so the stored text
							// matches what went out.
							String newresvString = contentEdit.getText().toString().trim();
							String type = ResponseParser.parseType(result);
							// The reply's type selects the row and static field, using the same
							// key mapping as onClick. An unrecognised type updates nothing, even
							// though the success toast has already been shown.
							switch (type) {
							case "resv":
								resvPreference1.setSummary(newresvString);
								LogTags.resv = newresvString;
								break;
							case "resv1":
								resvPreference2.setSummary(newresvString);
								LogTags.resv1 = newresvString;
								break;
							case "resv2":
								resvPreference3.setSummary(newresvString);
								LogTags.resv2 = newresvString;
								break;
							case "resv3":
								resvPreference4.setSummary(newresvString);
								LogTags.resv3 = newresvString;
								break;
							case "resv4":
								resvPreference5.setSummary(newresvString);
								LogTags.resv4 = newresvString;
								break;
							case "resv5":
								resvPreference6.setSummary(newresvString);
								LogTags.resv5 = newresvString;
								break;
							case "resv6":
								resvPreference7.setSummary(newresvString);
								LogTags.resv6 = newresvString;
								break;
							case "resv7":
								resvPreference8.setSummary(newresvString);
								LogTags.resv7 = newresvString;
								break;
							case "resv8":
								resvPreference9.setSummary(newresvString);
								LogTags.resv8 = newresvString;
								break;
							case "resv9":
								resvPreference10.setSummary(newresvString);
								LogTags.resv9 = newresvString;
								break;
							case "resv10":
								resvPreference11.setSummary(newresvString);
								LogTags.resv10 = newresvString;
								break;
							case "resv11":
								resvPreference12.setSummary(newresvString);
								LogTags.resv11 = newresvString;
								break;
							case "resv12":
								resvPreference13.setSummary(newresvString);
								LogTags.resv12 = newresvString;
								break;
							case "resv13":
								resvPreference14.setSummary(newresvString);
								LogTags.resv13 = newresvString;
								break;
							case "resv14":
								resvPreference15.setSummary(newresvString);
								LogTags.resv14 = newresvString;
								break;
							case "resv15":
								resvPreference16.setSummary(newresvString);
								LogTags.resv15 = newresvString;
								break;

							default:
								break;
							}

						}
					});
					break;

				default:
					break;
				}
			}
		}

	}

	@Override
	public void onClick(View v) {
		// Each row id opens the editor with its own key. Keep this mapping in step with the switch
		// in onData.
		switch (v.getId()) {
		case R.id.resv_1_textpreference:
			showEditDialog("resv", resvPreference1);
			break;
		case R.id.resv_2_textpreference:
			showEditDialog("resv1", resvPreference2);
			break;
		case R.id.resv_3_textpreference:
			showEditDialog("resv2", resvPreference3);
			break;
		case R.id.resv_4_textpreference:
			showEditDialog("resv3", resvPreference4);
			break;
		case R.id.resv_5_textpreference:
			showEditDialog("resv4", resvPreference5);
			break;
		case R.id.resv_6_textpreference:
			showEditDialog("resv5", resvPreference6);
			break;
		case R.id.resv_7_textpreference:
			showEditDialog("resv6", resvPreference7);
			break;
		case R.id.resv_8_textpreference:
			showEditDialog("resv7", resvPreference8);
			break;
		case R.id.resv_9_textpreference:
			showEditDialog("resv8", resvPreference9);
			break;
		case R.id.resv_10_textpreference:
			showEditDialog("resv9", resvPreference10);
			break;
		case R.id.resv_11_textpreference:
			showEditDialog("resv10", resvPreference11);
			break;
		case R.id.resv_12_textpreference:
			showEditDialog("resv11", resvPreference12);
			break;
		case R.id.resv_13_textpreference:
			showEditDialog("resv12", resvPreference13);
			break;
		case R.id.resv_14_textpreference:
			showEditDialog("resv13", resvPreference14);
			break;
		case R.id.resv_15_textpreference:
			showEditDialog("resv14", resvPreference15);
			break;
		case R.id.resv_16_textpreference:
			showEditDialog("resv15", resvPreference16);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resv);
		Bundle bundle = getIntent().getExtras();
		// Expects the intent to carry extras. getExtras() returns null when none were supplied,
		// and this call would then throw.
		tokenNumber = bundle.getInt("tokenNumber");
		setTopTitle(getString(R.string.resv));
		initViews(bundle);
		ArrayList<Integer> nums = new ArrayList<Integer>();
		nums.add(2);
		// Subscribes under this activity's tag to message id 2 only. Registering after initViews
		// ensures errorResolver and the rows exist before any reply arrives.
		RtspClientManager.getInstance().register(tag, nums, this);
		setClickListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the subscription by the same tag, so replies stop reaching a destroyed activity.
		RtspClientManager.getInstance().unregister(tag);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
