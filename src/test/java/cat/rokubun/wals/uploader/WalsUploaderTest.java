package cat.rokubun.wals.uploader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.TestDriver;
import androidx.work.testing.WorkManagerTestInitHelper;

import cat.rokubun.wals.uploader.file.WalsFileManager;
import cat.rokubun.wals.uploader.file.logger.WalsPath;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import walsapi.WalsApiServer;

@RunWith(RobolectricTestRunner.class)
public class WalsUploaderTest {
    private static final byte[] LOG = "# header\r\nFix,gps,41.387100,2.170000\n\u00e9\u0000\u00ff".getBytes(StandardCharsets.ISO_8859_1);

    @Rule
    public TemporaryFolder stored = new TemporaryFolder();
    private WalsApiServer server;
    private File first;
    private File second;
    private File zip;

    @Before
    public void startServerAndWriteLogs() throws Exception {
        server = new WalsApiServer(0, stored.getRoot());
        server.start();
        System.setProperty(WalsService.URL_PROPERTY, server.getUrl());
        File wals = WalsPath.getWalsFolder("wals");
        first = Files.write(new File(wals, "wals_1.txt").toPath(), LOG).toFile();
        second = Files.write(new File(wals, "wals_2.txt").toPath(), "Wifi,0,aa:aa\n".getBytes()).toFile();
        zip = Files.write(new File(wals, "wals_1.zip").toPath(), LOG).toFile();
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty(WalsService.URL_PROPERTY);
    }

    @Test
    public void uploadsEachTextFileAndDeletesItAfterTheReply() throws Exception {
        new WalsUploader().uploadFiles();

        awaitMainLooper(() -> !first.exists() && !second.exists());
        assertStored();
    }

    @Test
    public void keepsTheFileWhenTheServerAnswersAnError() throws Exception {
        System.setProperty(WalsService.URL_PROPERTY, server.getUrl() + "elsewhere/");
        new WalsUploader().uploadFile(first);

        awaitMainLooper(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.equals("onResponse code: 404")));
        assertTrue(first.exists());
    }

    @Test
    public void uploadsOnScheduleWithANetworkUntilStopped() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WorkManagerTestInitHelper.initializeTestWorkManager(app);
        WalsUploadManager manager = new WalsUploadManager(app);
        manager.startWalsUploading();
        UUID id = WorkManager.getInstance(app).getWorkInfosByTag("WALS_UPLOAD_WORK").get().get(0).getId();
        assertTrue(first.exists());

        TestDriver driver = WorkManagerTestInitHelper.getTestDriver(app);
        driver.setPeriodDelayMet(id);
        driver.setAllConstraintsMet(id);
        awaitMainLooper(() -> !first.exists() && !second.exists());
        assertStored();

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        new WalsFileManager(app).startWalsFiles();
        manager.stopWalsUploader();
        assertEquals(WorkInfo.State.CANCELLED, WorkManager.getInstance(app).getWorkInfoById(id).get().getState());
        assertEquals(WorkInfo.State.ENQUEUED,
                WorkManager.getInstance(app).getWorkInfosByTag("WALS_FILE_WORK").get().get(0).getState());
    }

    private void assertStored() throws Exception {
        File folder = new File(stored.getRoot(), "user@mail.example");
        assertArrayEquals(LOG, Files.readAllBytes(new File(folder, "wals_1.txt").toPath()));
        assertEquals("Wifi,0,aa:aa\n", Files.readString(new File(folder, "wals_2.txt").toPath()));
        assertEquals(2, folder.list().length);
        assertTrue(zip.exists());
    }

    /** Retrofit hands its replies to the main looper: run it until the condition holds. */
    public static void awaitMainLooper(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
