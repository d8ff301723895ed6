/*
 * Screen for VIP background removal: the user picks an image, spends one of a monthly allowance
 * sending it to the remote service, previews original and result, picks a background colour and
 * saves to the gallery. Three fields carry state between steps: selectImagePath from the picker,
 * toKtImagePath written once the returned bytes are stored, and currentBgColor from the colour
 * dialog. Starting runs onClick, the confirm dialog, imageRemoveBg, KouTuApi, then
 * imageBytesToSave. Saving either copies the stored result directly or first recolours it through
 * saveImageReplaceBg.
 */
package company.szkj.piximage.ui.kt;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.addisonelliott.segmentedbutton.SegmentedButtonGroup;
import com.bumptech.glide.Glide;
import com.framework.callback.OnLoadDataListener;
import com.framework.callback.OnTDataListener;
import com.yljt.platform.common.ThreadTask;
import com.yljt.platform.utils.AlertUtil;
import com.yljt.platform.utils.AppUtils;
import com.yljt.platform.utils.BitmapReadUtils;
import com.yljt.platform.view.OnClick;
import com.yljt.platform.view.ViewInject;
import com.yljt.platform.widget.dailog.LDialog;
import com.yljt.platform.widget.dailog.LProgressLoadingDialog;

import company.szkj.piximage.R;
import company.szkj.piximage.base.ABaseActivity;
import company.szkj.piximage.common.GlideUtils;
import company.szkj.piximage.dialog.SelectedGetChanceDialog;
import company.szkj.piximage.dialog.SureColorDialog;
import company.szkj.piximage.ui.mosaic.OnSingleFileListener;
import company.szkj.piximage.ui.pay.ApaActivity;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 描述: 物体智能抠图
 */
public class PickerImageObjectActivity extends ABaseActivity {

    @ViewInject(R.id.ivImage)
    private ImageView ivImage;

    @ViewInject(R.id.segmentGroup)
    private SegmentedButtonGroup segmentGroup;//原图/抠图结果切换


    @ViewInject(R.id.tvVipNowCountsTip)
    private TextView tvVipNowCountsTip;

    @ViewInject(R.id.tvVipNowCounts)
    private TextView tvVipNowCounts;

    @ViewInject(R.id.tvVipNowCountsUnit)
    private TextView tvVipNowCountsUnit;


    /**
     * Puts the screen in its starting state: transparent background chosen, result toggle hidden,
     * a preview image shown, and either the remaining count or a non-VIP notice.
     */
    @Override
    public void addViewIntoContent() {
        addView(R.layout.activity_picker_image_object);

        initHeaderView();
        setTitleBg(resources.getColor(R.color.theme_color));
        enableBack();
        setTitle("物体高精度抠图");


        // Matches the default currentBgColor; the icon is set after refreshImageColor because that
        // method clears the ImageView's image.
        tvObjectBgColorTip.setText("背景颜色:透明");
        refreshImageColor(ivObjectBgColor, "#FFFFFF");
        ivObjectBgColor.setImageResource(R.drawable.icon_alpa_0);
        tvVipNowCounts.setText("" + userSystemUtils.getVipKtCounts());
        // Stays hidden until a result exists; imageBytesToSave makes it visible.
        segmentGroup.setVisibility(View.INVISIBLE);


        Glide.with(mActivity).load(R.drawable.ktpreview).into(ivImage);


        if (!userSystemUtils.checkIsVip()) {
            // FLAG_SECURE keeps this window out of screenshots and non-secure displays for users
            // who are not VIP.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            tvVipNowCountsTip.setText("您还不是Vip会员，咱不能使用此功能！");
            tvVipNowCounts.setVisibility(View.GONE);
            tvVipNowCountsUnit.setVisibility(View.GONE);
        } else {
            tvVipNowCountsTip.setText("尊敬的会员您的Vip专属特权次数还剩:");
            tvVipNowCounts.setVisibility(View.VISIBLE);
            tvVipNowCountsUnit.setVisibility(View.VISIBLE);
        }

        segmentGroup.setOnPositionChangedListener(new SegmentedButtonGroup.OnPositionChangedListener() {
            @Override
            public void onPositionChanged(int position) {
                // Position 0 shows the picked original and any other position shows the stored
                // result; initWidget ignores an empty path, so nothing changes while that path is
                // unset.
                if (position == 0) {
                    initWidget(selectImagePath);
                } else {
                    initWidget(toKtImagePath);
                }
            }
        });

    }

    /**
     * Draws the colour as an oval behind the view and clears its foreground image; if
     * Color.parseColor rejects the string, the exception is caught and printed and the background
     * is left as it was.
     */
    public void refreshImageColor(ImageView imageView, String color) {
        try {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(Color.parseColor(color)); //设置颜色
            drawable.setShape(GradientDrawable.OVAL);
            //把背景添加在ImageView上
            imageView.setBackground(drawable);
            imageView.setImageResource(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setRightCanShare() {
        // The share action is added only on API 28 and below; it always shares toKtImagePath,
        // whichever image is on screen.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            setRightTitle(resources.getString(R.string.share));
            tvRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        AppUtils.shareBySystemHasGDT(mActivity, toKtImagePath, "image/*");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }
    }


    /**
     * Path of the picked image, replaced on each new pick.
     */
    private String selectImagePath;
    /**
     * Path of the stored result, written on the worker thread in imageBytesToSave and read by the
     * toggle, share and save actions; a new pick does not clear it.
     */
    private String toKtImagePath;


    /**
     * Shows the file at the given path and registers the share action again each time; an empty
     * path is ignored.
     */
    protected void initWidget(String newImagePath) {
        if (TextUtils.isEmpty(newImagePath)) {
            return;
        }
        setRightCanShare();
        try {
            File file = new File(newImagePath);
            Glide.with(mActivity).load(file).into(ivImage);

            int num = (int) (Math.random() * 100) % 3;

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @ViewInject(R.id.tvImagePathOpen)
    private TextView tvImagePathOpen;

    @ViewInject(R.id.tvObjectBgColorTip)
    private TextView tvObjectBgColorTip;

    @ViewInject(R.id.ivObjectBgColor)
    private ImageView ivObjectBgColor;
    /**
     * #00000000 marks a transparent background; the save action compares against it to decide
     * whether to recolour.
     */
    private String currentBgColor = "#00000000";

    @OnClick({R.id.tvImagePathOpen, R.id.tvImageStartMaking, R.id.btnPixObjectBg, R.id.tvToolsSave})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnPixObjectBg://选择背景颜色
                SureColorDialog sureColorDialog = new SureColorDialog();
                sureColorDialog.setOnSelectedColor(new SureColorDialog.OnSelectedColor() {
                    @Override
                    public void setColor(String currentColor, String currentName) {
                        // Only the colour string is stored; the result file is recoloured later,
                        // at save time.
                        currentBgColor = currentColor;
                        tvObjectBgColorTip.setText("背景颜色:" + currentName);
                        refreshImageColor(ivObjectBgColor, currentColor);
                    }

                    @Override
                    public void setColorTransparent() {
                        currentBgColor = "#00000000";
                        tvObjectBgColorTip.setText("背景颜色:透明色");
                        // White swatch under the icon, the same as the starting state set in
                        // addViewIntoContent.
                        refreshImageColor(ivObjectBgColor, "#FFFFFF");
                        ivObjectBgColor.setImageResource(R.drawable.icon_alpa_0);
                    }
                });
                sureColorDialog.showDialog(mActivity);
                break;
            case R.id.tvToolsSave://保存图片
                if (TextUtils.isEmpty(toKtImagePath)) {
                    AlertUtil.showDialogAlert(mActivity, "请先选择需要抠图的图片完成一键抠图后再保存!");
                    return;
                }

                // Saving needs a logged-in user who passes checkIsVip; otherwise the VIP offer
                // dialog is shown.
                if (userSystemUtils.checkUserLoginStatus(mActivity)) {
                    if (!userSystemUtils.checkIsVip()) {
                        showNeedVipDialog();
                        return;
                    }
                    // Transparent saves the stored result file directly; any other colour first
                    // writes a recoloured copy and saves that copy's path.
                    if ("#00000000".equals(currentBgColor)) {
                        GlideUtils.saveVideoToPhonePhotos(mActivity, toKtImagePath, null);
                    } else {
                        saveImageReplaceBg(toKtImagePath, currentBgColor, new OnTDataListener<String>() {
                            @Override
                            public void loadSuccess(String filePath) {
                                GlideUtils.saveVideoToPhonePhotos(mActivity, filePath, null);
                            }
                        });
                    }

                }
                break;
            case R.id.tvImagePathOpen://选择图片
                // The picker opens only after the storage check reports success.
                userSystemUtils.checkStorage(mActivity, new OnLoadDataListener() {
                    @Override
                    public void loadSuccess() {
                        openPhoneImages();
                    }
                });
                break;
            case R.id.tvImageStartMaking://开始制作
                if (TextUtils.isEmpty(selectImagePath)) {
                    AlertUtil.showDialogAlert(mActivity, "请先选择需要抠图的图片!");
                    return;
                }
                if (userSystemUtils.checkUserLoginStatus(mActivity)) {
                    if (!userSystemUtils.checkIsOpenVip()) {
                        showNeedVipDialog();
                        return;
                    } else {
                        int vipKtCounts = userSystemUtils.getVipKtCounts();
                        // The count is only checked here; imageRemoveBg decrements it after a
                        // successful response, so a failed request uses no try.
                        if (vipKtCounts > 0) {
                            //有次数可使用
                            LDialog.openMessageDialog(null, "尊敬的会员，此功能属于Vip限次使用您这个月的免费次数还剩" + vipKtCounts + "次，是否消费一次机会进行高精度抠图!", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    switch (v.getId()) {
                                        case R.id.cancleView:
                                            LDialog.closeLDialog();
                                            break;
                                        case R.id.okView:
                                            LDialog.closeLDialog();
                                            // Sends selectImagePath as it stands when OK is
                                            // pressed.
                                            imageRemoveBg(selectImagePath);
                                            break;
                                    }
                                }
                            }, mActivity);
                        } else {
                            //次数已经使用完了
                            AlertUtil.showDialogAlert(mActivity, "您好，此功能属于Vip限次使用您这个月的次数已经使用完了，需要更多次数请联系客服!");
                        }
                    }
                }

                break;
        }
    }

    /**
     * 打开手机选择图片
     */
    private void openPhoneImages() {
        pageJumpUtils.selectedImageNew(mActivity, new OnSingleFileListener() {
            @Override
            public void OnSelectedFile(String filePath) {
                // A new pick hides the toggle and shows the new original.
                selectImagePath = filePath;
                segmentGroup.setVisibility(View.INVISIBLE);
                initWidget(selectImagePath);
                // The flag is set before the dialog, so this hint appears only once.
                if (userSystemUtils.isFirstAlertProUse()) {
                    userSystemUtils.setIsFirstAlertProUse();
                    AlertUtil.showDialogAlert(mActivity, "请优先使用标准版抠图，标准版抠图无次数限制。不满足需求再使用Pro版本!");
                }
            }
        });
    }


    public void showNeedVipDialog() {
        // A user whose VIP has lapsed gets the renewal text; others get the first-time offer.
        boolean vipPast = userSystemUtils.checkIsOpenVipOld();
        int tipId = vipPast ? R.string.vip_service_open_again_tip : R.string.vip_service_open_tip;
        String tipContent = resources.getString(tipId);
        SelectedGetChanceDialog selectedGetChanceDialog = new SelectedGetChanceDialog();
        selectedGetChanceDialog.setOnSelectedMode(new SelectedGetChanceDialog.OnSelectedMode() {
            @Override
            public void setMode(int mode) {
                // Mode 0 opens ApaActivity; other modes do nothing here.
                if (mode == 0) {
                    goActivity(ApaActivity.class);
                }
            }
        });
        selectedGetChanceDialog.showDialog(mActivity, tipContent, 0);
        selectedGetChanceDialog.setCancelable(true);
    }

    public void imageRemoveBg(String newImagePath) {
        // This dialog is closed either in loadFailed or in imageBytesToSave's onResult.
        LProgressLoadingDialog.initProgressLoadingDialog(mActivity, "正在努力提取,请稍等...");
        KouTuApi.removeBackgroundASync(new File(newImagePath), new OnLoadNetFileDataListener() {
            @Override
            public void loadSuccess(byte[] byteArray) {
                // Runs on OkHttp's callback thread: the count is spent first, and the label update
                // is posted to the UI thread.
                userSystemUtils.spentVipKtCounts();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvVipNowCounts.setText("" + userSystemUtils.getVipKtCounts());
                    }
                });
                // The bytes are written to disk by a ThreadTask started from this callback.
                imageBytesToSave(byteArray);
            }

            @Override
            public void loadFailed() {
                LProgressLoadingDialog.closeDialog();
                AlertUtil.showLong(mActivity, "处理失败，稍后再试一下！");
            }
        });

    }


    public void imageBytesToSave(byte[] byteFile) {
        class DoTask extends ThreadTask<Boolean> {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public Boolean onDoInBackground() {
                String bitmapReadUtilsCachePath = BitmapReadUtils.getBitmapReadUtilsCachePath();
                //保存图片的目录是否存在，不存在就得创建
                String subDir = "kt_image";
                if (!TextUtils.isEmpty(subDir)) {
                    // Results go to a kt_image folder under the BitmapReadUtils cache path,
                    // created if it does not exist.
                    bitmapReadUtilsCachePath = bitmapReadUtilsCachePath + subDir + "/";
                }
                File fileDir = new File(bitmapReadUtilsCachePath);
                if (!fileDir.exists()) {
                    fileDir.mkdirs();
                }
                // Files are named by the current time in milliseconds, for example <cache
                // path>kt_image/<millis>.png, so each run normally gets a new file.
                bitmapReadUtilsCachePath = bitmapReadUtilsCachePath + System.currentTimeMillis() + ".png";
                File file = new File(bitmapReadUtilsCachePath);
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    // The response bytes are written unchanged.
                    fos.write(byteFile);
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
                // Set only after the write succeeds; if it fails, the previous result path stays.
                toKtImagePath = bitmapReadUtilsCachePath;
                return true;
            }

            @Override
            public void onResult(Boolean result) {
                super.onResult(result);
                // Closes the dialog opened in imageRemoveBg on both success and failure.
                LProgressLoadingDialog.closeDialog();
                if (!result) {
                    AlertUtil.showLong(mActivity, "处理失败，稍后再试一下！");
                    return;
                }
                segmentGroup.setVisibility(View.VISIBLE);
                // Moves the toggle to the result; initWidget then shows that result file.
                segmentGroup.setPosition(1, true);
                initWidget(toKtImagePath);
            }
        }
        new DoTask().execute();

    }

    /**
     * Decodes the stored result, replaces its background with the given colour through
     * BitmapReadUtils and saves a new PNG under kt_image; the listener receives whatever path
     * savePNGToSD returned.
     */
    public void saveImageReplaceBg(String newImagePath, String newColor, OnTDataListener<String> onTDataListener) {
        class DoTask extends ThreadTask<String> {
            @Override
            public void onStart() {
                super.onStart();
                LProgressLoadingDialog.initProgressLoadingDialog(mActivity, "正在更换背景,请稍等...");
            }

            @Override
            public String onDoInBackground() {
                Bitmap bitmap = BitmapReadUtils.decode2KBitmapFromFile(newImagePath);
                //替换背景色
                Bitmap thisBgBitmap = BitmapReadUtils.getThisBgBitmap(bitmap, newColor);
                return BitmapReadUtils.savePNGToSD(thisBgBitmap, "kt_image");
            }

            @Override
            public void onResult(String result) {
                super.onResult(result);
                // Closes the dialog opened in onStart before passing the path on.
                LProgressLoadingDialog.closeDialog();
                if (onTDataListener != null) {
                    onTDataListener.loadSuccess(result);
                }
            }
        }
        new DoTask().execute();

    }


}
