/*
 * Robolectric tests of the features that call remote services: object cutout, video link parsing
 * and download, and the VIP order. Before each test a local server starts on a free port, serving
 * a temporary folder that holds two small video files. The app is pointed at that server through
 * the piximage.service.host system property, and after each test the property is cleared and the
 * server stopped. Service work finishes on other threads, so the tests poll with waitFor, draining
 * the main looper between sleeps, until the screen shows the outcome.
 */
package company.szkj.piximage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.yljt.platform.utils.BitmapReadUtils;

import company.szkj.piximage.ui.kt.PickerImageObjectActivity;
import company.szkj.piximage.ui.pay.ApaActivity;
import company.szkj.piximage.videoparse.PraseVideoActivity;
import company.szkj.usersystem.LoginUser;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import server.StandInServer;

/**
 * The jobs that talk to remote services, run against the stand-in server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServicesTest {
    @Rule
    public TemporaryFolder served = new TemporaryFolder();
    private StandInServer server;
    private String host;

    @Before
    public void startServer() throws Exception {
        // The byte contents are compared after a download to prove the file came from this folder.
        Files.write(served.newFile("ws5x7.mp4").toPath(), "weishi video".getBytes(StandardCharsets.UTF_8));
        Files.write(served.newFile("dy9k2.mp4").toPath(), "douyin video".getBytes(StandardCharsets.UTF_8));
        // Port 0 lets the system pick a free port; getPort returns the one actually bound.
        server = new StandInServer(0, served.getRoot());
        host = "http://127.0.0.1:" + server.getPort();
        // The expected video paths under host show that the app takes its service base URL from
        // this property.
        System.setProperty("piximage.service.host", host);
    }

    @After
    public void stopServer() {
        // Cleared so a later test never sees the port of a stopped server.
        System.clearProperty("piximage.service.host");
        server.stop();
    }

    @Test
    public void objectCutoutRemovesTheBackgroundThroughTheServiceAndSavesWithAColour() throws Exception {
        LoginUser user = new LoginUser();
        // The user is a VIP and has storage permissions, so the pick and the save are not refused
        // before reaching the service.
        user.isVip = true;
        ApplicationLL.instance.setLoginUser(user);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A red square on a light grey background.
        BufferedImage picture = new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 60; x++) {
            for (int y = 0; y < 40; y++) {
                // The square covers x 20–39 and y 10–29, so (2, 2) is background and (30, 20) lies
                // inside the square.
                picture.setRGB(x, y, x >= 20 && x < 40 && y >= 10 && y < 30 ? 0xC81414 : 0xF0F0F0);
            }
        }
        File picked = served.newFile("picked.png");
        ImageIO.write(picture, "png", picked);

        Activity activity = Robolectric.buildActivity(PickerImageObjectActivity.class).setup().get();
        // The picker ignores a second opening within 800 ms (of another test's pick).
        Thread.sleep(800);
        activity.findViewById(R.id.tvImagePathOpen).performClick();
        LocalMedia media = new LocalMedia();
        media.setPath(picked.getPath());
        media.setAndroidQToPath(picked.getPath());
        // The pick is delivered straight to the selector's static listener, as if the user had
        // chosen this file.
        PictureSelectionConfig.listener.onResult(Collections.singletonList(media));
        idle();

        // A VIP who has spent less than 15 is offered the VIP purchase instead.
        activity.findViewById(R.id.tvImageStartMaking).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSubmit0).performClick();
        assertEquals(ApaActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // At 15 spent the cutout runs, using up one of the VIP counts shown on screen.
        user.spentMoney = 15;
        TextView counts = activity.findViewById(R.id.tvVipNowCounts);
        int before = Integer.parseInt(counts.getText().toString());
        activity.findViewById(R.id.tvImageStartMaking).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.okView).performClick();
        waitFor(() -> activity.findViewById(R.id.segmentGroup).getVisibility() == View.VISIBLE);
        assertEquals(String.valueOf(before - 1), counts.getText().toString());
        File[] results = new File(BitmapReadUtils.getBitmapReadUtilsCachePath() + "kt_image").listFiles();
        assertEquals(1, results.length);
        BufferedImage cut = ImageIO.read(results[0]);
        // The top 8 bits are alpha, so 0 at (2, 2) means the grey background was made transparent,
        // while the square stays opaque red.
        assertEquals(0, cut.getRGB(2, 2) >>> 24);
        assertEquals(0xFFC81414, cut.getRGB(30, 20));

        // A green background, then the picture is saved to the phone's pictures.
        activity.findViewById(R.id.btnPixObjectBg).performClick();
        ViewGroup colours = ShadowDialog.getLatestDialog().findViewById(R.id.paint_layout);
        ((ViewGroup) colours.getChildAt(1)).getChildAt(0).performClick();
        assertEquals("背景颜色:绿色", ((TextView) activity.findViewById(R.id.tvObjectBgColorTip)).getText().toString());
        activity.findViewById(R.id.tvToolsSave).performClick();
        waitFor(() -> "已成功保存到手机相册!".equals(alertMessage()));
        File[] pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, pictures.length);
        Bitmap saved = BitmapFactory.decodeFile(pictures[0].getPath());
        // The transparent background is filled with the chosen green, #4CAF50, and the square
        // keeps its red.
        assertEquals(Color.parseColor("#4CAF50"), saved.getPixel(2, 2));
        assertEquals(0xFFC81414, saved.getPixel(30, 20));
    }

    @Test
    public void videoLinksAreParsedPlayedSavedAndShared() throws Exception {
        Activity activity = Robolectric.buildActivity(PraseVideoActivity.class).setup().get();
        EditText link = activity.findViewById(R.id.etVideoUrlOld);
        VideoView player = activity.findViewById(R.id.mPlayVideoView);
        View parse = activity.findViewById(R.id.tvVideoPrase);
        parse.performClick();
        // Empty input and text without a link are rejected before any request is made.
        assertEquals("视频地址不能为空！", ShadowToast.getTextOfLatestToast());
        link.setText("没有链接的文字");
        parse.performClick();
        assertEquals("视频地址解析异常,请检查地址是否正确！", ShadowToast.getTextOfLatestToast());
        // A link of neither service is left alone.
        ShadowToast.reset();
        link.setText("https://www.example.com/video/1");
        parse.performClick();
        idle();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(player).getVideoPath());
        activity.findViewById(R.id.tvToolsSave).performClick();
        assertEquals("请先解析视频地址！", ShadowToast.getTextOfLatestToast());

        // No file is served under this id, so parsing fails and reports an error.
        link.setText("https://h5.weishi.qq.com/weishi/feed/nofeed/wsfeed");
        parse.performClick();
        waitFor(() -> "解析视频失败，请稍后再试!".equals(ShadowToast.getTextOfLatestToast()));
        // The id ws5x7 is picked out of surrounding text and a query string, and the player gets
        // the served file's URL.
        link.setText("分享视频 https://h5.weishi.qq.com/weishi/feed/ws5x7/wsfeed?from=share");
        parse.performClick();
        waitFor(() -> (host + "/ws5x7.mp4").equals(shadowOf(player).getVideoPath()));

        // A Douyin link that resolves to nothing reports failure through an alert, not a toast.
        link.setText("https://v.douyin.com/unknown/");
        parse.performClick();
        waitFor(() -> "合成失败!".equals(alertMessage()));
        link.setText("复制此链接 https://v.douyin.com/dy9k2/ 打开抖音");
        parse.performClick();
        waitFor(() -> (host + "/dy9k2.mp4").equals(shadowOf(player).getVideoPath()));
        assertEquals(ShadowVideoView.START, shadowOf(player).getCurrentVideoState());

        // Sharing is refused until the video has been downloaded.
        activity.findViewById(R.id.tvToolsShare).performClick();
        assertEquals("请先下载视频后再分享！", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.tvToolsSave).performClick();
        waitFor(() -> "已成功保存到手机相册".equals(alertMessage()));
        // The downloaded file must hold the exact bytes served for dy9k2.
        String path = ((PraseVideoActivity) activity).downPath;
        assertEquals("douyin video", new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
        // Earlier starts are cleared so the next started activity is the share chooser.
        shadowOf(activity).clearNextStartedActivities();
        activity.findViewById(R.id.tvToolsShare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("video/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
    }

    @Test
    public void vipPurchaseStaysUnpaidAndSaysTheOrderFailed() throws Exception {
        LoginUser user = new LoginUser();
        ApplicationLL.instance.setLoginUser(user);
        Activity activity = Robolectric.buildActivity(ApaActivity.class).setup().get();
        activity.findViewById(R.id.btnVipPay).performClick();
        // A progress dialog shows while the order is being placed.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The order is not created, so the dialog closes with a failure toast and the user stays
        // non-VIP.
        waitFor(() -> "下单失败，请稍后再试!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(progress.isShowing());
        assertFalse(user.isVip);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Checks up to 200 times, 50 ms apart, so about 10 s; the final assertion fails the test
        // if the condition never became true.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static String alertMessage() {
        // Returns null before any alert dialog exists; String.valueOf turns the CharSequence
        // message into a String that equals can compare.
        return ShadowAlertDialog.getLatestAlertDialog() == null ? null
                : String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    private static void idle() {
        // Five passes also run work posted by the work of earlier passes.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
