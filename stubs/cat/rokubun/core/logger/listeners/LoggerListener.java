// Stand-in for the Rokubun core library, which no registry serves: the type GnssManager registers.
package cat.rokubun.core.logger.listeners;

import android.location.GnssMeasurementsEvent;
import android.location.Location;
import android.location.LocationListener;

/**
 * Turns the device's events into lines for a LineListener. GnssManager delivers fixes and raw
 * measurements; each subclass writes the ones it logs and ignores the rest.
 */
public abstract class LoggerListener extends GnssMeasurementsEvent.Callback implements LocationListener {
    protected final LineListener lineListener;
    private final String header;

    protected LoggerListener(LineListener lineListener, String header) {
        this.lineListener = lineListener;
        this.header = header;
    }

    public void onRegistered() {
        lineListener.onHeader(header);
    }

    @Override
    public void onLocationChanged(Location location) {
    }
}
