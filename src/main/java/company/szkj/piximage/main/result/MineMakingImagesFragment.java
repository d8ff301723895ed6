/*
 * Shows the image files kept in one of four directories as a three-column staggered grid, with a
 * tab strip that picks the directory. initContentView builds the adapter, then wires the tabs so
 * that each selection or reselection stores the index and reloads the list, and finally loads the
 * default tab once. Each reload clears the adapter, lists the chosen directory's files and shows
 * or hides the empty view based on the resulting count.
 */
package company.szkj.piximage.main.result;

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

public class MineMakingImagesFragment extends ABaseFragment{

    @ViewInject(R.id.llEmpty)
    LinearLayout llEmpty;
    @ViewInject(R.id.tlHomeTab)
    TabLayout tlHomeTab;
    @ViewInject(R.id.ptrRecyclerView)
    PtrRecyclerView ptrRecyclerView;

    private FileImageAdapter mAdapter;

    /**
     * Index of the chosen tab, read by refreshScannerFileList to pick the directory; it starts at
     * 0, the kt_image folder.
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

        ptrRecyclerView.getRefreshableView().setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        mAdapter = new FileImageAdapter(mActivity);
        mAdapter.setManageMode(false);
        mAdapter.setMode(PtrRecyclerView.Mode.DISABLED);
        ptrRecyclerView.setAdapter(mAdapter);

        initSwitchTab(tlHomeTab, R.array.images_tab_array, new OnSelectedTabListener() {
            @Override
            public void selectedIndex(int index) {
                tabSelectIndex = index;
                refreshScannerFileList();
            }
        });
        // Loads the default tab once, after the tab listener is registered.
        refreshScannerFileList();
    }

    /**
     * Rebuilds the grid from scratch for the current tabSelectIndex. Indexes 0 to 3 map to
     * kt_image, ps_image, the BitmapReadUtils cache and mosaic_image, in that order.
     */
    private void refreshScannerFileList() {
        // Clearing first keeps files from the earlier tab out of the new list, since appendList
        // adds to what is already there.
        mAdapter.clear();

        // This default also covers any index outside 0 to 3.
        String dirPath = ApplicationCache.getAppCachePath() + "/kt_image";

        if (tabSelectIndex == 0)
            dirPath = ApplicationCache.getAppCachePath() + "/kt_image";
        else if (tabSelectIndex == 1)
            dirPath = ApplicationCache.getAppCachePath() + "/ps_image";
        else if (tabSelectIndex == 2)
            dirPath = BitmapReadUtils.getBitmapReadUtilsCachePath();
        else if (tabSelectIndex == 3)
            dirPath = ApplicationCache.getAppCachePath() + "/mosaic_image";

        mAdapter.appendList(FileBrowerManage.getFileList(dirPath));
        mAdapter.notifyDataSetChanged();

        // An empty or missing folder yields a size of 0, so the empty view is shown.
        if (mAdapter.getList().size() < 1) {
            llEmpty.setVisibility(View.VISIBLE);
        } else {
            llEmpty.setVisibility(View.GONE);
        }
    }

    /**
     * Tapping the empty view closes the host activity.
     */
    @OnClick({R.id.llEmpty})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.llEmpty:
                mActivity.finish();
                break;
        }
    }

    /**
     * Returns without doing anything if the view is null, the array id is below 1, or the listener
     * is null. Fewer than five titles use fixed tabs and five or more scroll; for example, four
     * titles give fixed tabs. The listener is attached before any tab is added.
     */
    public void initSwitchTab(TabLayout tlHomeTab, int array, final OnSelectedTabListener onSelectedTabListener) {
        if (tlHomeTab == null || array < 1 || onSelectedTabListener == null)
            return;

        String[] tabTitles = tlHomeTab.getContext().getResources().getStringArray(array);
        if (tabTitles.length < 5) {
            tlHomeTab.setTabMode(TabLayout.MODE_FIXED);
        } else {
            tlHomeTab.setTabMode(TabLayout.MODE_SCROLLABLE);
        }

        List<String> selectedTitles = new ArrayList<>(Arrays.asList(tabTitles));

        tlHomeTab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (onSelectedTabListener != null) {
                    onSelectedTabListener.selectedIndex(tab.getPosition());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            // Reselection also reports the index, so tapping the current tab rescans its folder.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (onSelectedTabListener != null) {
                    onSelectedTabListener.selectedIndex(tab.getPosition());
                }
            }
        });

        for (int i = 0; i < selectedTitles.size(); i++) {
            TabLayout.Tab tab = tlHomeTab.newTab();
            tab.setText(selectedTitles.get(i));
            // Only the first tab, at i == 0, is added as selected.
            tlHomeTab.addTab(tab, i == 0);
        }
    }

    public interface OnSelectedTabListener {

        void selectedIndex(int itemIndex);

    }
}
