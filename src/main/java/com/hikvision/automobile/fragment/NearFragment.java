/*
 * Shows nearby shared-car and violation car logs as markers on a Baidu map centred on the user.
 * LocationHelper fixes are stored in location: the first places the position indicator and pans to
 * it, and each fix starts loadCarLogs. loadCarLogs fetches logs for the current mode on a
 * ThreadManager worker and hands them to showCarLogs on the main thread, which replaces the
 * markers. Finished map moves turn the visible bounds into tile cells and, after a 200 ms debounce
 * through handler, call loadCellRange. Tapping a marker looks up its CarLog in markerManager and
 * opens DetailActivity. initListeners must run before onViewCreated, because it creates baiduMap,
 * handler and markerManager; onDestroy tears them down.
 */
package com.hikvision.automobile.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.haizhen.customone.R;
import com.hikvision.automobile.MyApplication;
import com.hikvision.automobile.activity.DetailActivity;
import com.hikvision.automobile.base.BaseFragment;
import com.hikvision.automobile.http.RequestManager;
import com.hikvision.automobile.http.bean.CarLog;
import com.hikvision.automobile.overlay.CarLogMarkerManager;
import com.hikvision.automobile.utils.CommonUtils;
import com.hikvision.automobile.utils.LocationHelper;
import com.hikvision.automobile.utils.Logger;
import com.hikvision.automobile.utils.ThreadManager;
import com.hikvision.automobile.utils.geo.CoordinateUtils;
import com.hikvision.automobile.utils.geo.LimitedMap;
import com.hikvision.automobile.utils.geo.TileKey;
import com.hikvision.automobile.utils.geo.TileMath;

import java.util.List;

public class NearFragment extends BaseFragment implements View.OnClickListener,
        LocationHelper.LocationCallback {

    private TextureMapView mapView;
    private BaiduMap baiduMap;
    private ImageButton locationButton;
    private Button shareButton;
    private Button violationButton;

    /**
     * Handler message codes: CELL_LOAD loads the tile range held in northEastCell and
     * southWestCell, and MY_LOCATION animates to the last fix at zoom 14.
     */
    private static final int CELL_LOAD = 0; // 显示所有数据
    private static final int MY_LOCATION = 1;// 显示当前位置

    /**
     * Tile zoom used to turn the visible bounds into cell indices; it stays 12 whatever the map's
     * own zoom is.
     */
    private static final int ZOOM_LEVEL = 12;

    // 1 表示车车分享，2 表示车车违章
    private static final int MSG_TYPE_SHARE = 1;
    /**
     * These values are kept in mode and passed unchanged as the type argument of fetchCarLogs.
     */
    private static final int MSG_TYPE_VIOLATION = 2;

    /**
     * Last fix received. It is null until the first fix arrives, and while it is null loadCarLogs
     * requests nothing and the location button does nothing.
     */
    private BDLocation location;
    /**
     * Written by updateVisibleCells and read only when the delayed CELL_LOAD fires, so the load
     * uses the latest bounds.
     */
    private TileKey northEastCell, southWestCell;
    /**
     * Keyed by a tile's quadKey; emptied in onDestroy.
     */
    private LimitedMap<String, TileKey> cellCache = new LimitedMap<String, TileKey>();
    /**
     * Keyed by message id, so a log whose id repeats replaces the earlier entry.
     */
    private SparseArray<CarLog> carLogs = new SparseArray<CarLog>();
    private CarLogMarkerManager markerManager;
    private Handler handler;
    private float maxZoom, minZoom;

    private int mode = MSG_TYPE_SHARE;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return super.createView(inflater, container, savedInstanceState,
                R.layout.fragment_near);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // baiduMap comes from initListeners, so that must already have run. The location layer is
        // turned on, and updates are started, only when addListener returns true; loadCarLogs
        // returns at once while no fix is stored.
        if (LocationHelper.getInstance().addListener(this)) {
            baiduMap.setMyLocationEnabled(true);
            LocationHelper.getInstance().startLocation();
        }
        loadCarLogs(mode);
    }

    @Override
    public void initViews(View view) {
        mapView = (TextureMapView) view.findViewById(R.id.map_view);
        locationButton = (ImageButton) view.findViewById(R.id.btn_location);
        shareButton = (Button) view.findViewById(R.id.btn_share);
        violationButton = (Button) view.findViewById(R.id.btn_violation);
        locationButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        violationButton.setOnClickListener(this);
    }

    @Override
    public void initListeners(View view) {
        // Both hideZoomControls and getMap depend on mapView having been found by initViews.
        hideZoomControls();

        if (mapView != null) {
            baiduMap = mapView.getMap();
        }
        // Limits zoom to the range 7 to 20 and reads the resulting limits back.
        baiduMap.setMaxAndMinZoomLevel(20f, 7f);
        maxZoom = baiduMap.getMaxZoomLevel();
        minZoom = baiduMap.getMinZoomLevel();

        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
                // A new gesture cancels any debounced load still pending from the previous move.
                handler.removeMessages(CELL_LOAD); // 即使当前没在发消息，也移除
            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                // The cast truncates: zoom 9.8 becomes 9 and skips the update, while 10.2 becomes
                // 10 and runs it.
                if ((int) mapStatus.zoom >= 10) {
                    updateVisibleCells(mapStatus);
                }
            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {
            }
        });

        // 初始化handler
        handler = new Handler(Looper.getMainLooper()) {

            // Bound to the main looper, so loadCellRange and map animations run on the UI thread.
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                case CELL_LOAD:
                    loadCellRange(northEastCell, southWestCell);
                    break;
                case MY_LOCATION:
                    MapStatusUpdate center = MapStatusUpdateFactory
                            .newLatLngZoom(
                                    new LatLng(location.getLatitude(), location
                                            .getLongitude()), 14);
                    baiduMap.animateMapStatus(center);
                    break;
                default:
                    break;
                }
            }
        };

        setupMarkerClickListener(); // 标注点击监听
        initMarkerManager();

        refreshMarkers();
    }

    // 刷新markers
    private void refreshMarkers() {
        // Does nothing before initMarkerManager and after releaseMarkerManager, because both calls
        // go through markerManager.
        if (markerManager != null) {
            markerManager.removeMarkers();
            markerManager.clearOverlays();
        }
    }

    private void setupMarkerClickListener() {
        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {
                onMarkerClicked(marker);
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_location:
            // 移动当前地图中心点到我的当前位置
            moveToMyLocation();
            break;
        case R.id.btn_share:
            switchToShareMode();

            break;
        case R.id.btn_violation:
            switchToViolationMode();
            break;
        default:
            break;
        }
    }

    // =====================================================================================

    /**
     * 在logcat中输出带有"http near"这个标签的日志信息，并重新加载附近的数据
     */
    @Override
    public void onVisible() {
        Logger.log("http near", "-----connected----");
        loadCarLogs(mode);
    }

    /**
     * 加载车车分享数据和车车违章数据(参数为数字type)
     * @param type 1 表示车车分享，2 表示车车违章
     */
    private void loadCarLogs(final int type) {
        // The Runnable reads the location field when it runs, not when it is queued, so a newer
        // fix that arrives meanwhile is the one used. type, by contrast, is fixed at call time.
        if (location != null) {
            ThreadManager.getInstance().executeSingle(new Runnable() {

                @Override
                public void run() {
                    String userId = MyApplication.getInstance().getUserId();
                    String sessionId = MyApplication.getInstance().getSessionId();
                    double latitude = location.getLatitude();
                    double longitude = location.getLongitude();
                    final List<CarLog> carLogs = RequestManager.getInstance()
                            .fetchCarLogs(userId, sessionId, latitude, longitude,
                                    type);
                    // The fetch runs on the ThreadManager worker; the markers are changed on the
                    // main thread.
                    ThreadManager.getInstance().runOnMainThread(new Runnable() {

                        @Override
                        public void run() {
                            showCarLogs(carLogs);
                        }
                    });
                }
            });
        }
    }

    /**
     * 将附近的车车分享数据和车车违章数据显示到地图上
     * @param carLogs
     */
    private void showCarLogs(List<CarLog> carLogs) {
        // A null or empty result leaves the current markers as they are. Otherwise every marker is
        // removed first and each log is added again, so the map shows only the latest result.
        if (carLogs != null && !carLogs.isEmpty()) {
            refreshMarkers();
            for (CarLog log : carLogs) {
                this.carLogs.put(log.getMsgId(), log);
                // addCarLogMarker skips a log that markerManager already holds.
                addCarLogMarker(log);
            }
        }
    }

    /**
     * 地理坐标转换
     * @param mapStatus 当前地图状态，取其可见范围计算瓦片
     */
    private void updateVisibleCells(MapStatus mapStatus) {
        // Example: the visible corners are converted back with reverseConvert, projected to pixels
        // at level 12, and reduced to tile indices such as (10,5) for the north-east corner and
        // (8,7) for the south-west corner.
        final LatLng latlng1 = mapStatus.bound.northeast;
        final LatLng latlng2 = mapStatus.bound.southwest;
        LatLng northeast = CoordinateUtils.reverseConvert(latlng1);
        LatLng southwest = CoordinateUtils.reverseConvert(latlng2);
        Point pixel1 = TileMath.latLngToPixel(northeast.latitude,
                northeast.longitude, ZOOM_LEVEL, null);
        Point pixel2 = TileMath.latLngToPixel(southwest.latitude,
                southwest.longitude, ZOOM_LEVEL, null);
        Point tile1 = TileMath.pixelToTile(pixel1.x, pixel1.y, null);
        Point tile2 = TileMath.pixelToTile(pixel2.x, pixel2.y, null);
        northEastCell = new TileKey(tile1.x, tile1.y, ZOOM_LEVEL);
        southWestCell = new TileKey(tile2.x, tile2.y, ZOOM_LEVEL);
        // Removing and then sending restarts the 200 ms window. Several bounds changes within 200
        // ms therefore lead to a single CELL_LOAD, which uses the last stored corners.
        handler.removeMessages(CELL_LOAD);
        handler.sendEmptyMessageDelayed(CELL_LOAD, 200);
    }

    private void loadCellRange(TileKey northEast, TileKey southWest) {

        // Both corners stay null until updateVisibleCells has run at least once.
        if (northEast == null || southWest == null) {
            return;
        }
        // Rows run from the north-east tile's y to the south-west tile's y, and columns from the
        // south-west x to the north-east x, so x grows eastward and y southward. For example,
        // corners (10,5) and (8,7) span x 8..10 and y 5..7.
        int maxY = southWest.tileY;
        int minY = northEast.tileY;
        int minX = southWest.tileX;
        int maxX = northEast.tileX;
        TileKey cell = null;
        for (int i = minX; i <= maxX; i++) {
            for (int j = minY; j <= maxY; j++) {
                cell = new TileKey(i, j);
                if (!cellCache.containsKey(cell.quadKey)) {
                }
            }
        }
    }

    @Override
    public void onLocationReceived(BDLocation location) {
        // Ignores fixes that arrive once the host activity is gone or finishing.
        FragmentActivity activity = getParentFragment().getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // Only the first fix sets the position indicator and pans the map; later fixes just
        // replace the stored location.
        if (this.location == null) {
            updateMyLocation(location);
            animateToLatLng(location.getLatitude(), location.getLongitude());
        }

        this.location = location;
        // Every fix, including repeated ones, starts a new fetch in the current mode.
        loadCarLogs(mode);
    }

    private void onMarkerClicked(Marker marker) {
        openCarLogDetail(marker);
    }

    public void openCarLogDetail(Marker marker) {
        // The marker must have been registered through putLog in addCarLogMarker for this lookup
        // to find its log.
        CarLog log = markerManager.getLog(marker);
        Intent intent = new Intent(getParentFragment().getActivity(),
                DetailActivity.class);
        intent.putExtra("carlog_data", log);
        intent.putExtra("videoPath", log.getMediaUrl());
        startActivity(intent);
    }

    private void initMarkerManager() {
        markerManager = new CarLogMarkerManager(baiduMap);
    }

    private void releaseMarkerManager() {
        if (markerManager != null) {
            markerManager.release();
            markerManager = null;
        }
    }

    protected void addCarLogMarker(CarLog log) {
        // Returns early when markerManager is null, before init or after release, or when the
        // manager already holds this log, so a reload does not stack duplicate markers.
        if (markerManager == null || markerManager.containsLog(log)) {
            return;
        }
        // The share icon is the default and is swapped for the violation icon when a car number is
        // present. Because of the inner try, a failure in that check keeps the share icon.
        int imageId = R.drawable.near_share_pos_default;
        try {
            double latitude = log.getLatitude();
            double longitude = log.getLongitude();
            LatLng point = new LatLng(latitude, longitude);
            // 有车牌号时使用违章图标
            try {
                if (!CommonUtils.isEmpty(log.getCarNum())) {
                    imageId = R.drawable.near_violate_pos_default;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory
                    .fromResource(imageId);
            // 构建MarkerOption，用于在地图上添加Marker
            MarkerOptions option = new MarkerOptions().position(point).icon(
                    bitmapDescriptor);
            // Registering the marker-to-log pair is what lets openCarLogDetail find the log on
            // tap.
            Marker marker = (Marker) baiduMap.addOverlay(option);
            markerManager.putLog(marker, log);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    private void updateMyLocation(BDLocation location) {
        float radius = location.getRadius();

        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        // Accuracy is taken from the fix radius, and the direction is fixed at 100.
        MyLocationData data = new MyLocationData.Builder().accuracy(radius)
                .direction(100).latitude(latitude).longitude(longitude)
                .build();
        baiduMap.setMyLocationData(data);

        BitmapDescriptor descriptor = BitmapDescriptorFactory
                .fromResource(R.drawable.position_indicator);
        MyLocationConfiguration config = new MyLocationConfiguration(
                MyLocationConfiguration.LocationMode.NORMAL, true, descriptor);
        baiduMap.setMyLocationConfigeration(config);
    }

    private void moveToMyLocation() {
        if (location != null) {
            // Does nothing before the first fix.
            animateToLatLng(location.getLatitude(), location.getLongitude());
        }
    }

    private void animateToLatLng(double latitude, double longitude) {
        MapStatusUpdate center = MapStatusUpdateFactory
                .newLatLng(new LatLng(latitude, longitude));
        // newLatLng changes only the centre, so the current zoom is kept.
        baiduMap.animateMapStatus(center);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            // The map view gets the fragment's resume and pause calls.
            mapView.onResume();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null) { // 在onDestroy时执行mapView.onDestroy()，实现地图生命周期管理
            mapView.onDestroy();
        }
        cellCache.clear();
        // Pending messages are dropped and the listener is removed before the manager is released.
        // A fetch result that arrives later still reaches showCarLogs, where refreshMarkers and
        // addCarLogMarker find markerManager null and do nothing.
        handler.removeMessages(CELL_LOAD);
        handler.removeMessages(MY_LOCATION);
        baiduMap.setMyLocationEnabled(false);
        LocationHelper.getInstance().removeListener(this);
        releaseMarkerManager();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void hideZoomControls() {
        if (mapView != null) {
            // Hides only the first ZoomControls child, then removes the child at index 1 whether
            // or not it was that control.
            int childCount = mapView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = mapView.getChildAt(i);
                if (child instanceof ZoomControls) { // 找到ZoomControls
                    child.setVisibility(View.GONE);
                    break;
                }
            }
            mapView.removeViewAt(1); // 移除地图的第二个子视图
        }
    }

    // 分享和违章的切换
    private void switchToShareMode() {
        // mode is set before loading so the fetch uses the new type. refreshMarkers empties the
        // map right away, and it is refilled only if the new fetch returns logs, or not at all
        // when there is no fix yet.
        mode = MSG_TYPE_SHARE;
        loadCarLogs(mode);
        refreshMarkers(); // 刷新
    }

    private void switchToViolationMode() {
        // Same sequence as switchToShareMode, using the violation type.
        mode = MSG_TYPE_VIOLATION;
        loadCarLogs(mode);
        refreshMarkers();
    }
}
