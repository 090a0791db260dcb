// Stand-in for the Rokubun core library, which no registry serves: only what this project calls.
package cat.rokubun.core.logger.listeners;

import android.location.Location;

import java.util.Locale;

/**
 * One "Fix" line per location fix.
 */
public class LocationListener extends LoggerListener {

    public LocationListener(LineListener lineListener) {
        super(lineListener, "Fix,Provider,Latitude,Longitude,Altitude,Speed,Accuracy,UnixTimeMillis");
    }

    @Override
    public void onLocationChanged(Location location) {
        lineListener.onNewLineReceived(String.format(Locale.ENGLISH, "Fix,%s,%f,%f,%f,%f,%f,%d",
                location.getProvider(), location.getLatitude(), location.getLongitude(), location.getAltitude(),
                location.getSpeed(), location.getAccuracy(), location.getTime()));
    }
}
