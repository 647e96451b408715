/*
 * Lets the user pick a place for a report from points of interest near the current position, or
 * type an address instead. onCreate registers with LocationHelper and starts location. Each fix is
 * stored in latLng and reverse geocoded, and the returned POI list goes to the adapter on the main
 * thread. Tapping a row returns that PoiInfo under "poi_info" and finishes. Tapping the location
 * text swaps it for an editable field, and the back control returns a PoiInfo built from the typed
 * text and the last fix. onDestroy releases the geocoder and unregisters the listener.
 */
package com.hikvision.automobile.share;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.haizhen.customone.R;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.utils.KeyboardUtils;
import com.hikvision.automobile.utils.LocationHelper;
import com.hikvision.automobile.utils.ThreadManager;

import java.util.List;

/**
 * 用于获取当前位置的POI信息列表
 */
public class LocationListActivity extends BaseActivity implements LocationHelper.LocationCallback {

    private static final String TAG = LocationListActivity.class.getSimpleName();
    private LocationAdapter poiAdapter;
    private EditText addressEditText;
    private TextView locationTextView;
    /**
     * Holds the geocoder from the most recent reverse geocode request; each request creates a new
     * one and replaces this reference, and onDestroy destroys the one held here.
     */
    private GeoCoder geoCoder;
    /**
     * Last location fix, or null until the first one arrives; confirmAddress copies it into the
     * typed-address result as it stands.
     */
    private LatLng latLng;

    private void requestReverseGeoCode(LatLng latLng) {
        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
                Log.e(TAG, "GeoCode Error:" + geoCodeResult);
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                // Only a successful result with a non-empty POI list reaches the adapter; a failed
                // or empty lookup leaves the list as it was.
                if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
                    List<PoiInfo> poiList = result.getPoiList();
                    if (poiList != null && !poiList.isEmpty()) {
                        addPoiList(poiList);
                    }
                }
            }
        });
        ReverseGeoCodeOption option = new ReverseGeoCodeOption();
        option.location(latLng);
        geoCoder.reverseGeoCode(option);
        Log.e(TAG, "Start reverse geo code.");
    }

    private void addPoiList(final List<PoiInfo> poiList) {
        // Adapter changes are posted through ThreadManager to the main thread, because the adapter
        // backs the ListView.
        ThreadManager.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                poiAdapter.addAll(poiList);
            }
        });
    }

    private void confirmAddress() {
        // The keyboard is hidden even when no result ends up being set.
        KeyboardUtils.hideSoftInput(addressEditText);
        String address = addressEditText.getText().toString().trim();
        // Empty or whitespace-only input sets no result here. Name and address both get the
        // trimmed text, so "  Gate 3 " becomes "Gate 3".
        if (!TextUtils.isEmpty(address)) {
            PoiInfo poiInfo = new PoiInfo();
            poiInfo.location = latLng;
            poiInfo.address = address;
            poiInfo.name = address;

            // Uses the same "poi_info" key as a row pick, so the caller reads both paths the same
            // way.
            Intent intent = new Intent();
            intent.putExtra("poi_info", poiInfo);
            setResult(RESULT_OK, intent);
        }
    }

    private void showAddressInput() {
        locationTextView.setVisibility(View.GONE);
        addressEditText.setVisibility(View.VISIBLE);

        addressEditText.requestFocus();
        KeyboardUtils.showSoftInput(addressEditText);
    }

    private void startLocationListening() {
        Log.e(TAG, "Register location listener...");
        // startLocation is called only if addListener returns true.
        if (LocationHelper.getInstance().addListener(this)) {
            Log.e(TAG, "Register success! Start location listening...");
            LocationHelper.getInstance().startLocation();
        }
    }

    @Override
    public void onLocationReceived(BDLocation bdLocation) {
        if (bdLocation != null) {
            // Every fix is kept and reverse geocoded: the list shows the geocoder's places, which
            // carry the address and coordinates a report needs.
            double latitude = bdLocation.getLatitude();
            double longitude = bdLocation.getLongitude();
            latLng = new LatLng(latitude, longitude);
            requestReverseGeoCode(latLng);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                confirmAddress();
                break;

            case R.id.locationTV:
                showAddressInput();
                break;
        }
        // super.onClick runs for every id after the switch, so for rl_back the typed-address
        // result is already set when the base class handles the click.
        super.onClick(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_list_layout);
        setTopTitle(getString(R.string.my_location));

        findViewById(R.id.rl_back).setOnClickListener(this);

        ListView poiListView = (ListView) findViewById(R.id.location_listview);
        poiAdapter = new LocationAdapter(this, R.layout.location_list_item);
        poiListView.setAdapter(poiAdapter);
        poiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PoiInfo poiInfo = poiAdapter.getItem(position);
                Intent intent = new Intent();
                intent.putExtra("poi_info", poiInfo);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        addressEditText = (EditText) findViewById(R.id.locationET);
        locationTextView = (TextView) findViewById(R.id.locationTV);
        locationTextView.setOnClickListener(this);

        // The "address" extra seeds both the read-only text and the edit field, so switching to
        // edit mode starts from the same text.
        if (getIntent() != null) {
            String location = getIntent().getStringExtra("address");
            addressEditText.setText(location);
            locationTextView.setText(location);
        }

        // Listening starts only after poiAdapter exists, because each fix leads to addPoiList,
        // which writes to it.
        startLocationListening();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (geoCoder != null) {
            geoCoder.destroy();
        }
        // Unregistering here keeps later fixes from calling back into this destroyed activity.
        LocationHelper.getInstance().removeListener(this);
    }
}
