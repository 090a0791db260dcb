/*
 * Runs as a WorkManager job that uploads each .txt file found in the wals folder, passing each
 * file to WalsUploader. It returns success without waiting for any upload to finish.
 */
package cat.rokubun.wals.uploader;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import cat.rokubun.wals.uploader.file.logger.WalsPath;

import java.io.File;
import java.io.FilenameFilter;

/**
 * The worker to upload files in a defined time interval.
 * it uses the Uploader to access the WALS API.
 */
public class WalsUploadWorker extends Worker {
    private String TAG = "WALS WalsUploadWorker: ";
    private WalsUploader walsUpload;
    private String WALS_FILE = "wals";
    {
        // Each worker instance builds its own WalsUploader, and so its own Retrofit client.
        walsUpload = new WalsUploader();
    }
    public WalsUploadWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        if(isStopped()){
            onStopped();
        }
        Log.i(TAG, "doWork");
        Log.i(TAG, "tags: " + getTags().toString() + " , "+  getId().toString());

        File baseDirectory = WalsPath.getWalsFolder(WALS_FILE);
        // When the folder does not exist, nothing is uploaded and the job still reports success.
        if (baseDirectory.exists()) {
            FilenameFilter filter = (directory, name) -> name.endsWith(".txt");
            File[] files = baseDirectory.listFiles(filter);
            for(File f : files){
                // uploadFile only enqueues the request. The file is deleted later, in the response
                // callback, and only after a successful response, so failed uploads stay in place
                // for the next run.
                walsUpload.uploadFile(f);
            }
        }
        return Result.success();
    }

    @Override
    public void onStopped(){
        Log.i(TAG, "onStopped");
        super.onStopped();
    }
}
