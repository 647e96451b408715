// Stand-in for the Baidu map SDK's map controller (com.baidu.mapapi.map.BaiduMap). It draws no
// tiles: it keeps the map state, the overlays and markers it is given (getMarkers for tests) and
// the my-location data, and tells the status listener about each animateMapStatus at once.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * addOverlay here accepts only MarkerOptions, as any other OverlayOptions fails the cast, while
 * the real map also draws polylines, polygons and other overlays. animateMapStatus moves at once
 * rather than animating: the zoom is clamped to the min and max levels, and start, change and
 * finish are called in turn on the calling thread.
 */
public class BaiduMap {

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private float maxZoom = 21f;
    private float minZoom = 3f;
    private MapStatus mapStatus = new MapStatus(new LatLng(39.915, 116.404), 12f);
    private boolean myLocationEnabled;
    private MyLocationData myLocationData;
    private MyLocationConfiguration myLocationConfiguration;
    private OnMapStatusChangeListener statusListener;
    private OnMarkerClickListener markerClickListener;

    BaiduMap() {
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMaxAndMinZoomLevel(float max, float min) {
        maxZoom = max;
        minZoom = min;
    }

    public float getMaxZoomLevel() {
        return maxZoom;
    }

    public float getMinZoomLevel() {
        return minZoom;
    }

    public MapStatus getMapStatus() {
        return mapStatus;
    }

    public void animateMapStatus(MapStatusUpdate update) {
        float zoom = update.zoom != null ? update.zoom : mapStatus.zoom;
        zoom = Math.max(minZoom, Math.min(maxZoom, zoom));
        LatLng target = update.target != null ? update.target : mapStatus.target;
        if (statusListener != null) {
            statusListener.onMapStatusChangeStart(mapStatus);
        }
        mapStatus = new MapStatus(target, zoom);
        if (statusListener != null) {
            statusListener.onMapStatusChange(mapStatus);
            statusListener.onMapStatusChangeFinish(mapStatus);
        }
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** Stands for a tap on the marker: hands it to the click listener. */
    public boolean performMarkerClick(Marker marker) {
        return markerClickListener != null && markerClickListener.onMarkerClick(marker);
    }

    public Overlay addOverlay(OverlayOptions options) {
        MarkerOptions markerOptions = (MarkerOptions) options;
        Marker marker = new Marker(markerOptions.position, markerOptions.icon);
        marker.map = this;
        synchronized (overlays) {
            overlays.add(marker);
        }
        return marker;
    }

    void removeOverlay(Overlay overlay) {
        synchronized (overlays) {
            overlays.remove(overlay);
        }
    }

    /** The markers now on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        List<Marker> markers = new ArrayList<Marker>();
        synchronized (overlays) {
            for (Overlay overlay : overlays) {
                if (overlay instanceof Marker) {
                    markers.add((Marker) overlay);
                }
            }
        }
        return markers;
    }

    public void clear() {
        synchronized (overlays) {
            for (Overlay overlay : overlays) {
                overlay.map = null;
            }
            overlays.clear();
        }
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
    }

    public MyLocationData getLocationData() {
        return myLocationData;
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        myLocationConfiguration = configuration;
    }
}
