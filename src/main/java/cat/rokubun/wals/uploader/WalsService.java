/*
 * Retrofit description of the upload endpoint. Each method sends a multipart POST with one file
 * part to logger_files, resolved against the base URL. Gson converts the reply to WalsResult. One
 * overload also adds an email query parameter.
 */
package cat.rokubun.wals.uploader;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface WalsService {
    String URL = "https://api.uploads.example/v1/";
    /**
     * Name of a system property that, when set, replaces URL as the base URL.
     */
    String URL_PROPERTY = "wals.url";
    @Multipart
    @POST("logger_files")
    Call<WalsResult> uploadWalsFile(@Part MultipartBody.Part file,@Query("email") String email);
    @Multipart
    @POST("logger_files")
    Call<WalsResult> uploadWalsFile(@Part MultipartBody.Part file);
}
