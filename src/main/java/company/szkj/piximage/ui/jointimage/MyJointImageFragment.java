/*
 * Lists the files in BitmapReadUtils' cache directory in a three-column grid through a
 * FileImageAdapter in non-manage mode, so no tick boxes are shown. Tapping an image opens it in
 * the preview through the adapter's listener. The list is rebuilt on each lazy load, and an empty
 * view replaces it when no files are found. Tapping that empty view closes the hosting activity.
 */
package company.szkj.piximage.ui.jointimage;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.yljt.platform.utils.BitmapReadUtils;
import com.yljt.platform.view.OnClick;
import com.yljt.platform.view.ViewInject;
import com.yljt.platform.widget.recyclerview.PtrRecyclerView;

import company.szkj.piximage.PreviewImageActivity;
import company.szkj.piximage.R;
import company.szkj.piximage.base.ABaseFragment;
import company.szkj.piximage.common.FileBrowerManage;

/**
 * @Description 查看拼图自动保留在手机上的文件列表
 */
public class MyJointImageFragment extends ABaseFragment {

    @ViewInject(R.id.ptrRecyclerView)
    private PtrRecyclerView ptrRecyclerView;
    @ViewInject(R.id.llEmpty)
    private LinearLayout llEmpty;

    private FileImageAdapter mAdapter;

    @Override
    public void initContentView(View rootView) {
        super.initContentView(rootView);
        initHeaderView(rootView);
        enableBack();
        setTitleBg(resources.getColor(R.color.theme_color));
        setTitle(resources.getString(R.string.image_joint_my));
        //设置瀑布流管理器，方向为垂直
        ptrRecyclerView.getRefreshableView().setLayoutManager(
                new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        mAdapter = new FileImageAdapter(mActivity);
        //设置是否为管理模式：用于判断是否展示选择框
        mAdapter.setManageMode(false);
        //PtrFrameLayout的属性:下拉刷新
        mAdapter.setMode(PtrRecyclerView.Mode.DISABLED);
        //recyclerView绑定适配器
        ptrRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void lazyLoadData() {
        super.lazyLoadData();
        // Clearing before appending means each lazy load shows the directory's current contents
        // instead of adding to the last list.
        mAdapter.clear();
        mAdapter.appendList(
                FileBrowerManage.getFileList(
                        BitmapReadUtils.getBitmapReadUtilsCachePath()
                )
        );
        mAdapter.notifyDataSetChanged();
        // The empty view is shown only when the directory yields no files, and it is hidden again
        // once any appear.
        if (mAdapter.getList().size() < 1) {
            llEmpty.setVisibility(View.VISIBLE);
        } else {
            llEmpty.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the preview page for the given path under the "image_path" extra.
     */
    public void clickOneImage(String path) {
        Intent intent = new Intent(mActivity, PreviewImageActivity.class);
        intent.putExtra("image_path", path);
        startActivity(intent);
    }

    @Override
    public int getContentView() {
        return R.layout.fragment_my_joint_image;
    }

    @OnClick({R.id.llEmpty})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.llEmpty:
                // Tapping the empty view ends the hosting activity.
                mActivity.finish();
                break;
        }
    }
}
