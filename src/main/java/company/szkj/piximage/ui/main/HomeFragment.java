/*
 * Runs the home screen: a looping banner whose pages come from a Bmob query, and a grid of feature
 * buttons that open image-editing, profile, feedback and gallery screens. setBanner fills
 * bannerLists, which the banner click listener later reads to route each page by its type code.
 * Feature buttons pass through guards first: a first-show check, login, VIP, a global forbid flag
 * and a storage check. The review flow ties several methods together: pingJia opens the review
 * screen, a Handler counts seconds while the user is away, and freshCommentStatus in onResume
 * grants a one-time VIP trial once 10 or more seconds have passed.
 */
package company.szkj.piximage.ui.main;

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
import com.framework.callback.OnLoadDataListener;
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
import company.szkj.piximage.common.SystemConst;
import company.szkj.piximage.dialog.SelectedGetChanceDialog;
import company.szkj.piximage.model.PTBannerInfo;
import company.szkj.piximage.ui.jointimage.JointImageActivity;
import company.szkj.piximage.ui.kt.PickerImageObjectActivity;
import company.szkj.piximage.ui.pay.ApaActivity;
import company.szkj.piximage.ui.result.MineMakingImageActivity;
import company.szkj.usersystem.USFeedBackActivity;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends ABaseFragment {

    @ViewInject(R.id.rlHomeBtnPickerObject)
    private View rlHomeBtnPickerObject;
    @ViewInject(R.id.banner)
    private MZBannerView mMZBanner;
    /**
     * Holds the records behind the banner pages, in the same order as the image URLs given to the
     * banner, so a page index maps straight to its record.
     */
    private List<PTBannerInfo> bannerLists = new ArrayList<>();

    /**
     * 好评
     */
    public boolean isStartPinJia;
    /**
     * Cached copy of the persisted "task_comment" preference; it is re-read from storage before
     * each use rather than trusted.
     */
    public boolean taskComment;

    @Override
    public int getContentView() {
        return R.layout.fragment_home;
    }

    @Override
    public void initContentView(View rootView) {
        super.initContentView(rootView);
        // Clears any pending review-timer result whenever the view is rebuilt, so
        // freshCommentStatus does not act on a stale flag.
        isStartPinJia = false;
        mMZBanner.setCanLoop(true);
        mMZBanner.setBannerPageClickListener(new MZBannerView.BannerPageClickListener() {
            @Override
            public void onPageClick(View view, int i) {
                // The index check matters because fallback pages exist while bannerLists is empty;
                // clicking one of those does nothing.
                if(bannerLists.size() > 0 && i < bannerLists.size()){
                    PTBannerInfo bInfo = bannerLists.get(i);
                    // A record without a type is ignored; unknown codes fall through every branch
                    // and also do nothing.
                    if(bInfo == null || TextUtils.isEmpty(bInfo.type)){
                        return;
                    }
                    // Types "1" to "6" map to: VIP page (login required), in-app web page,
                    // external browser, a chat contact, a chat group, and the review flow.
                    if(bInfo.type.equals("1")){
                        // 去vip中心
                        if (userSystemUtils.checkUserLoginStatus(mActivity)) {
                            goActivity(ApaActivity.class);
                        }
                    }else if(bInfo.type.equals("2")){
                        // 内部h5页面
                        pageJumpUtils.jumpToH5Web(bInfo.jumpUrl, bInfo.title);
                    }else if(bInfo.type.equals("3")){
                        // 外部web
                        BrowserUtil.linkToWebSite(mActivity, bInfo.jumpUrl);
                    }else if(bInfo.type.equals("4")){
                        // 跳转qq
                        BrowserUtil.jumpToQQ(mActivity, bInfo.jumpUrl);
                    }else if(bInfo.type.equals("5")){
                        // 跳转qq群
                        BrowserUtil.jumpToQQGroup(mActivity, bInfo.jumpUrl);
                    }else if(bInfo.type.equals("6")){
                        // 好评
                        pingJia();
                    }
                }
            }
        });
        // Starts the banner request once the listeners are in place; pages appear only when the
        // asynchronous query returns.
        setBanner();
    }

    /**
     * Queries all banner records with no filter and hands their image URLs to the banner; on an
     * empty result or an error it shows two placeholder pages instead.
     */
    public void setBanner(){
        // Collects page titles alongside the URLs, but nothing reads this list after the callback.
        final List<String> strs = new ArrayList<>();
        BmobQuery<PTBannerInfo> bQuery = new BmobQuery<>();
        bQuery.findObjects(new FindListener<PTBannerInfo>() {
            @Override
            public void done(List<PTBannerInfo> list, BmobException e) {
                if (e == null){
                    if(list != null && list.size() > 0){
                        List<String> imageUrls = new ArrayList<>();
                        // Replaces the previous records rather than appending, so repeated calls
                        // do not duplicate pages or shift click indexes.
                        bannerLists.clear();
                        bannerLists.addAll(list);
                        for (int i = 0; i < list.size(); i++) {
                            imageUrls.add(list.get(i).imageUrl);
                            strs.add(list.get(i).title);
                        }
                        // The holder creator makes a new BannerViewHolder for each page, and each
                        // holder keeps its own ImageView.
                        mMZBanner.setPages(imageUrls, new MZHolderCreator<BannerViewHolder>() {
                            @Override
                            public BannerViewHolder createViewHolder() {
                                return new BannerViewHolder();
                            }
                        });
                    }else{
                        // Two empty URLs make BannerViewHolder.onBind choose the two bundled
                        // drawables, for example position 0 gets home_banner0 and position 1 gets
                        // home_banner1.
                        List<String> imageUrls = new ArrayList<>();
                        imageUrls.add("");
                        strs.add(" ");
                        imageUrls.add("");
                        strs.add(" ");
                        mMZBanner.setPages(imageUrls, new MZHolderCreator<BannerViewHolder>() {
                            @Override
                            public BannerViewHolder createViewHolder() {
                                return new BannerViewHolder();
                            }
                        });
                    }
                }else{
                    // A query error gets the same two-placeholder banner as an empty result, and
                    // bannerLists keeps whatever it held before.
                    List<String> imageUrls = new ArrayList<>();
                    imageUrls.add("");
                    strs.add(" ");
                    imageUrls.add("");
                    strs.add(" ");
                    mMZBanner.setPages(imageUrls, new MZHolderCreator<BannerViewHolder>() {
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
     * Static so it holds no reference to the fragment; createView must run before onBind because
     * onBind writes into the view it inflated.
     */
    public static class BannerViewHolder implements MZViewHolder<String> {
        private ImageView mImageView;
        @Override
        public View createView(Context context) {
            // 返回页面布局
            View view = LayoutInflater.from(context).inflate(R.layout.banner_item, null);
            mImageView = view.findViewById(R.id.banner_image);
            return view;
        }

        @Override
        public void onBind(Context context, int position, String data) {
            // A non-empty string is loaded as a remote image through Glide; an empty one selects a
            // local drawable by position.
            if(!TextUtils.isEmpty(data)){
                Glide.with(context).load(data).into(mImageView);
            }else{
                // Only position 0 gets the first drawable; every later position gets the second
                // one.
                if(position == 0){
                    mImageView.setImageResource(R.drawable.home_banner0);
                }else{
                    mImageView.setImageResource(R.drawable.home_banner1);
                }
            }

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops auto-scrolling while the fragment is hidden; onResume restarts it.
        mMZBanner.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!SystemConst.adIsOpen) {
            rlHomeBtnPickerObject.setVisibility(View.VISIBLE);
        } else {
            rlHomeBtnPickerObject.setVisibility(View.VISIBLE);
        }
        mMZBanner.start();
        // Runs on every resume so that a return from the review screen is judged right after the
        // user comes back.
        freshCommentStatus();
    }

    @Override
    public void lazyLoadData() {
        super.lazyLoadData();
    }

    @OnClick({R.id.llHomeBtn0, R.id.llHomeBtn1, R.id.llHomeBtn2, R.id.llHomeBtn3,
            R.id.llHomeBtn4, R.id.llHomeBtn5, R.id.llHomeBtn6, R.id.llHomeBtnPickerObject})
    private void onClick(final View v) {
        // The profile button skips the first-show check and only obeys the forbid flag; feedback
        // opens with no checks at all.
        if (v.getId() == R.id.llHomeBtn5) {
            if (checkIsForbideUse()) {
                return;
            }
            // 我的
            goActivity(MeCenterActivity.class);
        } else if (v.getId() == R.id.llHomeBtn6) {
            // 反馈
            goActivity(USFeedBackActivity.class);
        } else {
            // When the first-show check returns true, the tap is dropped before any folder is
            // created or any feature opens.
            if (userSystemUtils.checkIsFirstShow(mActivity)) {
                return;
            }
            // Creates the app's root folder before any feature that may read or write images,
            // guarding against a missing application instance.
            if (ApplicationLL.instance != null) {
                ApplicationLL.instance.createFileRootFolder();
            }
            clickToDoing(v);
        }
    }

    /**
     * Dispatches a feature button. Each case runs its own mix of login, VIP, forbid and storage
     * checks in its own order, and the picker cases pass a request code so the result can be told
     * apart later.
     */
    private void clickToDoing(View v) {
        switch (v.getId()) {
            case R.id.llHomeBtn0:
                // 抠图
                if (!userSystemUtils.checkUserLoginStatus(mActivity)) {
                    return;
                }

                // A logged-in user who fails VIP verification gets the VIP-choice dialog instead
                // of the picker.
                if (!userSystemUtils.verificationUser()) {
                    showNeedVipDialog();
                    return;
                }
                if (checkIsForbideUse()) {
                    return;
                }

                // The picker opens only from loadSuccess, so it runs only after the storage check
                // reports success.
                userSystemUtils.checkStorage(mActivity, new OnLoadDataListener() {
                    @Override
                    public void loadSuccess() {
                        pageJumpUtils.selectedImageNew(mActivity, REQUEST_IMAGE_PICKER_PIX);
                    }
                });
                break;
            case R.id.llHomeBtn1:
                // 模板合成
                if (!userSystemUtils.checkUserLoginStatus(mActivity)) {
                    return;
                }
                if (!userSystemUtils.verificationUser()) {
                    showNeedVipDialog();
                    return;
                }
                if (checkIsForbideUse()) {
                    return;
                }

                userSystemUtils.checkStorage(mActivity, new OnLoadDataListener() {
                    @Override
                    public void loadSuccess() {
                        pageJumpUtils.selectedImageNew(mActivity, REQUEST_IMAGE_PS);
                    }
                });
                break;
            case R.id.llHomeBtn2:
                // 拼接
                userSystemUtils.checkStorage(mActivity, new OnLoadDataListener() {
                    // For the join and gallery buttons the forbid check runs inside the storage
                    // callback, so the storage check happens even when use is forbidden.
                    @Override
                    public void loadSuccess() {

                        if (checkIsForbideUse()) {
                            return;
                        }
                        goActivity(JointImageActivity.class);
                    }
                });
                break;
            case R.id.llHomeBtn3:
                if (checkIsForbideUse()) {
                    return;
                }
                // 证件照
                userSystemUtils.checkStorage(mActivity, new OnLoadDataListener() {
                    @Override
                    public void loadSuccess() {
                        pageJumpUtils.selectedImageNew(mActivity, REQUEST_IMAGE);
                    }
                });
                break;
            case R.id.llHomeBtn4:
                // 我的作品
                userSystemUtils.checkStorage(mActivity, new OnLoadDataListener() {
                    @Override
                    public void loadSuccess() {
                        if (checkIsForbideUse()) {
                            return;
                        }
                        goActivity(MineMakingImageActivity.class);
                    }
                });
                break;
            case R.id.llHomeBtnPickerObject:
                // 抠图
                if (checkIsForbideUse()) {
                    return;
                }
                // This cutout entry needs login but, unlike the first cutout button, has no VIP
                // check and no storage check.
                if (!userSystemUtils.checkUserLoginStatus(mActivity)) {
                    return;
                }

                startActivity(new Intent(mActivity, PickerImageObjectActivity.class));
                break;
        }

    }

    /**
     * Returns true and shows an alert when the global forbid flag is set; callers must stop when
     * it returns true.
     */
    private boolean checkIsForbideUse() {
        if (SystemConst.isForBidUse) {
            AlertUtil.showDialogAlert(mActivity, resources.getString(R.string.vip_service_error_tip));
            return true;
        }
        return false;
    }

    /**
     * Shows a dialog offering VIP purchase and, in mode 1, a review-for-trial option. The mode
     * comes from the remote config and falls back to 0 when no config is loaded.
     */
    public void showNeedVipDialog() {
        int appMode = 0;
        if (ApplicationLL.instance.configInfo != null) {
            appMode = ApplicationLL.instance.configInfo.appUseMode;
        }
        taskComment = userSystemUtils.getSpUtils().getBoolean("task_comment", false);
        // 已完成好评任务则不再提供好评选项
        if (appMode == 1 && taskComment) {
            // Once the review task is done, mode 1 is lowered to 0, so a user can earn the trial
            // by review only once.
            appMode = 0;
        }
        String vipTip = resources.getString(R.string.vip_service_open_tip);
        // Users who held VIP before get the renewal wording instead of the first-purchase wording.
        if (userSystemUtils.checkIsOpenVipOld()) {
            vipTip = resources.getString(R.string.vip_service_open_again_tip);
        }
        SelectedGetChanceDialog dialog = new SelectedGetChanceDialog();
        // Captures the final mode, so choice 1 starts a review only if the dialog was shown in
        // mode 1.
        final int type = appMode;
        dialog.setOnSelectedMode(new SelectedGetChanceDialog.OnSelectedMode() {
            @Override
            public void setMode(int index) {
                if (index == 0) {
                    goActivity(ApaActivity.class);
                } else if (index == 1) {
                    if (type == 1) {
                        // 好评
                        pingJia();
                    }
                }
            }
        });
        dialog.showDialog(mActivity, vipTip, appMode);
        dialog.setCancelable(true);
    }


    /**
     * LOOPER_COMMENT is the message code the review timer posts and removes; DEFAULT_TIME is its
     * one-second period in milliseconds.
     */
    private final int LOOPER_COMMENT = 101;
    private final long DEFAULT_TIME = 1000;
    /**
     * Counts timer ticks since startPingJia reset it; freshCommentStatus reads it as roughly the
     * number of seconds spent away.
     */
    private int spentTime = 0;
    /**
     * Reposts itself every second with no limit until stopPingJia removes the pending message.
     */
    private Handler mRemainSecondsHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The check runs before the increment, so the flag is set only from the second tick
            // on: tick 1 sees 0 and ends with 1, tick 2 sees 1 and sets the flag.
            if (spentTime > 0) {
                isStartPinJia = true;
            }
            spentTime++;
            mRemainSecondsHandler.sendEmptyMessageDelayed(LOOPER_COMMENT, DEFAULT_TIME);

        }
    };

    /**
     * Resets the count and posts the first tick one second later; it is called only after the
     * review screen reports a successful launch.
     */
    private void startPingJia() {
        spentTime = 0;
        mRemainSecondsHandler.sendEmptyMessageDelayed(LOOPER_COMMENT, 1000);
    }

    private void stopPingJia() {
        mRemainSecondsHandler.removeMessages(LOOPER_COMMENT);
    }

    /**
     * 去评价
     */
    public void pingJia() {
        // The timer starts only from the success callback; on failure nothing happens.
        AppInstallationUtil.pingjiaMyApp(mActivity, new OnSuccessListener() {
            @Override
            public void success(String successMessage) {
                startPingJia();
            }

            @Override
            public void failed(String failedMsg) {

            }
        });
    }

    /**
     * 好评后，退出，进入
     */
    protected void freshCommentStatus() {
        // The flag is set only after at least two timer ticks, so a return within about two
        // seconds skips this block.
        if (isStartPinJia) {
            isStartPinJia = false;
            // Stops the timer before reading spentTime so the count no longer changes during the
            // check.
            stopPingJia();

            taskComment = userSystemUtils.getSpUtils().getBoolean("task_comment", false);

            // The user must have been away for 10 or more ticks, about ten seconds, for the review
            // to count.
            if (spentTime >= 10) {// 好评判定时间
                // The preference is written before the trial request, so the reward is granted at
                // most once even if the request fails.
                if (!taskComment) {
                    // 判定完毕，不进入操作
                    userSystemUtils.getSpUtils().putBoolean("task_comment", true);

                    // The confirmation popup appears only if the trial grant succeeds.
                    userSystemUtils.toBeVipTask(new OnLoadDataListener() {
                        @Override
                        public void loadSuccess() {
                            new XPopup.Builder(mActivity)
                                    .asConfirm("温馨提示", "恭喜你获得1天Vip试用机会!", new OnConfirmListener() {
                                        @Override
                                        public void onConfirm() {

                                        }
                                    }).show();
                        }
                    });
                }
            }
        }
    }


    /**
     * Builds an explicit launcher intent for a fixed package and activity and starts it in a new
     * task.
     */
    private void jumpToWeiXin(){
        Intent intent = new Intent();
        ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(cmp);
        startActivity(intent);
    }
}
