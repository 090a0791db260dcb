// Stand-in for the Rokubun core library, which no registry serves: only what this project calls.
package cat.rokubun.core.logger.listeners;

import android.location.GnssMeasurement;
import android.location.GnssMeasurementsEvent;

import java.util.Locale;

/**
 * One "Raw" line per satellite measurement.
 */
public class RawGnssListener extends LoggerListener {

    public RawGnssListener(LineListener lineListener) {
        super(lineListener, "Raw,TimeNanos,Svid,ConstellationType,ReceivedSvTimeNanos,Cn0DbHz,PseudorangeRateMetersPerSecond");
    }

    @Override
    public void onGnssMeasurementsReceived(GnssMeasurementsEvent event) {
        long timeNanos = event.getClock().getTimeNanos();
        for (GnssMeasurement m : event.getMeasurements()) {
            lineListener.onNewLineReceived(String.format(Locale.ENGLISH, "Raw,%d,%d,%d,%d,%f,%f",
                    timeNanos, m.getSvid(), m.getConstellationType(), m.getReceivedSvTimeNanos(),
                    m.getCn0DbHz(), m.getPseudorangeRateMetersPerSecond()));
        }
    }
}
