/*
 * Lists nearby Wi-Fi access points that use PSK security and whose upper-cased SSID contains
 * "HZST", and lets the user pick one to connect to. Each onResume calls scanWifi, which turns
 * Wi-Fi on if needed and starts a thread that waits out the ENABLING state and then calls
 * startScan. WifiStateReceiver, registered in onCreate and unregistered in onDestroy, gets the
 * results broadcast on the main thread, rebuilds scanResults and refreshes the adapter. It also
 * reacts to connect events by updating connectedSsid and the current-network label. The receiver,
 * the adapter and the row click handler all read the same scanResults list, so a row position is
 * also an index into it. Tapping a row that is not the completed connection opens
 * WifiConnectActivity, and an OK result from it finishes this screen.
 */
package com.hikvision.automobile.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.haizhen.customone.R;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.config.LogTags;
import com.hikvision.automobile.customview.PullableListView;
import com.hikvision.automobile.utils.WifiHelper;
import com.hikvision.automobile.utils.Logger;
import com.tonicartos.widget.stickygridheaders.PullToRefreshLayout;
import com.tonicartos.widget.stickygridheaders.b;

import java.util.ArrayList;
import java.util.List;

// Wifi列表页面
public class WifiListActivity extends BaseActivity {

    /**
     * Set in onCreate to the instance being created.
     */
    public static WifiListActivity instance;
    public static final String TAG = WifiListActivity.class.getSimpleName();
    // 扫描到的Wifi列表
    private List<ScanResult> scanResults = new ArrayList<>();
    private PullableListView wifiListView;
    private PullToRefreshLayout refreshLayout;
    private WifiListAdapter adapter;
    /**
     * Obtained in onCreate; the scan thread, the receiver and the adapter all query it.
     */
    private WifiManager wifiManager ;
    // 当前连接上的Wifi
    private String connectedSsid = "";
    private TextView currentWifiText;
    /**
     * Registered in onCreate and unregistered in onDestroy; this is in addition to the receiver
     * BaseActivity registers.
     */
    public WifiStateReceiver wifiReceiver = null;

    /**
     * Maps the capabilities text to 1 (neither), 2 (contains WEP) or 3 (contains PSK); WEP is
     * tested first, so text holding both gives 2. For example, "[WPA2-PSK-CCMP][ESS]" gives 3 and
     * "[ESS]" gives 1.
     */
    public static int getCipherType(ScanResult scanResult){
        int ret = 1;
        if(scanResult.capabilities.contains("WEP")){
            ret = 2;
        } else if(scanResult.capabilities.contains("PSK")){
            ret = 3;
        }
        return ret;
    }

    private void initViews(){
        currentWifiText = (TextView)findViewById(R.id.tv_current_wifi);
        wifiListView = (PullableListView)findViewById(R.id.lv_wifi);
        adapter = new WifiListAdapter(this);
        wifiListView.setAdapter(adapter);
        wifiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                // position indexes scanResults directly, since getCount returns its size.
                String ssid = scanResults.get(position).SSID;
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                // getSSID returns the name wrapped in double quotes, which is why the test below
                // adds quotes around the scanned SSID; this local hides the connectedSsid field.
                String connectedSsid = wifiInfo.getSSID();
                Logger.log(TAG, connectedSsid + "=====" + ssid);
                // 未连接该wifi时，打开输入密码并连接wifi的页面
                if(!connectedSsid.equals("\"" + ssid + "\"") || wifiInfo.getSupplicantState()!= SupplicantState.COMPLETED ){
                    // Reached when the SSIDs differ or the supplicant has not finished. Tapping
                    // the row that is already fully connected does nothing.
                    Intent intent = new Intent(WifiListActivity.this, WifiConnectActivity.class);
                    intent.putExtra("ssid", ssid);
                    // Passes the 1/2/3 code from getCipherType; the request code 0 result comes
                    // back in onActivityResult.
                    intent.putExtra("cipher", getCipherType(scanResults.get(position)));
                    startActivityForResult(intent, 0);
                }
            }
        });
        refreshLayout = (PullToRefreshLayout)findViewById(R.id.refresh_view_normal);
        // Only pull-down refresh is used on this list.
        wifiListView.setCanPullUp(false);
        // The overridden b runs scanWifi, so each pull starts a fresh scan.
        refreshLayout.setOnRefreshListener(new b(){
            @Override
            public void b(PullToRefreshLayout view) {
                scanWifi();
            }
        });
    }
    // 扫描当前的Wifi热点
    private void scanWifi(){
        // setWifiEnabled returns before the radio is up, so scanTask polls the state before
        // scanning.
        if (!wifiManager.isWifiEnabled()){
            wifiManager.setWifiEnabled(true);
        }
        // Results do not come back here; they arrive later as a SCAN_RESULTS_AVAILABLE_ACTION
        // broadcast.
        new Thread(scanTask).start();
        if(adapter != null){
            // Redraws only the current list; new entries appear when the broadcast rebuilds it.
            adapter.notifyDataSetChanged();
        }

    }

    // 扫描wifi的回调
    class WifiStateReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.log(TAG, action);
            if(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)){
                // Closes the scanning dialog shown in onCreate, which otherwise closes after its
                // 15 s timeout.
                dismissLoading();
                refreshLayout.a(0);
                List<ScanResult> scanResultTemp = wifiManager.getScanResults();
                // Rebuilt from scratch on every broadcast, so networks that vanished drop out of
                // the list.
                scanResults.clear();
                for(ScanResult result: scanResultTemp){
                    // Keeps type 3 (PSK and not WEP) entries whose upper-cased SSID contains HZST,
                    // unless WifiHelper.containsSsid finds that SSID already in the list. For
                    // example, "hzst_01" with [WPA2-PSK] is kept, while an open "HZST_02" is not.
                    if(getCipherType(result) == 3 ){
                        if(result.SSID.toUpperCase().contains("HZST")
                                && !WifiHelper.containsSsid(scanResults, result.SSID.toUpperCase())) {
                            scanResults.add(result);
                        }
                    }
                }
                // Notified even when the filter leaves the list empty, so no cleared row stays.
                adapter.notifyDataSetChanged();
            }
            //网络状态发生改变
            if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)){
                // BaseActivity's receiver also handles this action but calls onWifiConnected only
                // for HZST networks, so such a connection can reach onWifiConnected from both
                // receivers.
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (networkInfo.getState().equals(NetworkInfo.State.DISCONNECTED)) {
                    onWifiDisconnected();
                }else if(networkInfo.getState().equals(NetworkInfo.State.CONNECTED)){
                   onWifiConnected();
                }
            }

        }
    }

    @Override
    public void onWifiConnected() {
        // The base implementation is empty.
        super.onWifiConnected();
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo.getSupplicantState()==SupplicantState.COMPLETED){
            // Stored with its quotes, because getView compares it against a quoted scan SSID. The
            // label strips them, so "\"HZST_01\"" shows as HZST_01.
            connectedSsid = wifiInfo.getSSID();
            currentWifiText.setText(connectedSsid.replace("\"",""));
            adapter.notifyDataSetChanged();
        }else{
            // connectedSsid keeps its previous value here.
            currentWifiText.setText(R.string.wifi_not_connected);
        }

    }

    @Override
    public void onWifiDisconnected() {
        // Leaves the label and connectedSsid unchanged.
        super.onWifiDisconnected();
    }
    /*
    * 接收 WifiConnectActivity 的消息
    * */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode){
            // Only RESULT_OK is handled; any other result keeps the list open.
            case Activity.RESULT_OK:
                Logger.log(LogTags.WIFI, "------receive activity result, finish then");
                WifiListActivity.this.finish();
                break ;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this ;
        this.setContentView(R.layout.activity_wifi_list);
        setTopTitle(getResources().getString(R.string.wifi_list));
        // Needed before onResume calls scanWifi and before any receiver callback.
        wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);

        initViews();
        // 注册 wifi 监听器
        wifiReceiver = new WifiStateReceiver() ;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(wifiReceiver, intentFilter);
        // Stays up until the first scan-results broadcast or the 15 s timeout in BaseActivity.
        showLoadingWithTimeout(getString(R.string.wifi_list_scanning));
    }

    private Runnable scanTask = new Runnable() {
        @Override
        public void run() {
            // Waits on this scan thread, not the UI thread, in 100 ms steps until Wi-Fi leaves the
            // ENABLING state.
            while(wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ie) {
                    // The interrupt is swallowed and polling continues until the state changes.
                    ie.printStackTrace();
                }
            }
            // The loop also ends if Wi-Fi moves to disabled or unknown, and startScan is still
            // called then.
            wifiManager.startScan();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(wifiReceiver);
    }

    @Override
    public void onResume(){
        super.onResume();
        // Runs on every resume, including right after onCreate, so the first scan happens under
        // the loading dialog.
        scanWifi();
    }

    /**
     * Has no data of its own; it reads the outer scanResults and wifiManager on every call.
     */
    public class WifiListAdapter extends BaseAdapter{

        private LayoutInflater inflater = null ;

        private WifiListAdapter(Context context){

            inflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            return scanResults.size() ;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the ScanResult; callers index scanResults instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null ;
            // A new row is inflated only when none is recycled, and its child views are cached in
            // a ViewHolder stored as the tag.
            if(convertView == null){
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_wifi_list,null);
                holder.checkIcon = (ImageView)convertView.findViewById(R.id.iv_chosen);
                holder.nameText = (TextView)convertView.findViewById(R.id.tv_wifi_name);
                holder.lockIcon = (ImageView)convertView.findViewById(R.id.iv_lock);
                holder.signalIcon = (ImageView)convertView.findViewById(R.id.iv_signal);
                holder.detailIcon = (ImageView)convertView.findViewById(R.id.iv_detail);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }
            ScanResult scanResult = scanResults.get(position);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // connectedSsid is "" until onWifiConnected sets it, so no row shows the check mark
            // before a connect event. It also needs the supplicant to be COMPLETED at draw time.
            if(connectedSsid.equals("\"" + scanResult.SSID + "\"") && wifiInfo.getSupplicantState()== SupplicantState.COMPLETED){
                holder.checkIcon.setVisibility(View.VISIBLE);
            }else{
                holder.checkIcon.setVisibility(View.INVISIBLE);
            }
            // Type 1 means neither WEP nor PSK, so no lock is shown.
            if( getCipherType(scanResult) == 1){
                holder.lockIcon.setVisibility(View.GONE);
            }else{
                holder.lockIcon.setVisibility(View.VISIBLE);
            }
            holder.nameText.setText(scanResult.SSID);

            if( getCipherType(scanResult) == 1){
                holder.lockIcon.setVisibility(View.GONE);
            }else{
                holder.lockIcon.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }

    /**
     * Holds a row's child views, found once per inflated row and reused through the view tag.
     */
    static class ViewHolder{

        public ImageView checkIcon ;
        public TextView nameText ;
        public ImageView lockIcon ;
        public ImageView signalIcon ;
        public ImageView detailIcon ;
    }

}
