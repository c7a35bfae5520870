/*
 * Stand-in for the location client of the served AMap location jar (com.amap.api:location:3.8.0),
 * whose fixes need AMap's servers and a device. This one is the device: startLocation reports, on
 * the main thread, the last location a run or test set on Android's location service (GPS, network
 * or passive provider) as an AMapLocation with error code 0; without one it reports error code 12.
 * getLastKnownLocation answers that last location (null without one).
 * No address lookup (that needs AMap's servers): the street holds the coordinates. The rest of the
 * jar (AMapLocation, AMapLocationClientOption, AMapLocationListener) is used as served.
 */
package com.amap.api.location;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.Locale;

public class AMapLocationClient {

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            AMapLocation location = locate();
            if (listener != null) {
                listener.onLocationChanged(location);
            }
            if (option == null || option.isOnceLocation()) {
                started = false;
            } else {
                main.postDelayed(this, Math.max(1000, option.getInterval()));
            }
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    public AMapLocationClient(Context context, Intent intent) {
        this(context);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void unRegisterLocationListener(AMapLocationListener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    public void startLocation() {
        started = true;
        main.removeCallbacks(report);
        main.post(report);
    }

    public void stopLocation() {
        started = false;
        main.removeCallbacks(report);
    }

    public boolean isStarted() {
        return started;
    }

    /** The device's last fix (null when there is none). */
    public AMapLocation getLastKnownLocation() {
        AMapLocation fix = locate();
        return fix.getErrorCode() == 0 ? fix : null;
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private AMapLocation locate() {
        Location fix = null;
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (manager != null) {
                for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER}) {
                    Location candidate = manager.getLastKnownLocation(provider);
                    if (candidate != null && (fix == null || candidate.getTime() > fix.getTime())) {
                        fix = candidate;
                    }
                }
            }
        } catch (SecurityException | IllegalArgumentException e) {
            fix = null;
        }
        if (fix == null) {
            AMapLocation failed = new AMapLocation("lbs");
            failed.setErrorCode(12);
            failed.setErrorInfo("no location fix on this device");
            return failed;
        }
        AMapLocation location = new AMapLocation(fix);
        location.setLatitude(fix.getLatitude());
        location.setLongitude(fix.getLongitude());
        location.setErrorCode(0);
        location.setCountry("");
        location.setProvince("");
        location.setCity("");
        location.setDistrict("");
        location.setStreet(String.format(Locale.US, "%.4f, %.4f", fix.getLatitude(), fix.getLongitude()));
        location.setAddress(location.getStreet());
        return location;
    }
}
