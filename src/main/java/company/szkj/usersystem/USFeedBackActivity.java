/*
 * Collects feedback text and an optional contact and saves them as a FeedBackInfo record through
 * Bmob. Content that is blank after trimming is refused with a prompt. On success the screen
 * closes; on failure it stays open with the input kept for a retry.
 */
package company.szkj.usersystem;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import com.yljt.platform.utils.AlertUtil;
import com.yljt.platform.view.OnClick;
import com.yljt.platform.view.ViewInject;

import company.szkj.piximage.ApplicationLL;
import company.szkj.piximage.R;
import company.szkj.piximage.base.ABaseActivity;
import company.szkj.piximage.model.FeedBackInfo;

/**
 * Feedback form screen; it works with or without a logged-in user.
 */
public class USFeedBackActivity extends ABaseActivity {

    @ViewInject(R.id.etFeedBackContent)
    public EditText etFeedBackContent;
    @ViewInject(R.id.etFeedBackContact)
    public EditText etFeedBackContact;

    @Override
    public void addViewIntoContent() {
        addView(R.layout.activity_us_feed_back);
        initHeaderView();
        enableBack();
        setTitle("意见反馈");
    }

    @OnClick({R.id.btnFeedBackSubmit})
    private void onClick(View view) {
        // Trimming first means input of only spaces counts as empty.
        String content = etFeedBackContent.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            AlertUtil.showLong(mActivity, "请输入反馈内容!");
            return;
        }
        LoginUser loginUser = ApplicationLL.instance.getLoginUser();
        FeedBackInfo feedBackInfo = new FeedBackInfo();
        feedBackInfo.content = content;
        feedBackInfo.contact = etFeedBackContact.getText().toString().trim();
        // The imei field gets the user's object id when logged in and null otherwise, so feedback
        // without an account is still saved.
        feedBackInfo.imei = loginUser != null ? loginUser.getObjectId() : null;
        feedBackInfo.save(new SaveListener<String>() {
            @Override
            public void done(String objectId, BmobException e) {
                if (e == null) {
                    AlertUtil.showLong(mActivity, "反馈成功，感谢您的宝贵意见!");
                    finish();
                } else {
                    AlertUtil.showLong(mActivity, "反馈失败，请稍后再试!");
                }
            }
        });
    }
}
