// Stand-in for the Rokubun core library, which no registry serves: only what this project calls.
package cat.rokubun.core.data.gnss;

import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import cat.rokubun.core.data.gnss.android.AndroidBatchListener;
import cat.rokubun.core.logger.listeners.LoggerListener;

/**
 * Hands the device's location fixes and raw GNSS measurements to the registered listeners.
 * Both need the location permission.
 */
public class GnssManager {
    private final LocationManager locationManager;

    private GnssManager(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static GnssManager getService(Context context) {
        return new GnssManager(context);
    }

    /**
     * The listener writes its header, then gets every fix and measurement event. This project
     * passes no batch listeners, and none are kept.
     */
    public void registerListener(LoggerListener listener, AndroidBatchListener[] batchListeners) {
        listener.onRegistered();
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, listener, Looper.getMainLooper());
        locationManager.registerGnssMeasurementsCallback(listener, new Handler(Looper.getMainLooper()));
    }

    public void unregisterListener(LoggerListener listener) {
        locationManager.removeUpdates(listener);
        locationManager.unregisterGnssMeasurementsCallback(listener);
    }
}
