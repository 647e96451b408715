/*
 * Common activity base providing one tracked modal dialog for progress indicators, a reusable
 * toast, a title bar with a back button, and Wi-Fi and connectivity broadcast handling. onCreate
 * registers a receiver for Wi-Fi state, network state, supplicant state and connectivity
 * broadcasts, and onDestroy unregisters it. NetworkStateReceiver turns those broadcasts into the
 * empty hooks onWifiConnected, onWifiDisconnected, onWifiDisabled and onWifiSupplicantError for
 * subclasses to override. Every dialog goes through showDialog, which first closes the previous
 * one and cancels any timeout. showLoadingWithTimeout adds a 15 s Timer whose task posts to a
 * main-thread Handler that calls dismissLoading.
 */
package com.hikvision.automobile.base;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.haizhen.customone.R;
import com.hikvision.automobile.callback.NetStatusNotifier;
import com.hikvision.automobile.customview.CustomDialog;
import com.hikvision.automobile.utils.WifiManagerHelper;
import com.hikvision.automobile.utils.Logger;

import java.util.Timer;
import java.util.TimerTask;

public class BaseActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Reused so that a new message replaces the text of the shown toast instead of queueing
     * another one.
     */
    private Toast toast ;
    /**
     * Log标记
     */
    protected final String logTag = this.getClass().getSimpleName();
    /**
     * Non-null only while a timed loading dialog is pending; dismissLoading cancels it and clears
     * it.
     */
    public Timer timer ;
    private BroadcastReceiver customReceiver;
    /**
     * Keeps registerWifiReceiver from registering twice; unregisterWifiReceivers resets it.
     */
    boolean registered ;
    private NetworkStateReceiver networkReceiver ;
    /**
     * The only dialog tracked; showDialog replaces it after closing the old one.
     */
    private CustomDialog progressDialog ;

    public void showProgressDialog(int messageId, boolean cancelable) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_progress, null);
        TextView tv_progress_title = (TextView) contentView.findViewById(R.id.tv_progress_title);
        // -1 selects the default loading_tip text, so showProgressDialog(-1, true) shows the
        // generic message.
        if (messageId == -1) {
            tv_progress_title.setText(R.string.loading_tip);
        } else {
            tv_progress_title.setText(messageId);
        }
        Animation loadAnimation = AnimationUtils.loadAnimation(this, R.anim.progress_loading);
        View img_progress = contentView.findViewById(R.id.img_progress);
        img_progress.startAnimation(loadAnimation);
        showDialog(contentView, R.style.dialog, null, null, null,
                cancelable);
    }


    public void showProgressDialogRes(int id) {
        showProgressDialog(id, false);
    }

    public void dismissDialog(Dialog dialog) {
        // Skips null or already hidden dialogs, so calling it twice is harmless.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    protected void showToast(final Context context, final String message) {
        try {
            // The context is used only when the toast is first made; later calls reuse that toast
            // whatever context they pass.
            if (toast == null) {
                toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            }else {
                toast.setText(message);
            }
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void showDialog(View view, int themeResId, final DialogInterface.OnShowListener listener, final DialogInterface.OnCancelListener cancelListener,
                           final DialogInterface.OnDismissListener dismissListener, boolean cancelable) {
        // Closes the previous dialog and cancels its timer before the field is overwritten;
        // without this the old dialog would stay up with no reference left to close it.
        dismissLoading();
        progressDialog = new CustomDialog(this, themeResId);
        progressDialog.setOnShowListener(listener);
        progressDialog.setOnDismissListener(dismissListener);
        progressDialog.setOnCancelListener(cancelListener);
        progressDialog.setCancelable(cancelable);
        progressDialog.setContentView(view);
        // Touches outside never close it; setCancelable above governs only the back key.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

    }

    public void setTopTitle (String title){
        // Needs a layout containing rl_back and top_center_title, so it must be called after
        // setContentView.
        findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView)findViewById(R.id.top_center_title)).setText(title);
    }

    /**
     * Ignored while registered is true. Because onCreate already registers the default receiver, a
     * subclass must call unregisterWifiReceivers before passing its own receiver or extra actions.
     * A non-null receiver replaces NetworkStateReceiver, so the hook methods are then not called.
     */
    protected void registerWifiReceiver(String[] extras, BroadcastReceiver receiver){
        if (!registered){
            IntentFilter wifiReceiverFilter = new IntentFilter();
            wifiReceiverFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            wifiReceiverFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            wifiReceiverFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
            wifiReceiverFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            if (extras != null && extras.length > 0) {
                for(String extra : extras)
                    wifiReceiverFilter.addAction(extra);
            }
            if (receiver != null){
                customReceiver = receiver;
                registerReceiver(customReceiver, wifiReceiverFilter);
            }else {
                networkReceiver = new NetworkStateReceiver();
                registerReceiver(networkReceiver, wifiReceiverFilter);
            }
            registered = true;
        }
    }

    public void onWifiConnected(){
    }

    /**
     * Called when WIFI disconnected.
     */
    public void onWifiDisconnected() {
    }

    /**
     * Called when WIFI is disabled
     */
    public void onWifiDisabled() {
    }

    /**
     * Called when wpa_supplicant reports an authentication error.
     * Subclasses override this method to handle it.
     */
    public void onWifiSupplicantError() {
    }

    public void dismissLoading() {
        if (timer != null) {
            // Stops the pending timeout task so it cannot close a later dialog.
            timer.cancel();
            timer = null;
        }
        dismissDialog(progressDialog);
    }

    /**
     * 超时后关闭进度对话框
     */
    private Handler timeoutHandler = new Handler() {
        // Created while the activity is constructed on the main thread, so handleMessage runs
        // there even though the Timer fires on its own thread.
        @Override
        public void handleMessage(Message msg) {
            // Any message closes the dialog; the 15s in the text matches the 15000 ms delay below.
            Logger.log(logTag, "close progress dialog after 15s");
            dismissLoading();
        };
    };


    public void showLoadingWithTimeout(String message) {
        // Inflated with the application context, unlike showProgressDialog, which uses the
        // activity.
        View contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_progress, null);
        TextView tv_progress_title = (TextView) contentView.findViewById(R.id.tv_progress_title);
        tv_progress_title.setText(message);
        Animation loadAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.progress_loading);
        View img_progress = contentView.findViewById(R.id.img_progress);
        img_progress.startAnimation(loadAnimation);
        showDialog(contentView, R.style.dialog, null, null, null, false);
        // Must come after showDialog, because showDialog cancels and clears any existing timer.
        timer = new Timer();
        timer.schedule(new DialogTimeoutTask(), 15000);
    }

    public void showLoadingDialog(String message) {
        View contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_progress, null);
        TextView tv_progress_title = (TextView) contentView.findViewById(R.id.tv_progress_title);
        tv_progress_title.setText(message);
        Animation loadAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.progress_loading);
        View img_progress = contentView.findViewById(R.id.img_progress);
        img_progress.startAnimation(loadAnimation);
        // No timer is set, so this dialog stays until dismissLoading, hideLoading or the next
        // showDialog.
        showDialog(contentView, R.style.dialog, null, null, null, false);
    }

    public void hideLoading() {
        dismissLoading();
    }

    protected void unregisterWifiReceivers(){
        // Cleared first so that a later registerWifiReceiver call can register again.
        registered = false ;
        if (networkReceiver != null){
            unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
        if (customReceiver != null){
            unregisterReceiver(customReceiver);
            customReceiver = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Handles the back area for views that use this activity as their click listener;
            // setTopTitle sets its own listener instead.
            case R.id.rl_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every subclass gets the default receiver unless it unregisters it and registers its own.
        registerWifiReceiver(null, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(registered){
            unregisterWifiReceivers();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Inner receiver class to listen to WIFI state change
     */
    class NetworkStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive while the activity is finishing are ignored.
            if (isFinishing())
                return;
            String action = intent.getAction();
            //wifi state changes
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)){
                // A missing extra reads as 0, and only WIFI_STATE_DISABLED is acted on.
                int wifiState = intent.getIntExtra(
                        WifiManager.EXTRA_WIFI_STATE, 0);
                switch (wifiState){
                    case WifiManager.WIFI_STATE_DISABLED:
                        onWifiDisabled();
                        break ;
                }
            }
            //网络状态发生改变
            if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (networkInfo.getState().equals(NetworkInfo.State.DISCONNECTED)) {
                    onWifiDisconnected();

                } else if (networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                    // Only SSIDs that start with HZST once upper-cased and unquoted count as
                    // connected; "\"hzst_01\"" becomes HZST_01 and passes.
                    if (WifiManagerHelper.getInstance().getConnectionInfo().getSSID().toUpperCase().replace("\"", "").startsWith("HZST")) {
                        onWifiConnected();
                    }
                }
            }
            if(ConnectivityManager.CONNECTIVITY_ACTION.equals(action)){
                NetworkInfo netInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                // The notifier is called only for a present network that is both connected and
                // available.
                if(netInfo != null && NetworkInfo.State.CONNECTED == netInfo.getState() && netInfo.isAvailable()) {
                    //网络可用，通知网络状态
                    NetStatusNotifier.getInstance().notifyStatus();
                }
            }

            //wpa_supplicant error
            if(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)){
                // A missing extra reads as -1, so only an explicit ERROR_AUTHENTICATING triggers
                // the hook.
                if(intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1) ==
                        WifiManager.ERROR_AUTHENTICATING){
                    onWifiSupplicantError();
                }
            }

        }
    }

    /**
     * Runs on the Timer thread, so it only posts to timeoutHandler instead of touching the dialog.
     */
    class DialogTimeoutTask extends TimerTask {
        @Override
        public void run() {
            timeoutHandler.sendEmptyMessage(0);
        }
    }
}
