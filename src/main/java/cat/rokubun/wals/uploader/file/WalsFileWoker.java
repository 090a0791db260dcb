/*
 * Background job that WorkManager runs once per period: each run asks the shared WalsLogger to
 * close and move the current file and open a fresh one, then reports success.
 */
package cat.rokubun.wals.uploader.file;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import cat.rokubun.wals.uploader.file.logger.WalsLogger;

public class WalsFileWoker extends Worker {

    private String TAG = "WALS WalsFileWoker: ";
    private Context mContext;
    private WalsLogger walsLogger;
    public WalsFileWoker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        mContext = context;
        Log.i(TAG,"WalsFileWoker");
    }

    @Override
    public void onStopped() {
        Log.i(TAG, "onStopped");
        // walsLogger is only set once doWork has run on this worker, so a stop before that has no
        // listeners to release.
        if(walsLogger != null){
            walsLogger.unregisterListeners();
        }
        super.onStopped();
    }

    @NonNull
    @Override
    public Result doWork() {
        if (isStopped()) {
            this.onStopped();
        }
        Log.i(TAG,"doWork");
        // The logger is a process-wide singleton, so its open file and listeners carry over from
        // one run to the next.
        walsLogger = WalsLogger.getInstance(mContext);
        walsLogger.rotateFiles();
        // Success is reported even if the new file could not be created.
        return Result.success();
    }


}
