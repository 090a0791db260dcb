package cat.rokubun.wals.uploader;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

/** Defines the main functions to start and stop uploading files to WALS
 *
 */
public class WalsUploadManager {

    private static final String TAG = "WALS WalsUploadManager";
    private String WALS_WORK_NAME = "wals_upload_work";
    private String TAG_WORK_NAME = "WALS_UPLOAD_WORK";
    private PeriodicWorkRequest periodUpload;
    private WorkManager workManager;

    private LiveData<List<WorkInfo>> mSavedWorkInfo;
    private Constraints mConstraints;
    private Context mContext;

    /**
     * Work is tracked by TAG_WORK_NAME and by the unique name WALS_WORK_NAME, and both must match
     * what startWalsUploading uses. Uploads run only on a connected network.
     */
    public WalsUploadManager(Context context){
        mContext = context;
        workManager = WorkManager.getInstance(mContext);
        mSavedWorkInfo = workManager.getWorkInfosByTagLiveData(TAG_WORK_NAME);
        mConstraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
    }

    /**
     * Start a time based work manager to upload the files in the wals folders
     */
    public void startWalsUploading() {
        Log.i(TAG, "startUniqueUploadWals");
        // A 15-minute period is the shortest WorkManager allows for periodic work.
        periodUpload= new PeriodicWorkRequest.Builder(WalsUploadWorker.class, 15, TimeUnit.MINUTES,1,TimeUnit.MINUTES)
                .addTag(TAG_WORK_NAME)
                .setConstraints(mConstraints)
                .build();
        // REPLACE cancels any periodic work already under this name, so calling start twice still
        // leaves one schedule.
        workManager.enqueueUniquePeriodicWork(WALS_WORK_NAME, ExistingPeriodicWorkPolicy.REPLACE, periodUpload);
        getStatus();
    }

    /**
     * Stop an ongoing WorkManager for the upload of log files to WALS
     */
    public void stopWalsUploader() {
        // Cancels by id, by unique name and by tag, so only the uploads stop.
        Log.i(TAG, "stopUniqueUploadeWals");
        getStatus();
        if(periodUpload!=null){
            workManager.cancelWorkById(periodUpload.getId());
        }
        workManager.cancelUniqueWork(WALS_WORK_NAME);
        workManager.cancelAllWorkByTag(TAG_WORK_NAME);
        getStatus();
    }

    /**
     * Blocks the calling thread until WorkManager answers, and only logs the states.
     */
    private void getStatus(){
        try {
            List<WorkInfo> works = workManager.getWorkInfosForUniqueWork(WALS_WORK_NAME).get();
            for(WorkInfo w : works){
                Log.i(TAG, w.getId() + ", state:" + w.getState().name() );
            }
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
