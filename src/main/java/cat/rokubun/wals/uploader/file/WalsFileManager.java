/*
 * Schedules and cancels a background job that runs WalsFileWoker every 15 minutes through
 * WorkManager, identified both by a unique work name and by a tag. startWalsFiles builds the
 * periodic request and enqueues it under the unique name, so a second start replaces the earlier
 * schedule instead of adding one. stopWalsFiles cancels by request id, by unique name and by tag.
 * getStatus blocks until WorkManager reports the work under the unique name and logs each item's
 * state; start and stop both call it before and after acting.
 */
package cat.rokubun.wals.uploader.file;

import android.content.Context;
import android.util.Log;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

public class WalsFileManager {
    //Tags
    private static final String TAG = " WALS WalsFileManager";
    //Workmanager
    private WorkManager workManager;

    //Variables
    private String WALS_WORK_NAME = "wals_file_work";
    private String TAG_WORK_NAME = "WALS_FILE_WORK";

    //Contexts
    private Context mContext;

    //Workers
   private PeriodicWorkRequest periodFile;

    public WalsFileManager(Context context) {

        //Contexts
        this.mContext = context;

        // One WorkManager per process is returned for the context, so every manager instance
        // schedules into the same queue.
        workManager = WorkManager.getInstance(mContext);
    }

    public void startWalsFiles() {
        Log.i(TAG, "startUniqueFileWals");
        //Get status
        getStatus();

        // Fifteen minutes is the shortest interval WorkManager accepts for periodic work.
        periodFile = new PeriodicWorkRequest.Builder(WalsFileWoker.class, 15L, TimeUnit.MINUTES).addTag(TAG_WORK_NAME).build();

        //Enqueue workers
        workManager.enqueueUniquePeriodicWork(WALS_WORK_NAME, ExistingPeriodicWorkPolicy.REPLACE, periodFile);

        //Get status
        getStatus();

    }

    public void stopWalsFiles(){
        Log.i(TAG, "stopUniqueFileWals");
        //Get status
        getStatus();

        //Cancel periodic work requests
        if(periodFile!= null){
            // periodFile is only set after startWalsFiles ran on this instance, so the name and
            // tag cancels below are what reach work enqueued by another instance.
            workManager.cancelWorkById(periodFile.getId());
        }
        workManager.cancelUniqueWork(WALS_WORK_NAME);
        workManager.cancelAllWorkByTag(TAG_WORK_NAME);
        //Get status
        getStatus();
    }

    public void getStatus(){
        try {
            // get() blocks the calling thread until the query finishes; on failure the stack trace
            // is printed and nothing is logged.
            List<WorkInfo>  works= workManager.getWorkInfosForUniqueWork(WALS_WORK_NAME).get();
            for (WorkInfo workInfo : works) {
                String status = workInfo.getState().name();
                Log.i(TAG, workInfo.getId() + ", state:" + status);

            }
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
