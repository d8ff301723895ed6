/*
 * Sends one image file to a remote background-removal HTTP endpoint and returns the raw response
 * bytes through an OnLoadNetFileDataListener. removeBackgroundASync builds a multipart form and
 * takes the API key from the app's config info when one is set. It posts with OkHttp's enqueue and
 * returns at once. The listener is later called from OkHttp's callback thread: loadSuccess for a
 * successful response with a body, and loadFailed in every other case.
 */
package company.szkj.piximage.ui.kt;

import android.text.TextUtils;

import com.yljt.platform.utils.LogUtil;

import company.szkj.piximage.ApplicationLL;
import company.szkj.piximage.common.IConstant;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class KouTuApi implements IConstant {

    /**
     * Shared by every call; once a non-empty config key replaces it, later calls keep sending that
     * value even if the config stops supplying one.
     */
    private static String KT_API_KEY = "YOUR_REMOVE_BG_API_KEY";

    /**
     * 异步调用：请求在OkHttp的线程中执行，不阻塞调用线程
     */
    public static void removeBackgroundASync(File file, final OnLoadNetFileDataListener onLoadDataListener) {
        OkHttpClient client = new OkHttpClient();

        // 设置请求体：图片文件和输出尺寸

        RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("image_file", file.getName(), RequestBody
                        .create(MediaType.parse("image/*"), file))
                .addFormDataPart("size", "auto").build();

        // The config key is used only when the application instance, its config info and a
        // non-empty key are all present.
        if (ApplicationLL.instance != null &&
                ApplicationLL.instance.configInfo != null && !TextUtils.isEmpty(ApplicationLL.instance.configInfo.ktApiKey)) {
            KT_API_KEY = ApplicationLL.instance.configInfo.ktApiKey;
        }

        // Request的创建，设置请求地址，参数配置，得到一个Request对象
        Request request = new Request.Builder()
                .url(System.getProperty("piximage.service.host", "https://api.remove.bg") + "/v1.0/removebg")
                .header("X-Api-Key", KT_API_KEY)
                .post(requestBody).build();

        Call call = client.newCall(request);

        // enqueue runs the request off the calling thread, so listener code that touches views
        // must switch to the UI thread itself.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.e("IConstant", "onFailure IOException" + e.getMessage());
                if (onLoadDataListener != null) {
                    onLoadDataListener.loadFailed();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (onLoadDataListener != null) {
                            onLoadDataListener.loadSuccess(response.body().bytes());
                        }
                    } else {
                        LogUtil.e("IConstant", "onFailure NO response");
                        if (onLoadDataListener != null) {
                            onLoadDataListener.loadFailed();
                        }
                    }
                } else {
                    // Only this branch closes the response explicitly; in the success branch,
                    // bytes() reads and closes the body.
                    response.close();
                    LogUtil.e("IConstant", "onFailure NO isSuccessful");
                    if (onLoadDataListener != null) {
                        onLoadDataListener.loadFailed();
                    }
                }
            }
        });
    }


}
