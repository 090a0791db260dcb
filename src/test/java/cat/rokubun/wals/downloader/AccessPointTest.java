/*
 * Checks the downloader's side: GeoJSON features are parsed by Gson into AccessPointResults,
 * turned into AccessPoint rows by toAccessPoint, and written as CSV by AccessPointFileWriter,
 * where createFile comes before appendAccessPoint and cleanUp. It also checks that a writer makes
 * no file once its folder is gone. The last test checks that WalsRequest returns the enum names of
 * its format and provider. FEATURES and toAccessPoint are public so the library's example run can
 * reuse them.
 */
package cat.rokubun.wals.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cat.rokubun.core.data.location.Location;
import cat.rokubun.wals.downloader.model.AccessPointGeometry;
import cat.rokubun.wals.downloader.model.AccessPointNodeType;
import cat.rokubun.wals.downloader.model.AccessPointProperties;
import cat.rokubun.wals.downloader.model.AccessPointResults;
import cat.rokubun.wals.downloader.model.Format;
import cat.rokubun.wals.downloader.model.WAPS_Provider;
import cat.rokubun.wals.downloader.model.WalsRequest;
import cat.rokubun.wals.downloader.writer.AccessPoint;
import cat.rokubun.wals.downloader.writer.AccessPointFileWriter;
import cat.rokubun.wals.uploader.file.logger.WalsPath;

import com.google.gson.Gson;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccessPointTest {
    /**
     * Two features: the first has node_type WIFI, and the second has SATELLITE, which is not an
     * AccessPointNodeType constant and so reads as null. Coordinates are longitude, latitude,
     * height, the order AccessPointGeometry expects.
     */
    public static final String FEATURES = "[{\"type\": \"Feature\","
            + " \"geometry\": {\"type\": \"Point\", \"coordinates\": [2.17, 41.3871, 12.5]},"
            + " \"properties\": {\"id\": \"1\", \"error\": 3.2, \"node_id\": \"aa:bb:cc:dd:ee:01\", \"name\": \"office\","
            + " \"last_seen\": \"1700000000\", \"position_provider\": \"WAPE\", \"hw_bias\": 1.25, \"hw_bias_error\": 0.5,"
            + " \"node_type\": \"WIFI\"}},"
            + " {\"type\": \"Feature\","
            + " \"geometry\": {\"type\": \"Point\", \"coordinates\": [-3.7038, 40.4168, 650]},"
            + " \"properties\": {\"id\": \"2\", \"error\": 10, \"node_id\": \"aa:bb:cc:dd:ee:02\", \"name\": \"lobby\","
            + " \"last_seen\": \"1700000100\", \"position_provider\": \"SURVEY\", \"hw_bias\": -2, \"hw_bias_error\": 1,"
            + " \"node_type\": \"SATELLITE\"}}]";

    @Test
    public void readsFeaturesAndWritesThemAsCsvRows() throws Exception {
        AccessPointResults[] results = new Gson().fromJson(FEATURES, AccessPointResults[].class);

        AccessPointProperties properties = results[0].getProperties();
        assertEquals("Point", results[0].getGeometry().getType());
        // The name, position_provider and last_seen keys come back through getSsid, getProvider
        // and getEpoch, so "office", "WAPE" and "1700000000" join into the expected string.
        assertEquals("office WAPE 1700000000", properties.getSsid() + " " + properties.getProvider() + " " + properties.getEpoch());
        assertEquals(AccessPointNodeType.WIFI, properties.getNodeType());
        assertNull(results[1].getProperties().getNodeType());

        AccessPointFileWriter writer = new AccessPointFileWriter(RuntimeEnvironment.getApplication());
        File csv = new File(writer.createFile());
        for (AccessPointResults result : results) {
            writer.appendAccessPoint(toAccessPoint(result));
        }
        writer.cleanUp();

        assertEquals(WalsPath.getDefaultAppFolder(), csv.getParentFile());
        // Each row is node_id, then longitude, latitude, height, error, hw_bias and hw_bias_error,
        // each with six decimals: 2.17 becomes 2.170000, 12.5 becomes 12.500000, and the integer
        // error 10 prints as 10.000000.
        assertEquals(List.of("bssid,longitude_deg,latitude_deg,altitude_m,position_error_m,bias_m,bias_error_m",
                "aa:bb:cc:dd:ee:01,2.170000,41.387100,12.500000,3.200000,1.250000,0.500000",
                "aa:bb:cc:dd:ee:02,-3.703800,40.416800,650.000000,10.000000,-2.000000,1.000000"),
                Files.readAllLines(csv.toPath()));
    }

    @Test
    public void startsNoFileWhenItsFolderIsGone() throws Exception {
        AccessPointFileWriter writer = new AccessPointFileWriter(RuntimeEnvironment.getApplication());
        // File.delete only removes an empty folder, so this also shows the folder held nothing.
        // createFile still returns a path afterwards, but no file exists at it.
        assertTrue(WalsPath.getDefaultAppFolder().delete());

        assertFalse(new File(writer.createFile()).exists());
    }

    /**
     * Reorders GeoJSON's longitude-first coordinates into Location's latitude, longitude, height
     * order, and takes the BSSID and the error and bias figures from the properties.
     */
    public static AccessPoint toAccessPoint(AccessPointResults result) {
        AccessPointGeometry g = result.getGeometry();
        AccessPointProperties p = result.getProperties();
        return new AccessPoint(new Location(g.getLatitude(), g.getLongitude(), g.getHeight()),
                p.getBssid(), p.getError(), p.getHw_bias(), p.getHw_bias_error());
    }

    @Test
    public void buildsRequestsWithTheNamesOfFormatAndProvider() {
        // The builder takes the address first; format and provider are enums, and the request's
        // getters return their names, GEOJSON and GNSSPROC.
        WalsRequest request = new WalsRequest.WalsRequestBuilder("user@mail.example")
                .format(Format.GEOJSON).provider(WAPS_Provider.GNSSPROC).build();

        assertEquals("GEOJSON", request.getFormat());
        assertEquals("GNSSPROC", request.getProvider());
    }
}
