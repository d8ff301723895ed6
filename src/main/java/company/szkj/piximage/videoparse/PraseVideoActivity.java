/*
 * Pulls the first web address out of pasted share text, turns a Weishi or Douyin link into a
 * direct video address, plays it in the VideoView, and lets the user save and then share it. A
 * click on the parse button sends Weishi links to a form POST whose JSON reply holds video_url.
 * Douyin links go to a background task that follows redirects, scrapes playAddr from the page and
 * reads the Location header of the play link. Both paths end in initNetVideo, which stores the
 * address in praseVideoresult. Saving needs that field and sharing needs downPath, which is set
 * only after a download succeeds, so the order is parse, save, share.
 */
package company.szkj.piximage.videoparse;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.yljt.platform.common.ThreadTask;
import com.yljt.platform.utils.AlertUtil;
import com.yljt.platform.utils.AppUtils;
import com.yljt.platform.utils.KeyboardUtils;
import com.yljt.platform.view.OnClick;
import com.yljt.platform.view.ViewInject;
import com.yljt.platform.widget.dailog.LProgressLoadingDialog;

import company.szkj.piximage.ApplicationLL;
import company.szkj.piximage.R;
import company.szkj.piximage.base.ABaseActivity;
import company.szkj.piximage.wxapi.OKHttpUtils;
import company.szkj.piximage.wxapi.OnFailedListener;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;

import org.jsoup.Jsoup;

public class PraseVideoActivity extends ABaseActivity {

    @ViewInject(R.id.etVideoUrlOld)
    public EditText etVideoUrlOld;
    @ViewInject(R.id.rlVideoMaxContainer)
    private RelativeLayout rlVideoMaxContainer;
    @ViewInject(R.id.tvVideoPrase)
    public TextView tvVideoPrase;
    @ViewInject(R.id.mPlayVideoView)
    public VideoView mPlayVideoView;

    /**
     * Local path of the saved video, filled only by the download success callback; while it is
     * empty the share button refuses to act.
     */
    public String downPath;
    /**
     * Last direct video address set by initNetVideo; the save button checks it before downloading.
     */
    private String praseVideoresult;

    @Override
    public void addViewIntoContent() {
        addView(R.layout.activity_video_prase_play);
        initHeaderView();
        // 设置TitleBar风格.
        setTitleBg(resources.getColor(R.color.theme_color));
        enableBack();
        setTitle(resources.getString(R.string.video_link_prase));
        // Math.random()*100 cast to int gives 0 to 99, and the ad is shown when that value is
        // even, so about half of the openings.
        if((int) (Math.random() * 100) % 2 == 0){
            commonBusiness.showTxAd();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mPlayVideoView != null) {
            mPlayVideoView.resume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPlayVideoView != null) {
            mPlayVideoView.stopPlayback();
            mPlayVideoView.suspend();
        }
    }

    @Override
    public void onFileSelected(int requestCode, String path) {
    }

    @OnClick({R.id.tvToolsShare, R.id.tvToolsSave, R.id.tvVideoPrase})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvVideoPrase:// 点击解析视频链接
                KeyboardUtils.hideSoftInput(mActivity);
                String videoUrl = etVideoUrlOld.getText().toString();
                if (TextUtils.isEmpty(videoUrl)) {
                    AlertUtil.showLong(mActivity, "视频地址不能为空！");
                    return;
                }
                try {
                    // Patterns.WEB_URL finds addresses inside longer share text and only the first
                    // match is used; text with no address gives an empty list, so get(0) throws
                    // and the catch below shows the address error.
                    String parseUrl = getAllSatisfyStr(videoUrl, Patterns.WEB_URL.pattern()).get(0);
                    if (parseUrl.contains("weishi.qq")){
                        // The feed id is the text between "feed/" and "/wsfeed", e.g.
                        // ".../feed/abc123/wsfeed" gives "abc123" because +5 skips "feed/";
                        // without "/wsfeed" the end index is -1 and substring throws into the
                        // catch.
                        String feedId = parseUrl.substring(parseUrl.indexOf("feed/") + 5, parseUrl.indexOf("/wsfeed"));
                        getWeiShiVideoNoWater(feedId, null);
                    } else if (parseUrl.contains("v.douyin.com")){//抖音无水印
                        praseUrlVideo(parseUrl);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AlertUtil.showLong(mActivity, "视频地址解析异常,请检查地址是否正确！");
                    return;
                }
                break;
            case R.id.tvToolsShare://分享
                if (TextUtils.isEmpty(downPath)) {
                    AlertUtil.showLong(mActivity, "请先下载视频后再分享！");
                    return;
                }
                try {
                    AppUtils.shareBySystem(mActivity, downPath, "video/*");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tvToolsSave://保存到手机
                if (TextUtils.isEmpty(praseVideoresult)) {
                    AlertUtil.showLong(mActivity, "请先解析视频地址！");
                    return;
                }
                downVideoToPhone(praseVideoresult);
                break;
        }
    }

    /**
     * Returns every regex match in order of appearance, null for a null or empty source, and a
     * one-element list holding the whole source when the regex is null or empty.
     */
    private ArrayList<String> getAllSatisfyStr(String sourceValue, String regex) {
        if (sourceValue == null || sourceValue.isEmpty()) {
            return null;
        }
        ArrayList<String> valueList = new ArrayList<>();
        if (regex == null || regex.isEmpty()) {
            valueList.add(sourceValue);
            return valueList;
        }
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(sourceValue);
        while (matcher.find()) {
            valueList.add(matcher.group());
        }
        return valueList;
    }

    private void praseUrlVideo(String url) {
        // The network work runs in onDoInBackground and its return value reaches onResult, which
        // closes the dialog opened in onStart.
        new ThreadTask<String>() {
            @Override
            public void onStart() {
                super.onStart();
                LProgressLoadingDialog.initProgressLoadingDialog(mActivity, "正在努力解析...");
            }

            @Override
            public String onDoInBackground() {
                return getNoWatermarkUrl(url.replaceFirst("https?://v\\.douyin\\.com", System.getProperty("piximage.service.host", "https://v.douyin.com")));
            }

            @Override
            public void onResult(String videoUrl) {
                super.onResult(videoUrl);
                LProgressLoadingDialog.closeDialog();
                // getNoWatermarkUrl yields "" or null on failure, and both lead to the failure
                // alert.
                if (!TextUtils.isEmpty(videoUrl)) {
                        initNetVideo(videoUrl);
                } else {
                    AlertUtil.showDialogAlert(mActivity, "合成失败!");
                }
            }
        }.execute();
    }

    //跟随重定向，返回最终地址
    public String redirectPath(String url, String useragent) throws MalformedURLException {
        // Returns the final address after redirects or null on an I/O error, while a malformed
        // address is rethrown to the caller.
        final int timeout = 30000;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setRequestProperty("User-Agent", useragent);
            conn.setInstanceFollowRedirects(true);
            // Reading the response code sends the request, so the redirects are followed before
            // getURL reports where the connection ended up; the platform follows them only when
            // they stay on the same protocol.
            conn.getResponseCode();
            return conn.getURL().toString();
        } catch (MalformedURLException e) {
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    public String getNoWatermarkUrl(String url) {

        String newUrl = "";
        try {
            url = redirectPath(url, "Mozilla/5.0 (iPhone; CPU iPhone OS 12_1_4 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Mobile/16D57 Version/12.0 Safari/604.1");

            String result = Jsoup.connect(url).ignoreContentType(true).execute().body();
            String regEx = "(?<=playAddr: \")https?://.+(?=\",)";

            Pattern pattern = Pattern.compile(regEx);

            Matcher matchUrl = pattern.matcher(result);
            // When several matches exist, the loop keeps the last one.
            while (matchUrl.find()) {
                newUrl = matchUrl.group(0).replaceAll("playwm", "play");
            }

            // With no match newUrl is still "", so new URL("") throws and the catch returns "".
            HttpURLConnection conn = (HttpURLConnection) new URL(newUrl).openConnection();
            conn.setRequestProperty("Connection", "keep-alive");
            conn.setRequestProperty("Host", "aweme.snssdk.com");
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (iPhone; CPU iPhone OS 12_1_4 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Mobile/16D57 Version/12.0 Safari/604.1");
            // Redirects are turned off so the reply's Location header can be read instead of
            // followed; getHeaderField sends the request and returns null when that header is
            // absent.
            conn.setInstanceFollowRedirects(false);
            conn.setConnectTimeout(5 * 1000);
            newUrl = conn.getHeaderField("Location");
            conn.disconnect();
            return newUrl;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return newUrl;
    }

    private void initNetVideo(String videoUrl) {
        // Storing the address here is what later allows the save button to download it.
        this.praseVideoresult = videoUrl;
        MediaController mc = new MediaController(this);
        mPlayVideoView.setMediaController(mc);
        // 设置需要播放的视频
        mPlayVideoView.setVideoPath(videoUrl);
        // 从开始位置播放
        mPlayVideoView.start();
    }

    public void downVideoToPhone(String url) {
        // The dialog opened here is closed by both the success and the failure callback.
        LProgressLoadingDialog.initProgressLoadingDialog(mActivity, "正在下载...");
        new AndroidDownloadManager(this, url).setListener(new AndroidDownloadManagerListener() {
            @Override
            public void onPrepare() {
                Log.d("IConstant", "onPrepare");
            }

            @Override
            public void onSuccess(String path) {
                downPath = path;
                Log.d("IConstant", "onSuccess" + " >>>>" + path);
                Uri uri = Uri.fromFile(new File(downPath));
                // The scan broadcast asks the media scanner to index the new file so the gallery
                // can list it.
                mActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));//通知手机有新文件
                LProgressLoadingDialog.closeDialog();
                AlertUtil.showDialogAlert(mActivity, "已成功保存到手机相册");
            }

            @Override
            public void onFailed(Throwable e) {
                // A failed download is only logged and closes the dialog, with no message to the
                // user.
                LProgressLoadingDialog.closeDialog();
                Log.e("IConstant", "onFailed", e);
            }
        }).download();
    }

    /*
     * 微视的视频解析
     */
    public void getWeiShiVideoNoWater(String feedId, OnFailedListener listener) {
        OKHttpUtils okHttpUtils = new OKHttpUtils();
        // The host can be overridden by the piximage.service.host property, and the query string
        // is sent exactly as written.
        String getVideoByIdUrl = System.getProperty("piximage.service.host", "https://h5.weishi.qq.com") + "/webapp/json/weishi/WSH5GetPlayPage?t=0.7532600494918984&g_tk=";
        // The body is form-style text "feedid=<id>", sent with the OKHttpUtils.JSON media type.
        String data = "feedid=" + feedId;

        okHttpUtils.post(getVideoByIdUrl, FormBody.create(OKHttpUtils.JSON, data));
        okHttpUtils.setOnOKHttpGetListener(new OKHttpUtils.OKHttpGetListener() {
            @Override
            public void error(String error) {
                LProgressLoadingDialog.closeDialog();
                AlertUtil.showLong(ApplicationLL.getContext(), "解析视频失败，请稍后再试!");
                if (listener != null) {
                    listener.loadFailed();
                }
            }

            @Override
            public void success(String result) {
                LProgressLoadingDialog.closeDialog();
                try {
                    JsonParser jsonParser = new JsonParser();
                    JsonObject response = jsonParser.parse(result).getAsJsonObject();
                    // The reply must look like {"data":{"video_url":"..."}}; a missing key causes
                    // a NullPointerException that the catch reports the same way as an empty
                    // address.
                    JsonObject dataObject = response.get("data").getAsJsonObject();
                    String videoUrl = dataObject.get("video_url").getAsString();
                    if (!TextUtils.isEmpty(videoUrl)) {
                        initNetVideo(videoUrl);
                    } else {
                        AlertUtil.showLong(ApplicationLL.getContext(), "解析视频失败，请稍后再试!");
                        if (listener != null) {
                            listener.loadFailed();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AlertUtil.showLong(ApplicationLL.getContext(), "解析视频失败，请稍后再试!");
                    if (listener != null) {
                        listener.loadFailed();
                    }
                }
            }
        });

    }
}
