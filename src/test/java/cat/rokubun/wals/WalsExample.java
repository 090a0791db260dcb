package cat.rokubun.wals;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import androidx.work.WorkManager;
import androidx.work.testing.TestDriver;
import androidx.work.testing.WorkManagerTestInitHelper;

import cat.rokubun.wals.downloader.AccessPointTest;
import cat.rokubun.wals.downloader.model.AccessPointResults;
import cat.rokubun.wals.downloader.writer.AccessPointFileWriter;
import cat.rokubun.wals.uploader.WalsService;
import cat.rokubun.wals.uploader.WalsUploadManager;
import cat.rokubun.wals.uploader.file.WalsFileManager;
import cat.rokubun.wals.uploader.file.logger.WalsLogger;
import cat.rokubun.wals.uploader.file.logger.WalsPath;
import cat.rokubun.wals.uploader.file.logger.WalsLoggerTest;
import cat.rokubun.wals.uploader.WalsUploaderTest;

import com.google.gson.Gson;

import java.io.File;
import java.nio.file.Files;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import walsapi.WalsApiServer;

/**
 * The library's example: it plays the host app's part under Robolectric.
 * Run it with: mvn -B test -Dtest=WalsExample
 */
@RunWith(RobolectricTestRunner.class)
public class WalsExample {

    @Test
    public void run() throws Exception {
        // What the host app does: WorkManager, the location permission, the upload API's address.
        Application app = RuntimeEnvironment.getApplication();
        WorkManagerTestInitHelper.initializeTestWorkManager(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        File stored = Files.createTempDirectory("wals-api").toFile();
        WalsApiServer server = new WalsApiServer(0, stored);
        server.start();
        System.setProperty(WalsService.URL_PROPERTY, server.getUrl());

        // The library: log rotation every 15 minutes, uploads every 15 minutes on a network.
        new WalsFileManager(app).startWalsFiles();
        new WalsUploadManager(app).startWalsUploading();

        // The device: two location fixes and one WiFi scan of two access points.
        WalsLoggerTest.feed(app, 41.387100, 2.170000, "aa:bb:cc:dd:ee:01", "aa:bb:cc:dd:ee:02");
        WalsLoggerTest.feed(app, 41.387200, 2.170100);
        File log = WalsLogger.getInstance(app).getFile();

        // A period passes: the log moves to the wals folder and is zipped, then uploaded.
        Thread.sleep(1000);
        TestDriver driver = WorkManagerTestInitHelper.getTestDriver(app);
        driver.setPeriodDelayMet(workId(app, "WALS_FILE_WORK"));
        File moved = new File(WalsPath.getWalsFolder("wals"), log.getName());
        System.out.println("== log file " + moved);
        Files.readAllLines(moved.toPath()).forEach(System.out::println);
        System.out.println("== zip " + moved.getName().replace(".txt", ".zip"));
        UUID upload = workId(app, "WALS_UPLOAD_WORK");
        driver.setPeriodDelayMet(upload);
        driver.setAllConstraintsMet(upload);
        WalsUploaderTest.awaitMainLooper(() -> !moved.exists());
        for (File user : stored.listFiles()) {
            for (File file : user.listFiles()) {
                System.out.println("== stand-in stored " + user.getName() + "/" + file.getName() + " (" + file.length() + " bytes)");
            }
        }
        server.stop();

        // Access points from the service's GeoJSON features, written as CSV.
        AccessPointFileWriter writer = new AccessPointFileWriter(app);
        String csv = writer.createFile();
        for (AccessPointResults result : new Gson().fromJson(AccessPointTest.FEATURES, AccessPointResults[].class)) {
            writer.appendAccessPoint(AccessPointTest.toAccessPoint(result));
        }
        writer.cleanUp();
        System.out.println("== access points " + csv);
        Files.readAllLines(new File(csv).toPath()).forEach(System.out::println);
    }

    private static UUID workId(Application app, String tag) throws Exception {
        return WorkManager.getInstance(app).getWorkInfosByTag(tag).get().get(0).getId();
    }
}
