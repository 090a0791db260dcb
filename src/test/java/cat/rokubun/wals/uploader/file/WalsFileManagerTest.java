/*
 * Checks one rotation by WalsFileManager's periodic work. startWalsFiles opens a log in the temp
 * folder. When the test driver marks the period as met, the log moves to the wals folder, a zip of
 * it is written beside it, and a fresh log opens. Stopping the file work cancels only that work
 * and leaves the upload work enqueued.
 */
package cat.rokubun.wals.uploader.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import cat.rokubun.wals.uploader.WalsUploadManager;
import cat.rokubun.wals.uploader.file.logger.WalsLogger;
import cat.rokubun.wals.uploader.file.logger.WalsPath;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static cat.rokubun.wals.uploader.file.logger.WalsLoggerTest.feed;

@RunWith(RobolectricTestRunner.class)
public class WalsFileManagerTest {

    @Test
    public void rotatesTheLogFileEachPeriodUntilStopped() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Logging needs the fine location permission, and WorkManager must be in test mode before
        // the manager enqueues its work.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        WorkManagerTestInitHelper.initializeTestWorkManager(app);
        WalsFileManager manager = new WalsFileManager(app);

        manager.startWalsFiles();
        File first = WalsLogger.getInstance(app).getFile();
        assertEquals(WalsPath.getWalsFolder("temp"), first.getParentFile());
        feed(app, 41.387100, 2.170000, "aa:aa:aa:aa:aa:01");
        List<String> firstLines = Files.readAllLines(first.toPath());

        WorkInfo work = WorkManager.getInstance(app).getWorkInfosByTag("WALS_FILE_WORK").get().get(0);
        Thread.sleep(1000); // file names are unique to the second
        WorkManagerTestInitHelper.getTestDriver(app).setPeriodDelayMet(work.getId());

        File moved = new File(WalsPath.getWalsFolder("wals"), first.getName());
        assertFalse(first.exists());
        assertEquals(firstLines, Files.readAllLines(moved.toPath()));
        // The zip is named like the moved log, with .zip in place of .txt. It holds one entry
        // under the log's name, whose content must equal the moved file's.
        try (ZipFile zip = new ZipFile(new File(moved.getParent(), first.getName().replace(".txt", ".zip")))) {
            assertEquals(Files.readString(moved.toPath()),
                    new String(zip.getInputStream(zip.getEntry(first.getName())).readAllBytes()));
        }
        File second = WalsLogger.getInstance(app).getFile();
        assertTrue(second.exists());
        feed(app, 41.400000, 2.180000, "aa:aa:aa:aa:aa:02");
        List<String> secondLines = Files.readAllLines(second.toPath());
        // The new log opens with the same header line that FileHeader builds from the package name
        // and version.
        assertTrue(secondLines.get(0).startsWith("# App: cat.rokubun.wals 1.0"));
        // Exactly one line of the second feed's fix reaches the new file, so the listeners keep
        // writing after the rotation.
        assertEquals(1, secondLines.stream().filter(l -> l.startsWith("Fix,gps,41.400000,2.180000")).count());

        // The upload work is enqueued first, so the checks below show that stopWalsFiles cancels
        // only the work under its own tag.
        new WalsUploadManager(app).startWalsUploading();
        manager.stopWalsFiles();
        assertEquals(WorkInfo.State.CANCELLED, WorkManager.getInstance(app).getWorkInfoById(work.getId()).get().getState());
        assertEquals(WorkInfo.State.ENQUEUED,
                WorkManager.getInstance(app).getWorkInfosByTag("WALS_UPLOAD_WORK").get().get(0).getState());
    }
}
