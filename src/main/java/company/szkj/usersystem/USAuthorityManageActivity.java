/*
 * Shows whether write access to external storage is granted and lets the user request it. The
 * status text is recomputed in onResume, so it is current whenever the screen returns to the
 * front. It is also recomputed in the permission check's success callback.
 */
package company.szkj.usersystem;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.framework.callback.OnLoadDataListener;
import com.framework.check.ICheckPermission;
import com.yljt.platform.view.OnClick;
import com.yljt.platform.view.ViewInject;

import company.szkj.piximage.R;
import company.szkj.piximage.base.ABaseActivity;

/**
 * 权限管理: shows whether storage access is granted and asks for it.
 */
public class USAuthorityManageActivity extends ABaseActivity {

    @ViewInject(R.id.tvStorageStatus)
    public TextView tvStorageStatus;

    @Override
    public void addViewIntoContent() {
        addView(R.layout.activity_us_authority_manage);
        initHeaderView();
        enableBack();
        setTitle("权限管理");
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshStatus();
    }

    private void refreshStatus() {
        boolean granted = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        // Granted shows "已开启"; otherwise the text invites the user to tap the row.
        tvStorageStatus.setText(granted ? "已开启" : "未开启，去开启");
    }

    @OnClick({R.id.llStoragePermission})
    private void onClick(View view) {
        // Only a success refreshes here; any other outcome leaves the text until the next
        // onResume.
        ICheckPermission.Ins().checkStorage(mActivity, "（读取本地图片,保存图片到相册等产品功能）", new OnLoadDataListener() {
            @Override
            public void loadSuccess() {
                refreshStatus();
            }
        });
    }
}
