/*
 * Lists the images the app has saved in a three-column staggered grid, with one tab per storage
 * folder. initContentView builds the adapter and the tabs. Each tab selection stores its index in
 * tabSelectIndex and calls refreshScannerFileList. That method clears the adapter, picks the
 * folder for the index, loads its files through FileBrowerManage and shows the empty view when
 * nothing is found. Tapping the empty view closes the host activity.
 */
package company.szkj.piximage.ui.result;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.material.tabs.TabLayout;
import com.yljt.platform.photopicker.ApplicationCache;
import com.yljt.platform.utils.BitmapReadUtils;
import com.yljt.platform.view.OnClick;
import com.yljt.platform.view.ViewInject;
import com.yljt.platform.widget.recyclerview.PtrRecyclerView;

import company.szkj.piximage.R;
import company.szkj.piximage.base.ABaseFragment;
import company.szkj.piximage.common.FileBrowerManage;
import company.szkj.piximage.ui.jointimage.FileImageAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 我制作的作品
 */
public class MineMakingImagesFragment extends ABaseFragment {
    @ViewInject(R.id.tlHomeTab)
    TabLayout tlHomeTab;
    /**
     * 作品列表
     */
    @ViewInject(R.id.ptrRecyclerView)
    PtrRecyclerView ptrRecyclerView;
    @ViewInject(R.id.llEmpty)
    LinearLayout llEmpty;

    private FileImageAdapter mAdapter;
    /**
     * Index of the current tab: 0 to 3 map to folders, and any other value keeps the kt_image
     * default.
     */
    private int tabSelectIndex = 0;

    @Override
    public int getContentView() {
        return R.layout.fragment_common_tab_scroll;
    }

    @Override
    public void initContentView(View view) {
        super.initContentView(view);
        initHeaderView(view);
        enableBack();
        setTitle("我制作的作品");

        // init ptr
        ptrRecyclerView.getRefreshableView().setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        // Manage mode is off and the pull mode is disabled, so the grid is display-only without
        // pull-to-refresh.
        mAdapter = new FileImageAdapter(mActivity);
        mAdapter.setManageMode(false);
        mAdapter.setMode(PtrRecyclerView.Mode.DISABLED);
        ptrRecyclerView.setAdapter(mAdapter);

        // init tlHomeTab
        initSwitchTab(tlHomeTab, R.array.images_tab_array, new OnSelectedTabListener() {
            @Override
            public void selectedIndex(int index) {
                // The index is stored before refreshing, because refreshScannerFileList reads the
                // field rather than taking a parameter.
                tabSelectIndex = index;
                refreshScannerFileList();
            }
        });

        // Loads the list for the initial tab. Because the refresh clears the adapter first, also
        // being triggered by the first tab's selection does not duplicate rows.
        refreshScannerFileList();
    }

    /**
     * 刷新数据列表
     */
    private void refreshScannerFileList() {
        // Clearing before appending keeps repeated refreshes from stacking the same files.
        mAdapter.clear();
        String filePath = ApplicationCache.getImageCachePath() + "/kt_image";
        if (tabSelectIndex == 0) {
            filePath = ApplicationCache.getImageCachePath() + "/kt_image";
        } else if (tabSelectIndex == 1) {
            filePath = ApplicationCache.getImageCachePath() + "/ps_image";
        } else if (tabSelectIndex == 2) {
            // Tab 2 reads the decoder's own cache directory instead of a subfolder of the image
            // cache.
            filePath = BitmapReadUtils.getBitmapReadUtilsCachePath();
        } else if (tabSelectIndex == 3) {
            filePath = ApplicationCache.getImageCachePath() + "/mosaic_image";
        }
        mAdapter.appendList(FileBrowerManage.getFileList(filePath));
        mAdapter.notifyDataSetChanged();

        // The empty view is shown only when the folder produced no entries, and hidden otherwise.
        if (mAdapter.getList().size() < 1) {
            llEmpty.setVisibility(View.VISIBLE);
        } else {
            llEmpty.setVisibility(View.GONE);
        }
    }

    //------------------------------------------------------------------------------------ 事件 ↓


    @OnClick({R.id.llEmpty
    })
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.llEmpty:
                // Closes the host activity rather than only this fragment.
                mActivity.finish();
                break;
        }
    }

    //------------------------------------------------------------------------------------ 事件 ↑


    //------------------------------------------------------------------------------------ UI ↓

    /**
     * TabLayout 回调
     */
    public interface OnSelectedTabListener {
        /**
         * 选中的Tab下标
         *
         * @param index 点中的Tab下标
         */
        void selectedIndex(int index);
    }

    /**
     * 初始化 切换视图
     *
     * @param mTabLayout         切换的TabLayout
     * @param titleArrayId       切换的Tab标题
     * @param onSelectedTabListener 点击Tab 回调
     */
    public void initSwitchTab(TabLayout mTabLayout, int titleArrayId,
                              final OnSelectedTabListener onSelectedTabListener) {
        // Does nothing when the layout or listener is null or the resource id is below 1.
        if (mTabLayout == null || titleArrayId < 1 || onSelectedTabListener == null)
            return;

        String[] items = mTabLayout.getContext().getResources().getStringArray(titleArrayId);
        // Fewer than five titles fit side by side as fixed tabs; for example, four titles give
        // MODE_FIXED and five give MODE_SCROLLABLE.
        if (items.length < 5) {
            mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        } else {
            mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }


        final List<String> tabs = new ArrayList<>(Arrays.asList(items));
        // The listener is registered before the tabs are added, so selecting the first tab during
        // setup already reaches it.
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (onSelectedTabListener != null) onSelectedTabListener.selectedIndex(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Tapping the already-selected tab reports its index again, which reloads that
                // folder.
                if (onSelectedTabListener != null) {
                    onSelectedTabListener.selectedIndex(tab.getPosition());
                }
            }
        });

        final int tabSize = tabs.size();
        for (int i = 0; i < tabSize; i++) {
            TabLayout.Tab tab = mTabLayout.newTab();
            tab.setText(tabs.get(i));
            // Only the first tab is added as selected.
            mTabLayout.addTab(tab, i == 0);
        }
    }

    //------------------------------------------------------------------------------------ UI ↑
}
