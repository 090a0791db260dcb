/*
 * Checks WalsLogger, which writes a file header, each listener's header, and one line per location
 * fix or WiFi access point, and which moves each finished log on rotation. The before-step clears
 * the logger's static INSTANCE by reflection so each test works on a new logger and file. feed
 * drives the Robolectric shadows of LocationManager and WifiManager and then runs the main looper,
 * where the listeners get their events, so the lines are written by the time it returns.
 */
package cat.rokubun.wals.uploader.file.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WalsLoggerTest {

    @Before
    public void dropTheLoggerOfThePreviousTest() throws Exception {
        // INSTANCE is set to null, so the next getInstance call does not start from an earlier
        // test's logger.
        Field instance = WalsLogger.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void writesFixesAndScansUntilListenersAreUnregistered() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        WalsLogger logger = WalsLogger.getInstance(app);
        logger.startLogging();

        feed(app, 41.387100, 2.170000, "aa:aa:aa:aa:aa:01", "aa:aa:aa:aa:aa:02");
        feed(app, 41.400000, 2.180000);
        // A line with zero latitude and longitude goes straight to onNewLineReceived. The expected
        // fix lines below hold only the two fed fixes, so this line must not be written.
        logger.onNewLineReceived("Fix,,0.000000,0.000000,0.000000");
        logger.unregisterListeners();
        // This fix and scan arrive after the listeners are unregistered, so the fix and Wifi lists
        // checked below must not contain them.
        feed(app, 10.0, 20.0, "bb:bb:bb:bb:bb:bb");

        List<String> lines = Files.readAllLines(logger.getFile().toPath());
        assertTrue(lines.get(0), lines.get(0).startsWith("# App: " + app.getPackageName()));
        // The location listener's header is written as a comment line with "# " in front.
        assertTrue(lines.contains("# Fix,Provider,Latitude,Longitude,Altitude,Speed,Accuracy,UnixTimeMillis"));
        // Only the first four fields are compared because the time field differs on each run:
        // "Fix,gps,41.387100,2.170000,0.000000,..." trims to "Fix,gps,41.387100,2.170000".
        assertEquals(List.of("Fix,gps,41.387100,2.170000", "Fix,gps,41.400000,2.180000"), starts(lines, "Fix,", 4));
        // Wifi lines are cut to three fields, dropping SSID, level and frequency; the timestamp is
        // 0 because feed never sets it.
        assertEquals(List.of("Wifi,0,aa:aa:aa:aa:aa:01", "Wifi,0,aa:aa:aa:aa:aa:02"), starts(lines, "Wifi,", 3));
    }

    @Test
    public void keepsALogThatCannotBeMovedAndMovesItOnTheNextRotation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        WalsLogger logger = WalsLogger.getInstance(app);
        File first = logger.rotateFiles();
        logger.onNewLineReceived("Fix,gps,41.387100,2.170000");
        File wals = new File(WalsPath.getDefaultAppFolder(), "wals");
        // A plain file named wals makes the move into the wals folder fail, so this rotation keeps
        // the first log where it is, with its lines intact.
        assertTrue(wals.createNewFile()); // a plain file where the wals folder goes

        Thread.sleep(1000); // file names are unique to the second
        logger.rotateFiles();
        assertFalse(logger.isFileMovedSuccess());
        assertTrue(Files.readAllLines(first.toPath()).contains("Fix,gps,41.387100,2.170000"));

        assertTrue(wals.delete());
        Thread.sleep(1000);
        // Once the blocking file is gone, the next rotation also moves the log that was kept
        // earlier and writes its zip beside it.
        logger.rotateFiles();
        assertFalse(first.exists());
        assertTrue(Files.readAllLines(new File(wals, first.getName()).toPath()).contains("Fix,gps,41.387100,2.170000"));
        assertTrue(new File(wals, first.getName().replace(".txt", ".zip")).exists());
    }

    /**
     * Keeps the lines with the prefix, each cut to its first n comma-separated fields, where n is
     * the fields argument. A line with fewer fields makes subList throw.
     */
    private static List<String> starts(List<String> lines, String prefix, int fields) {
        return lines.stream().filter(l -> l.startsWith(prefix))
                .map(l -> String.join(",", List.of(l.split(",")).subList(0, fields))).collect(Collectors.toList());
    }

    /** One fix and one scan of the given access points, through the shadows. */
    public static void feed(Application app, double latitude, double longitude, String... bssids) {
        // The fix comes from the GPS provider and carries the current time.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        List<ScanResult> scans = new ArrayList<>();
        for (String bssid : bssids) {
            // Every access point gets the same SSID, level and frequency, so only the BSSID tells
            // them apart.
            ScanResult scan = new ScanResult();
            scan.BSSID = bssid;
            scan.SSID = "wals";
            scan.level = -60;
            scan.frequency = 2412;
            scans.add(scan);
        }
        shadowOf(app.getSystemService(WifiManager.class)).setScanResults(scans);
        // The WiFi listener's receiver answers this broadcast. Running the main looper afterwards
        // delivers both the fix and the scan, so their lines are written before feed returns.
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
