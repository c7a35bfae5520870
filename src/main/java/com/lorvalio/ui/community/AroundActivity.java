/*
 * Shows the nearby courtyards passed in the "list" extra as markers on a full-screen map centred
 * on the application's current location. onCreate reads the list and the location, then initMap
 * wires the listeners, sets zoom 15 and draws markers through reloadMarkers and addMarkers. When a
 * camera move finishes at a new integer zoom, onCameraChangeFinish clears the map and redraws the
 * share of the list chosen by getMarkerRatio. Each marker carries its VillageEntry, which
 * onInfoWindowClick reads to open the courtyard detail. The top-right button hands the same list
 * to AroundListActivity.
 */
package com.lorvalio.ui.community;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.BounceInterpolator;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.Projection;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.lorvalio.LorvalioApplication;
import com.lorvalio.R;
import com.lorvalio.ui.base.BaseActivity;
import com.lorvalio.ui.base.VillageEntry;

import java.util.ArrayList;

public class AroundActivity extends BaseActivity implements View.OnClickListener, AMap.InfoWindowAdapter, AMap.OnCameraChangeListener, AMap.OnInfoWindowClickListener, AMap.OnMarkerClickListener {
    private TextView listButton;
    private LatLng center;
    private MapView mapView;
    /**
     * Null until initMap fetches it from mapView; the null check in initMap keeps setupMap from
     * running a second time.
     */
    AMap aMap;

    private ArrayList<VillageEntry> entries;
    private UiSettings uiSettings;
    /**
     * Integer zoom the current markers were drawn for. It starts at 15 to match the zoom setupMap
     * applies, so a finished camera move that stays at 15 does not redraw.
     */
    private int zoomLevel = 15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestFeature has to run before any content is added, so it comes ahead of
        // setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_around);
        setTitleInfo(R.string.title_around);
        if (getIntent() != null) {
            // entries must be non-null by the time addMarkers runs, because addMarkers reads its
            // size.
            entries = getIntent().getExtras().getParcelableArrayList("list");
        }
        mapView = (MapView) findViewById(R.id.map);
        // MapView needs the activity's lifecycle calls forwarded to it; this call and the
        // lifecycle overrides further down do that.
        mapView.onCreate(savedInstanceState);

        findViewById(R.id.left_btn).setOnClickListener(this);
        listButton = (TextView) findViewById(R.id.right_btn);
        listButton.setVisibility(View.VISIBLE);
        listButton.setText("列表");
        listButton.setOnClickListener(this);

        double lat = LorvalioApplication.getApplication().getLocation().getLatitude();
        double lng = LorvalioApplication.getApplication().getLocation().getLongitude();
        center = new LatLng(lat, lng);
        initMap();
    }

    private void initMap() {
        if (aMap == null) {
            aMap = mapView.getMap();
            setupMap();
        }
    }

    private void setupMap() {
        aMap.setOnMarkerClickListener(this);
        aMap.setOnInfoWindowClickListener(this);// 设置点击infoWindow事件监听器
        aMap.setInfoWindowAdapter(this);// 设置自定义InfoWindow样式

        aMap.setOnCameraChangeListener(this);// 设置amap的移动事件监听接口

        // Zoom is applied before the centre move, and the same value feeds reloadMarkers, so the
        // first draw matches the zoomLevel field.
        int zoom = 15;
        aMap.moveCamera(CameraUpdateFactory.zoomTo(zoom));
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(center));

        reloadMarkers(zoom);
    }

    private void reloadMarkers(int zoom) {
        addMarkers(zoom);
    }

    private void addMarkers(int zoom) {
        // Markers come from the head of the list. At zoom 13 with 30 entries, (int)(0.33 * 30) = 9
        // markers. When the list came from AroundFragment it is sorted by distance, so lower zooms
        // keep the nearest courtyards.
        float ratio = getMarkerRatio(zoom);
        int size = (int) (ratio * entries.size());
        System.out.println("onCameraChangeFinish : size = " + size);
        for (int i = 0; i < size; i++) {
            VillageEntry entry = entries.get(i);
            LatLng latLng = new LatLng(entry.getLatitude(), entry.getLongitude());
            int res;
            String title;
            // An entry without a courtyard id gets the inactive icon and a pending-activation
            // suffix on its title. Otherwise a status of 1 picks the active icon.
            if (TextUtils.isEmpty(entry.getCourtyardId())) {
                res = R.drawable.ic_bee_inactive_normal;
                title = entry.getName() + "(待激活)";
            } else {
                res = entry.getStatus() == 1 ? R.drawable.ic_bee_active_normal : R.drawable.ic_bee_inactive_normal;
                title = entry.getName();
            }
            Marker marker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
                    .position(latLng)
                    .title(title)
                    .icon(BitmapDescriptorFactory.fromResource(res))
                    .draggable(true));
            // The entry rides on the marker so onInfoWindowClick can read it back without a
            // lookup.
            marker.setObject(entry);
        }

    }

    /**
     * A zoom above 14 shows every entry and a zoom below 12 shows a tenth. The levels 14, 13 and
     * 12 map to 0.66, 0.33 and 0.1.
     */
    private float getMarkerRatio(int zoom) {
        if (zoom > 14) {
            return 1f;
        }
        if (zoom < 12) {
            return 0.1f;
        }
        switch (zoom) {
            case 14:
                return 0.66f;
            case 13:
                return 0.33f;
            case 12:
                return 0.1f;
            default:
                return 0;
        }
    }

    @Override
    public View getInfoWindow(Marker marker) {
        View view = getLayoutInflater().inflate(R.layout.custom_info_window,
                null);
        fillInfoWindow(marker, view);
        return view;
    }

    public void fillInfoWindow(Marker marker, View view) {
        String title = marker.getTitle();
        TextView titleUi = ((TextView) view.findViewById(R.id.title));
        titleUi.setText(title);
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    @Override
    public boolean onMarkerClick(final Marker marker) {
        return false;
    }

    /**
     * Animates on a Handler bound to the calling thread. Each run takes the elapsed share of 1500
     * ms, passes it through BounceInterpolator, sets the marker position and reposts after 16 ms
     * until the interpolated value reaches 1. The reference point lies 100 screen pixels above the
     * marker and is converted back through the map projection.
     */
    public void bounceMarker(final Marker marker) {
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();

        final Projection proj = aMap.getProjection();
        final Point startPoint = proj.toScreenLocation(marker.getPosition());
        startPoint.offset(0, -100);
        final LatLng startLatLng = proj.fromScreenLocation(startPoint);
        final long duration = 1500;

        final BounceInterpolator interpolator = new BounceInterpolator();
        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                float t = interpolator.getInterpolation((float) elapsed
                        / duration);
                double lng = t * startLatLng.longitude + (1 - t)
                        * startLatLng.longitude;
                double lat = t * startLatLng.latitude + (1 - t)
                        * startLatLng.latitude;
                marker.setPosition(new LatLng(lat, lng));
                if (t < 1.0) {
                    handler.postDelayed(this, 16);
                }
            }
        });
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // The cast relies on addMarkers attaching a VillageEntry to each marker; addMarkers is the
        // only place this activity creates markers.
        VillageEntry entry = (VillageEntry) marker.getObject();
        Intent intent = new Intent(AroundActivity.this, CourtyardDetailActivity.class);
        intent.putExtra("courtyard_uid", entry.getCourtyardUid());
        intent.putExtra("courtyard_id", entry.getCourtyardId());
        intent.putExtra("courtyard_name", entry.getName());
        intent.putExtra("lat", entry.getLatitude());
        intent.putExtra("lng", entry.getLongitude());
        intent.putExtra("address", entry.getAddress());
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Back closes this screen. The list button starts AroundListActivity with the same entries
        // instead of returning, so switching between the two views stacks activities.
        switch (v.getId()) {
            case R.id.left_btn:
                finish();
                break;
            case R.id.right_btn:
                Intent intent = new Intent(AroundActivity.this, AroundListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("list", entries);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // The cast drops the fraction, so a zoom of 14.8 counts as 14, and small zooms within one
        // level do not redraw.
        int zoom = (int) cameraPosition.zoom;
        System.out.println("onCameraChangeFinish : zoom = " + zoom);
        if (zoom == zoomLevel) {
            return;
        }
        // clear removes every marker before the redraw; without it, the markers from the previous
        // zoom would stay under the new set.
        aMap.clear();
        reloadMarkers(zoom);
        zoomLevel = zoom;
    }
}
