/*
 * Runs asynchronous OkHttp GET and POST requests and delivers the outcome through
 * OKHttpGetListener. Both methods enqueue the shared myCallback, which runs off the UI thread and
 * turns each result into a Message. MyHandler then dispatches that message: what 0 goes to error
 * and what 1 goes to success, on the Looper of the thread that created the instance. The listener
 * has to be set before a message is handled. paramsConvertUrl builds an encoded query string for
 * GET URLs.
 */
package company.szkj.piximage.wxapi;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.yljt.platform.photopicker.utils.LogUtils;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OKHttpUtils {
    /**
     * Media type that callers use for JSON request bodies.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final String TAG = "OKHttpUtils";

    private OKHttpGetListener onOKHttpGetListener;

    public void get(String url) {
        // Each GET builds a new client with OkHttp's default timeouts.
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .build();
        Call call = client.newCall(request);
        LogUtils.e(TAG, "get() returned: " + call + "------------");
        call.enqueue(myCallback);
    }

    okhttp3.Callback myCallback = new okhttp3.Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            Message message = myHandler.obtainMessage();
            message.obj = "请求失败";
            message.what = 0;
            myHandler.sendMessage(message);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            Message message = myHandler.obtainMessage();
            // The body is read once, as a string, only on a successful status. Any other status
            // yields "请求失败" with what 0, and the response is closed after reading.
            message.obj = response.isSuccessful() ? response.body().string() : "请求失败";
            message.what = response.isSuccessful() ? 1 : 0;
            response.close();
            myHandler.sendMessage(message);
        }
    };

    public void post(String url, RequestBody requestBody) {
        LogUtils.e(TAG,"requestBody: " + requestBody.toString());
        // POST uses its own client: 10 seconds for connect and write, 20 seconds for read.
        OkHttpClient client = new OkHttpClient.Builder()
                .writeTimeout(10, TimeUnit.SECONDS)//设置写的超时时间
                .connectTimeout(10, TimeUnit.SECONDS)//设置连接超时时间
                .readTimeout(20, TimeUnit.SECONDS)//设置读取超时时间
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        Call call = client.newCall(request);
        call.enqueue(myCallback);
    }

    public void setOnOKHttpGetListener(OKHttpGetListener onGetResultListener) {
        onOKHttpGetListener = onGetResultListener;
    }

    /**
     * Created with the no-argument Handler constructor at field initialisation, so it binds to the
     * Looper of the constructing thread.
     */
    private MyHandler myHandler = new MyHandler();

    class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            LogUtils.d(TAG,"handleMessage() returned: " + msg);
            switch (what) {
                case 0:
                    // what 0 carries the failure text from onFailure or from a non-successful
                    // status.
                    String description = (String) msg.obj;
                    onOKHttpGetListener.error(description);
                    break;
                case 1:
                    String json = (String) msg.obj;
                    onOKHttpGetListener.success(json);
                    break;
            }
        }
    }

    public interface OKHttpGetListener {
        void error(String description);
        void success(String json);
    }

    /**
     * Each key and value is URI-encoded and joined with "&", and the trailing separator is cut
     * off. {a=1, b=x y} gives "?a=1&b=x%20y" in map iteration order; an empty map leaves "?", and
     * the cut turns that into "".
     */
    public static String paramsConvertUrl(Map<String, String> params) {
        StringBuilder stringBuilder = new StringBuilder("?");
        Set<Map.Entry<String, String>> entrySet = params.entrySet();
        for (Map.Entry<String, String> entry : entrySet) {
            stringBuilder.append(Uri.encode(entry.getKey())).append("=").append(Uri.encode(entry.getValue())).append("&");
        }
        String url = stringBuilder.toString();
        return url.substring(0, url.length() - 1);
    }
}
