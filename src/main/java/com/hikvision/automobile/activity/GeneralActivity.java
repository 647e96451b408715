/*
 * Settings screen that shows the size of the StoragePaths.rootDir cache in megabytes, offers a
 * confirm dialog to delete it, and starts an app update check. It also registers with
 * RtspClientManager and turns non-zero rval replies into a toast built from ErrorCodeTable.
 * onCreate registers the listener and builds the error table before the views, then setupListeners
 * computes the first cache size and wires the two rows.
 */
package com.hikvision.automobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.haizhen.customone.R;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.callback.DataListener;
import com.hikvision.automobile.config.StoragePaths;
import com.hikvision.automobile.utils.ErrorCodeTable;
import com.hikvision.automobile.utils.FileUtils;
import com.hikvision.automobile.utils.Logger;
import com.hikvision.automobile.utils.ResponseParser;
import com.hikvision.automobile.utils.RtspClientManager;
import com.hikvision.automobile.utils.UpgradeManager;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;

public class GeneralActivity extends BaseActivity implements DataListener {
    private final String tag = GeneralActivity.class.getSimpleName();
    private ErrorCodeTable errorCodeHelper;
    private Toast toast;
    private RelativeLayout clearCacheLayout;
    private TextView cacheSizeText;
    private RelativeLayout upgradeLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general);
        setTopTitle(getResources().getString(R.string.general_setting));

        registerListener();
        initErrorHelper();
        findViews();
        setupListeners();
    }

    private void registerListener() {
        ArrayList<Integer> commandList = new ArrayList<Integer>();
        commandList.add(-9);
        // Registers only for -9, the connect failure; the callback gets the connect failure marker
        // and error replies handled in onData.
        RtspClientManager.getInstance().register(tag, commandList, this);
    }

    /**
     * Maps the rval codes in device replies to readable reasons; onData looks codes up through
     * indexOfCode and getReason.
     */
    private void initErrorHelper() {
        errorCodeHelper = new ErrorCodeTable(this);
    }

    private void findViews() {
        clearCacheLayout = (RelativeLayout) findViewById(R.id.rl_clear_cache);
        cacheSizeText = (TextView) findViewById(R.id.tv_cache_size);
        upgradeLayout = (RelativeLayout)findViewById(R.id.rl_app_upgrade);
    }

    private void setupListeners() {
        // Computed before the click handlers are attached, so the size text is filled as soon as
        // the screen opens.
        updateCacheSize();
        clearCacheLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh dialog view is inflated on every tap, so its buttons always hold
                // listeners bound to this click.
                View clearCacheDialog = LayoutInflater.from(GeneralActivity.this).inflate(
                        R.layout.dialog_ok_cancel, null);
                TextView contentText = (TextView) clearCacheDialog.findViewById(R.id.confirm_content);
                contentText.setText(R.string.is_clear_cache);

                clearCacheDialog.findViewById(R.id.dialog_cancel).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Cancel only calls dismissLoading; no files are touched.
                                dismissLoading();
                            }
                        });
                clearCacheDialog.findViewById(R.id.dialog_confirm).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Files are deleted first and then the directory itself. The size
                                // is measured again right after, so the label shows whatever is
                                // left.
                                FileUtils.deleteFiles(StoragePaths.rootDir);
                                FileUtils.deleteDirectory(StoragePaths.rootDir);
                                updateCacheSize();
                                dismissLoading();

                                Intent doneIntent = new Intent();
                                // Other components learn of the deletion only if their receiver
                                // filters use exactly this action string.
                                doneIntent.setAction("delete success");
                                sendBroadcast(doneIntent);
                            }
                        });

                showDialog(clearCacheDialog, R.style.dialog, null, null, null, true);
            }
        });

        upgradeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a new UpgradeManager for this check.
                new UpgradeManager(GeneralActivity.this).checkUpdate();
            }
        });
    }

    private void updateCacheSize() {
        File rootDir = new File(StoragePaths.rootDir);
        // Converts bytes to MB, e.g. 1,572,864 / 1,048,576 = 1.5. The double goes through
        // String.valueOf so BigDecimal starts from the short decimal text rather than the exact
        // binary value of the double.
        double size = FileUtils.getFolderSize(rootDir) / (1024.0 * 1024.0);
        BigDecimal bigDecimal = new BigDecimal(String.valueOf(size));
        // Two decimals with half-up rounding, e.g. 2.345 becomes 2.35 and 1.5 is shown as 1.50.
        bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);

        cacheSizeText.setText(getString(R.string.cache_size, String.valueOf(bigDecimal)));
    }

    /**
     * 接收命令回调数据
     */
    @Override
    public void onData(int command, final String data) {

        // The manager reports a failed connection with this marker string instead of a JSON reply;
        // it is only logged.
        if ("amba_connect_failed".equals(data)) {
            Logger.error(tag, "connect failed");
        } else {
            int rval = ResponseParser.parseRval(data);
            if (rval != 0) {
                // 错误
                runOnUiThread(new Thread() {
                    @Override
                    public void run() {
                        int index = errorCodeHelper.indexOfCode(ResponseParser.parseRval(data));

                        // One Toast is reused, so several errors in a row replace its text instead
                        // of queuing separate toasts.
                        if (toast == null) {
                            toast = Toast.makeText(GeneralActivity.this,
                                    errorCodeHelper.getReason(index), Toast.LENGTH_SHORT);
                        } else {
                            toast.setText(errorCodeHelper.getReason(index));
                        }
                        toast.show();
                    }
                });
            } else {
                // Successful replies are not acted on beyond logging their msg id.
                int msgId = ResponseParser.parseMsgId(data);
                Logger.debug(tag, String.valueOf(msgId));
            }
        }
    }
}
