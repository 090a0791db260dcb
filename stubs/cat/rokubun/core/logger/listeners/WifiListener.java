// Stand-in for the Rokubun core library, which no registry serves: only what this project calls.
package cat.rokubun.core.logger.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.Locale;

/**
 * One "Wifi" line per access point of each scan that WifiManager announces.
 */
public class WifiListener extends LoggerListener {
    private final Context context;
    private final WifiManager wifiManager;
    private boolean receiving;

    private final BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            for (ScanResult r : wifiManager.getScanResults()) {
                lineListener.onNewLineReceived(String.format(Locale.ENGLISH, "Wifi,%d,%s,%s,%d,%d",
                        r.timestamp, r.BSSID, r.SSID, r.level, r.frequency));
            }
        }
    };

    public WifiListener(LineListener lineListener, Context context) {
        super(lineListener, "Wifi,TimestampMicros,BSSID,SSID,RSSI,FrequencyMHz");
        this.context = context;
        this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    @Override
    public void onRegistered() {
        super.onRegistered();
        context.registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        receiving = true;
    }

    public void unregisterListener() {
        if (receiving) {
            context.unregisterReceiver(scanReceiver);
            receiving = false;
        }
    }
}
