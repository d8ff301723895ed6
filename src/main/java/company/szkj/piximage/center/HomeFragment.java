/*
 * Runs the home screen: it fills a looping banner from a Bmob query, acts on banner taps by their
 * type code, and sends each home button through ban, login, VIP and storage-permission checks
 * before opening a screen or image picker. It also runs a rating reward task. pingJia opens the
 * rating flow and, on success, starts a one-second Handler loop that counts spentTime. Later,
 * onResume calls freshCommentStatus, which stops the loop and grants a VIP trial once if the user
 * stayed away long enough. bannerLists is shared between the query callback and the page click
 * listener, and spentTime and isStartPinJia are shared between the Handler and onResume.
 */
package company.szkj.piximage.center;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.bumptech.glide.Glide;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.yljt.platform.common.OnSuccessListener;
import com.yljt.platform.utils.AlertUtil;
import com.yljt.platform.utils.AppInstallationUtil;
import com.yljt.platform.utils.BrowserUtil;
import com.yljt.platform.view.OnClick;
import com.yljt.platform.view.ViewInject;
import com.zhouwei.mzbanner.MZBannerView;
import com.zhouwei.mzbanner.holder.MZHolderCreator;
import com.zhouwei.mzbanner.holder.MZViewHolder;

import company.szkj.piximage.ApplicationLL;
import company.szkj.piximage.R;
import company.szkj.piximage.base.ABaseFragment;
import com.framework.callback.OnLoadDataListener;
import company.szkj.piximage.common.SystemConst;
import company.szkj.piximage.dialog.SelectedGetChanceDialog;
import company.szkj.piximage.ui.jointimage.JointImageActivity;
import company.szkj.piximage.ui.main.MeCenterActivity;
import company.szkj.piximage.ui.result.MineMakingImageActivity;
import company.szkj.piximage.model.PTBannerInfo;
import company.szkj.piximage.ui.pay.ApaActivity;
import company.szkj.usersystem.USFeedBackActivity;

import java.util.ArrayList;
import java.util.List;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;
import me.weyye.hipermission.PermissionItem;

public class HomeFragment extends ABaseFragment {

    /**
     * Filled from R.id.banner through the ViewInject annotation; initContentView, onPause and
     * onResume use it without a null check.
     */
    @ViewInject(R.id.banner)
    // 轮播图
    private MZBannerView mMZBanner;

    //轮播图数据
    private List<PTBannerInfo> bannerLists = new ArrayList<>();

    /**
     * Reset to 0 by startPingJia and raised by one on each Handler tick, so it roughly equals the
     * seconds since rating began; freshCommentStatus needs at least 10.
     */
    private int spentTime = 0;  //定位当前启动的时间，秒

    /**
     * The same what-code is used to post each tick and to remove pending ticks in stopPingJia.
     */
    private final int LOOPER_COMMENT = 101;

    /**
     * Mirrors the "task_comment" preference and is reloaded from it before each use, so its value
     * between calls is not relied on.
     */
    public boolean taskComment;   //评价任务已完成

    private final long DEFAULT_TIME = 1000;

    /**
     * Set on the second tick, not the first: the first tick sees spentTime 0 and only raises it to
     * 1, so the flag turns true about two seconds after startPingJia.
     */
    public boolean isStartPinJia;   //是否启动跳转评价界面

    @Override
    public int getContentView() {
        return R.layout.fragment_home;
    }

    @Override
    public void initContentView(View v) {
        super.initContentView(v);

        // Starting false means a resume before any rating flow skips the reward check in
        // freshCommentStatus.
        isStartPinJia = false;

        mMZBanner.setCanLoop(true);
        mMZBanner.setBannerPageClickListener(new MZBannerView.BannerPageClickListener() {
            @Override
            public void onPageClick(View view, int i) {
                // Page index i matches bannerLists only when the query succeeded; with the
                // placeholder pages bannerLists stays empty, so taps on them do nothing.
                if(bannerLists.size() > 0 && i < bannerLists.size()) {
                    PTBannerInfo bannerInfo = bannerLists.get(i);
                    if(bannerInfo != null && !TextUtils.isEmpty(bannerInfo.type)) {
                        // Type "1" needs a logged-in user and opens ApaActivity; "2" opens jumpUrl
                        // in an in-app web page; "3" opens it in a browser; "4" and "5" pass it to
                        // the QQ helpers; "6" starts the rating flow; any other code is ignored.
                        if(bannerInfo.type.equals("1")) {
                            if(userSystemUtils.checkUserLoginStatus(mActivity)) {
                                goActivity(ApaActivity.class);
                            }
                        }
                        else if(bannerInfo.type.equals("2")) {
                            pageJumpUtils.jumpToH5Web(bannerInfo.jumpUrl, bannerInfo.title);
                        }
                        else if(bannerInfo.type.equals("3")) {
                            BrowserUtil.linkToWebSite(mActivity, bannerInfo.jumpUrl);
                        }
                        else if(bannerInfo.type.equals("4")) {
                            BrowserUtil.jumpToQQ(mActivity, bannerInfo.jumpUrl);
                        }
                        else if(bannerInfo.type.equals("5")) {
                            BrowserUtil.jumpToQQGroup(mActivity, bannerInfo.jumpUrl);
                        }
                        else if(bannerInfo.type.equals("6")) {
                            pingJia();
                        }
                    }
                }
            }
        });

        // The banner is filled later, when the asynchronous query callback runs.
        setBanner();
    }

    public void setBanner() {
        List<String> titles = new ArrayList<>();

        BmobQuery<PTBannerInfo> query = new BmobQuery<>();
        // A query with no conditions, so every PTBannerInfo row the query returns becomes a page.
        query.findObjects(new FindListener<PTBannerInfo>() {
            @Override
            public void done(List<PTBannerInfo> list, BmobException e) {
                // bannerLists is replaced with the query result and images is built in the same
                // order, so page i shows row i's imageUrl and a tap on it reads row i.
                if(e == null && list != null && list.size() > 0) {
                    List<String> images = new ArrayList<>();
                    bannerLists.clear();
                    bannerLists.addAll(list);
                    for(int i = 0; i < list.size(); i++) {
                        images.add(list.get(i).imageUrl);
                        titles.add(list.get(i).title);
                    }
                    mMZBanner.setPages(images, new MZHolderCreator<BannerViewHolder>() {
                        @Override
                        public BannerViewHolder createViewHolder() {
                            return new BannerViewHolder();
                        }
                    });
                }
                else {
                    // Two empty URLs make BannerViewHolder.onBind show the bundled home_banner0
                    // and home_banner1 images instead.
                    List<String> images = new ArrayList<>();
                    images.add("");
                    titles.add(" ");
                    images.add("");
                    titles.add(" ");
                    mMZBanner.setPages(images, new MZHolderCreator<BannerViewHolder>() {
                        @Override
                        public BannerViewHolder createViewHolder() {
                            return new BannerViewHolder();
                        }
                    });
                }
            }
        });
    }

    /**
     * 轮播图创建View类
     */
    public static class BannerViewHolder implements MZViewHolder<String> {
        /**
         * Set in createView and used in onBind, so the banner must call createView before onBind
         * for each holder.
         */
        private ImageView mImageView;
        @Override
        public View createView(Context context) {
            // 返回页面布局
            View view = LayoutInflater.from(context).inflate(R.layout.banner_item,null);
            mImageView = view.findViewById(R.id.banner_image);
            return view;
        }

        @Override
        public void onBind(Context context, int position, String data) {
            // A null or empty URL, including a row whose imageUrl is missing, falls back to a
            // bundled drawable chosen by position: position 0 gets home_banner0 and every other
            // position gets home_banner1.
            if(!TextUtils.isEmpty(data)) {
                Glide.with(context).load(data).into(mImageView);
            }
            else {
                if(position == 0) {
                    mImageView.setImageResource(R.drawable.home_banner0);
                }
                else
                    mImageView.setImageResource(R.drawable.home_banner1);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops auto-scrolling while the fragment is not visible; onResume restarts it.
        mMZBanner.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mMZBanner.start();
        // Returning from the rating page resumes this fragment, which is when the elapsed time is
        // checked.
        freshCommentStatus();
    }

    @Override
    public void lazyLoadData() {
        super.lazyLoadData();
    }

    @OnClick({R.id.llHomeBtn0, R.id.llHomeBtn1, R.id.llHomeBtn2, R.id.llHomeBtn3,
            R.id.llHomeBtn4, R.id.llHomeBtn5, R.id.llHomeBtn6})
    private void onClick(View view) {
        // The personal center only checks the ban flag and feedback has no checks; both return
        // before the first-show check and folder creation that the other buttons need.
        if(view.getId() == R.id.llHomeBtn5) {
            if(checkIsForbideUse()) {
                return;
            }
            goActivity(MeCenterActivity.class);
            return;
        }
        if(view.getId() == R.id.llHomeBtn6) {
            goActivity(USFeedBackActivity.class);
            return;
        }
        // When checkIsFirstShow returns true, the click stops here.
        if(userSystemUtils.checkIsFirstShow(mActivity)) {
            return;
        }
        if(ApplicationLL.instance != null) {
            // The root folder is created before any picker or image screen opens; when
            // ApplicationLL.instance is null, this step is skipped.
            ApplicationLL.instance.createFileRootFolder();
        }
        clickToDoing(view);
    }

    private void clickToDoing(View view) {
        List<PermissionItem> permissionItems = new ArrayList<PermissionItem>();
        // Only buttons 2 and 4 use this storage permission request.
        permissionItems.add(new PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE, getString(R.string.permission_storage), R.drawable.permission_ic_storage));
        switch(view.getId()) {
            // Buttons 0 and 1 run the same chain of login, then verificationUser, then the ban
            // check, and differ only in the request code given to the picker; a user who fails
            // verificationUser gets the VIP dialog instead.
            case R.id.llHomeBtn0:
                if(userSystemUtils.checkUserLoginStatus(mActivity)) {
                    if(userSystemUtils.verificationUser()) {
                        if(checkIsForbideUse()) {
                            return;
                        }
                        pageJumpUtils.selectedImageNew(mActivity, REQUEST_IMAGE_PICKER_PIX);
                    }
                    else {
                        showNeedVipDialog();
                    }
                }
                break;
            case R.id.llHomeBtn1:
                if(userSystemUtils.checkUserLoginStatus(mActivity)) {
                    if(userSystemUtils.verificationUser()) {
                        if(checkIsForbideUse()) {
                            return;
                        }
                        pageJumpUtils.selectedImageNew(mActivity, REQUEST_IMAGE_PS);
                    }
                    else {
                        showNeedVipDialog();
                    }
                }
                break;
            case R.id.llHomeBtn2:
                // The ban check runs inside onFinish, after the permission request ends; onClose
                // and onDeny are empty, so a denial just leaves the user on this screen.
                HiPermission.create(mActivity).permissions(permissionItems).style(R.style.PermissionDefaultBlueStyle)
                        .checkMutiPermission(new PermissionCallback() {
                            @Override
                            public void onClose() {
                            }

                            @Override
                            public void onFinish() {
                                if(checkIsForbideUse()) {
                                    return;
                                }
                                goActivity(JointImageActivity.class);
                            }

                            @Override
                            public void onDeny(String permission, int position) {
                            }

                            @Override
                            public void onGuarantee(String permission, int position) {
                            }
                        });
                break;
            case R.id.llHomeBtn3:
                // The picker for button 3 needs no login or VIP check, only the ban flag.
                if(checkIsForbideUse()) {
                    return;
                }
                pageJumpUtils.selectedImageNew(mActivity, REQUEST_IMAGE);
                break;
            case R.id.llHomeBtn4:   //我的作品
                HiPermission.create(mActivity).permissions(permissionItems).style(R.style.PermissionDefaultBlueStyle)
                        .checkMutiPermission(new PermissionCallback() {
                            @Override
                            public void onClose() {
                            }

                            @Override
                            public void onFinish() {
                                if(checkIsForbideUse()) {
                                    return;
                                }
                                goActivity(MineMakingImageActivity.class);
                            }

                            @Override
                            public void onDeny(String permission, int position) {
                            }

                            @Override
                            public void onGuarantee(String permission, int position) {
                            }
                        });
                break;
        }
    }

    /**
     * 是否封禁使用
     */
    private boolean checkIsForbideUse() {
        // A global flag; when set, the alert is shown and true is returned so every caller aborts
        // its action.
        if(SystemConst.isForBidUse) {
            AlertUtil.showDialogAlert(mActivity, resources.getString(R.string.vip_service_error_tip));
            return true;
        }
        return false;
    }

    public void showNeedVipDialog() {
        // Defaults to 0 when configInfo is null; ApplicationLL.instance itself is read without a
        // null check here.
        int oldUserMode = 0;
        if(ApplicationLL.instance.configInfo != null) {
            oldUserMode = ApplicationLL.instance.configInfo.appUseMode;
        }
        taskComment = userSystemUtils.getSpUtils().getBoolean("task_comment", false);
        // Once the rating task is done, mode 1 is lowered to 0. For example, appUseMode 1 with
        // task_comment true gives type 0, so choosing option 1 in the dialog then does nothing.
        if(oldUserMode == 1 && taskComment) {
            oldUserMode = 0;
        }
        final int type = oldUserMode;
        // Users for whom checkIsOpenVipOld returns true get the open-again tip; all others get the
        // first-time tip.
        String tips = userSystemUtils.checkIsOpenVipOld() ? resources.getString(R.string.vip_service_open_again_tip) : resources.getString(R.string.vip_service_open_tip);
        SelectedGetChanceDialog selectedGetChanceDialog = new SelectedGetChanceDialog();
        selectedGetChanceDialog.setOnSelectedMode(new SelectedGetChanceDialog.OnSelectedMode() {
            @Override
            public void setMode(int mode) {
                // Option 0 opens ApaActivity; option 1 starts rating only when type is 1, and any
                // other value is ignored.
                switch(mode) {
                    case 0:
                        goActivity(ApaActivity.class);
                        break;
                    case 1:
                        if(type == 1) {
                            pingJia();
                        }
                        break;
                }
            }
        });
        selectedGetChanceDialog.showDialog(mActivity, tips, oldUserMode);
        selectedGetChanceDialog.setCancelable(true);
    }

    /**
     * 计算评价时间
     */
    private Handler mRemainSecondsHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Example: ticks at 1s and 2s see spentTime 0 and then 1, so the flag is set on the 2s
            // tick and spentTime becomes 2.
            if(spentTime > 0) {
                isStartPinJia = true;
            }

            spentTime++;

            // Each tick schedules the next, so the loop runs until stopPingJia removes the pending
            // message.
            mRemainSecondsHandler.sendEmptyMessageDelayed(LOOPER_COMMENT, DEFAULT_TIME);
        }

    };

    private void startPingJia() {
        // Restarts the count from zero, so each rating attempt is timed on its own.
        spentTime = 0;
        mRemainSecondsHandler.sendEmptyMessageDelayed(LOOPER_COMMENT, DEFAULT_TIME);
    }

    private void stopPingJia() {
        mRemainSecondsHandler.removeMessages(LOOPER_COMMENT);
    }

    public void pingJia() {
        // The timer starts only if the rating page opened; on failure nothing is timed.
        AppInstallationUtil.pingjiaMyApp(mActivity, new OnSuccessListener() {
            @Override
            public void success(String msg) {
                startPingJia();
            }

            @Override
            public void failed(String msg) {
            }
        });
    }

    protected void freshCommentStatus() {
        // Resuming within about two seconds leaves the flag false, so nothing happens here and the
        // loop keeps counting until a later resume.
        if(isStartPinJia) {
            isStartPinJia = false;
            stopPingJia();
            taskComment = userSystemUtils.getSpUtils().getBoolean("task_comment", false);
            // Example: back after 12 seconds gives spentTime near 12 and grants the trial; back
            // after 5 seconds stops the loop and clears the flag without a reward, so pingJia must
            // be run again.
            if(spentTime >= 10 && !taskComment) {
                // The flag is stored before toBeVipTask is called, so a later resume skips the
                // request whatever its outcome.
                userSystemUtils.getSpUtils().putBoolean("task_comment", true);
                userSystemUtils.toBeVipTask(new OnLoadDataListener() {
                    @Override
                    public void loadSuccess() {
                        // The popup is shown only when toBeVipTask reports success.
                        new XPopup.Builder(mActivity).asConfirm("温馨提示", "恭喜你获得1天Vip试用机会!", new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                            }
                        }).show();
                    }
                });
            }

        }

    }

    //跳转到微信
    private void jumpToWeiXin() {
        Intent intent = new Intent();
        // Targets the WeChat launcher activity by explicit component; startActivity throws
        // ActivityNotFoundException when no such activity is installed.
        ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        intent.setAction("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        // Launches WeChat in its own task, apart from this app's back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(cmp);
        startActivity(intent);
    }
}
