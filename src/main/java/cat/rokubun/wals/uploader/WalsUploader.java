package cat.rokubun.wals.uploader;

import android.util.Log;
import android.webkit.MimeTypeMap;

import cat.rokubun.wals.uploader.file.logger.WalsPath;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import java.io.File;
import java.io.FilenameFilter;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Knows how to upload the files to the WALS platform
 * Retrofit is used to define an API with a service to operate to WALS.
 */
public class WalsUploader {
    private String TAG = "WALS :WalsUploader: ";
    private File wifiFileLogger;
    private WalsService walsService;
    private String WALS_FILE = "wals";
    {
        // Builds the Retrofit service once per WalsUploader instance.
        walsService =  initService().create(WalsService.class);
    }

    /**
     * Uploads a file to the WALS platform using the simple API
     * @param wifiFileLogger file to upload to logger
     */
    public void uploadFile(File wifiFileLogger) {
        // Overwritten on every call; the callback below does not read this field.
        this.wifiFileLogger = wifiFileLogger;
        Log.i(TAG, "uploadFile started");

        RequestBody requestFile = RequestBody.create(MediaType.parse(getMimeType(wifiFileLogger.getAbsolutePath())), wifiFileLogger);

        // "logger_file" is the form field the endpoint receives, and the local file name is sent
        // as its filename.
        MultipartBody.Part body = MultipartBody.Part.createFormData("logger_file", wifiFileLogger.getName(), requestFile);

        Call<WalsResult> call = walsService.uploadWalsFile(body,"user@mail.example");

        Log.d(TAG, "HEADER code: " + body.headers().toString()+ ", path: " + wifiFileLogger.getAbsolutePath()+ ", exists: " + wifiFileLogger.exists());
        // enqueue returns at once. On Android, Retrofit runs these callbacks on the main thread.
        call.enqueue(new Callback<WalsResult>() {
            @Override
            public void onResponse(Call<WalsResult> call, Response<WalsResult> response) {
                Log.d(TAG, "onResponse code: " + response.code());
                // The local file is deleted only after a 2xx reply. Failures and other codes leave
                // it for the next run.
                if (response.isSuccessful()) {
                    WalsResult walsResult = response.body();
                    walsResult.getIds();
                    // This is the method parameter, not the field, so each callback deletes the
                    // file it uploaded, even if uploadFile was called again before the reply.
                    boolean isDeleted = wifiFileLogger.delete();
                    Log.i(TAG, "isDeleted: " + isDeleted);

                } else {
                    System.out.println(response.errorBody());
                }
            }

            @Override
            public void onFailure(Call<WalsResult> call, Throwable t) {
                Log.e(TAG, "onFailureFAILED " + t.getCause());

            }
        });
    }

    /**
     * The base URL is WalsService.URL unless the system property WalsService.URL_PROPERTY names
     * another, ending with '/'.
     * BASIC logging writes the request line and response code, without bodies.
     */
    private Retrofit initService() {
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        httpClientBuilder.addInterceptor(loggingInterceptor);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty(WalsService.URL_PROPERTY, WalsService.URL))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClientBuilder.build())
                .build();
        return retrofit;
    }

    /**
     * Obtains the MIME type of a file based in the extension
     * .txt -> text/plain
     * @param path to the file
     * @return MIME type of the file
     */
    public static String getMimeType(String path){
        String type = null;
        // The type comes from the extension alone, e.g. a path ending in .txt gives text/plain. An
        // unknown extension yields null.
        String extension = MimeTypeMap.getFileExtensionFromUrl(path);
        if(extension != null){
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * Same file selection as WalsUploadWorker, for uploading on demand outside the schedule.
     */
    public void uploadFiles() {

        File baseDirectory = WalsPath.getWalsFolder(WALS_FILE);

        if (baseDirectory.exists()) {
            FilenameFilter filter = (directory, name) -> name.endsWith(".txt");
            File[] files = baseDirectory.listFiles(filter);
            for(File f : files){
                uploadFile(f);
            }
        }
    }

}
