/*
 * Lets the user pick up to 12 phone images and join them into one picture. A loader queries
 * MediaStore for JPEG and PNG images, newest first. Each finished cursor is handed to a ThreadTask
 * that builds beans off the main thread, then refills the picker adapter. AddImageAdapter calls
 * addImageToContent after every pick change to rebuild the strip of picked thumbnails. The right
 * title button checks the count, joins the picked paths on a worker thread using the isHor choice
 * from the radio group, clears the selection and opens the preview with the result path under
 * "image_path".
 */
package company.szkj.piximage.ui.jointimage;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.yljt.platform.common.ThreadTask;
import com.yljt.platform.utils.AlertUtil;
import com.yljt.platform.utils.BitmapReadUtils;
import com.yljt.platform.utils.FileUtils;
import com.yljt.platform.utils.LogUtil;
import com.yljt.platform.view.OnClick;
import com.yljt.platform.view.ViewInject;
import com.yljt.platform.widget.dailog.LProgressLoadingDialog;
import com.yljt.platform.widget.recyclerview.PtrRecyclerView;

import company.szkj.piximage.PreviewImageActivity;
import company.szkj.piximage.R;
import company.szkj.piximage.base.ABaseFragment;
import company.szkj.piximage.common.MaterialBean;

import java.util.ArrayList;
import java.util.List;

public class JointImageFragment extends ABaseFragment {

    @ViewInject(R.id.ptrRecyclerView)
    private PtrRecyclerView ptrRecyclerView;
    @ViewInject(R.id.llMakeImageList)
    private LinearLayout llMakeImageList;
    @ViewInject(R.id.rgMakeImage)
    private RadioGroup rgMakeImage;
    private AddImageAdapter mAdapter;
    /**
     * Set by the radio group: false for rbMakeImage0 and true for rbMakeImage1. It is read when
     * the join runs.
     */
    private boolean isHor = false;
    /**
     * Array positions are used by index in the query and when reading rows (0 path, 1 name, 2 date
     * added, 3 MIME type, 4 size). Reordering the array changes both.
     */
    private final String[] IMAGE_PROJECTION = new String[]{//查询图片需要的数据列
            MediaStore.Images.Media.DATA,//图片的真实路径
            MediaStore.Images.Media.DISPLAY_NAME,//图片的显示名称
            MediaStore.Images.Media.DATE_ADDED,//图片的添加时间
            MediaStore.Images.Media.MIME_TYPE, //图片的类型
            MediaStore.Images.Media.SIZE,//图片的大小
            MediaStore.Images.Media._ID
    };
    private LoaderManager.LoaderCallbacks<Cursor> mLoaderCallback = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Selects rows with a size above 0 whose MIME type is image/jpeg or image/png, sorted
            // by date added, newest first.
            return new CursorLoader(getActivity(),
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_PROJECTION,
                    IMAGE_PROJECTION[4] + ">0 AND (" + IMAGE_PROJECTION[3] + "=? OR " +
                            IMAGE_PROJECTION[3] + "=?)",
                    new String[]{"image/jpeg", "image/png"}, IMAGE_PROJECTION[2] + " DESC");
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // The cursor belongs to the loader and is read on a worker thread. The loader closes
            // the previous cursor once this returns, so this waits for a worker still reading it.
            synchronized (JointImageFragment.this) {
                loadImagesFromPhone(data);
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // The loader closes its cursor next, so this waits for a worker still reading it.
            synchronized (JointImageFragment.this) {
            }
        }
    };

    @Override
    public void initContentView(View rootView) {
        super.initContentView(rootView);
        initHeaderView(rootView);
        enableBack();
        setTitleBg(resources.getColor(R.color.theme_color));
        setTitle(resources.getString(R.string.image_joint_title));
        setRightTitle(resources.getString(R.string.image_joint_complete));
        //设置瀑布流管理器，方向为垂直
        ptrRecyclerView.getRefreshableView().setLayoutManager(
                new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        // The adapter is handed this fragment so it can call addImageToContent after picks change.
        mAdapter = new AddImageAdapter(this);
        //设置是否为管理模式：用于判断是否展示选择框
        mAdapter.setManageMode(true);
        //PtrFrameLayout的属性:下拉刷新
        mAdapter.setMode(PtrRecyclerView.Mode.DISABLED);
        //recyclerView绑定适配器
        ptrRecyclerView.setAdapter(mAdapter);
        rgMakeImage.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rbMakeImage0:
                        isHor = false;
                        break;
                    case R.id.rbMakeImage1:
                        isHor = true;
                        break;
                }
            }
        });
    }

    /**
     * Holds the most recently started load task.
     */
    private ThreadTask threadTask;

    /**
     * 拼图图片加入生成的图片序列
     */
    public void addImageToContent() {
        ArrayList<MaterialBean> list = mAdapter.getSelectList();
        // Clears first so repeated calls rebuild the strip instead of appending duplicates.
        llMakeImageList.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            MaterialBean bean = list.get(i);
            View view = View.inflate(mActivity, R.layout.layout_list_item_makeing_image, null);
            // Each thumbnail is a square 10/34 of the screen width. For example, on a 1080 px
            // screen that is 10800 / 34 = 317 px after integer division, with a 20 px gap to the
            // right.
            int w = getResources().getDisplayMetrics().widthPixels;
            int w1 = w * 10 / 34;
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w1, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.rightMargin = 20;
            llMakeImageList.addView(view, lp);
            ImageView iVDiyStyleImage = view.findViewById(R.id.iVDiyStyleImage);
            FrameLayout.LayoutParams ivLp = (FrameLayout.LayoutParams) iVDiyStyleImage.getLayoutParams();
            ivLp.width = w1;
            ivLp.height = w1;
            TextView tVDiyStyleName = view.findViewById(R.id.tVDiyStyleName);
            // Loaded from the bean's local path. The strip follows getSelectList order, which is
            // pick order.
            Glide.with(mActivity).load(bean.path).into(iVDiyStyleImage);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    @Override
    public void lazyLoadData() {
        super.lazyLoadData();
        LogUtil.w("JointImageFragment", "hasRunningLoaders：" + LoaderManager.getInstance(this).hasRunningLoaders());
        // restartLoader with id 0 drops any earlier query for that id and runs a fresh one, so
        // each lazy load leads to a new onLoadFinished and a new load task.
        LoaderManager.getInstance(this).restartLoader(0, null, mLoaderCallback);
    }

    /**
     * Filled on the worker thread and read in onResult once the load completes, each under the
     * fragment's lock.
     */
    List<MaterialBean> images = new ArrayList<>();

    /**
     * 通过 Cursor 获取本地所有图片
     */
    private synchronized void loadImagesFromCursor(Cursor cursor) {
        // With a null cursor, or one the loader has closed since, images keeps the previous load.
        if (cursor == null || cursor.isClosed())
            return;
        // Cleared only once the cursor is usable, so a skipped call keeps the earlier results.
        images.clear();
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (true) {
                // 获取图片的路径
                String path = cursor.getString(cursor.getColumnIndexOrThrow(IMAGE_PROJECTION[0]));
                // 获取图片名称
                String filename = cursor.getString(cursor.getColumnIndexOrThrow(IMAGE_PROJECTION[1]));
                long time = cursor.getLong(cursor.getColumnIndexOrThrow(IMAGE_PROJECTION[2]));
                // Rows whose file is not on disk or whose display name is empty are left out. The
                // date-added value is stored as read.
                if (FileUtils.isFileExists(path) && !TextUtils.isEmpty(filename)) {
                    MaterialBean bean = new MaterialBean();
                    bean.name = filename;
                    bean.path = path;
                    bean.time = time;
                    bean.isSelected = false;
                    images.add(bean);
                }
                // Stops if the cursor is closed or the last row has been passed.
                if (cursor.isClosed() || !cursor.moveToNext())
                    break;
            }
        }
    }

    /**
     * The task's onStart shows a loading dialog. The cursor is read in the background, and
     * onResult hides the dialog and swaps the adapter contents.
     */
    private void loadImagesFromPhone(final Cursor data) {
        class LoadImagesTask extends ThreadTask<String> {
            @Override
            public void onStart() {
                super.onStart();
                String message = mActivity.getString(R.string.loading_);
                LProgressLoadingDialog.initProgressLoadingDialog(mActivity, message);
            }

            @Override
            public String onDoInBackground() {
                String newJointPath = "";
                loadImagesFromCursor(data);
                return newJointPath;
            }

            @Override
            public void onResult(String newJointPath) {
                super.onResult(newJointPath);
                LProgressLoadingDialog.closeDialog();
                // The old items are dropped before the new ones are appended, so the grid ends up
                // holding exactly the latest load.
                mAdapter.clear();
                synchronized (JointImageFragment.this) {
                    mAdapter.appendList(images);
                }
                mAdapter.notifyDataSetChanged();
                // Rebuilds the strip from the adapter's current selection list.
                addImageToContent();
            }
        }
        threadTask = new LoadImagesTask();
        threadTask.execute();
    }

    @Override
    public int getContentView() {
        return R.layout.fragment_joint_image;
    }

    @OnClick({R.id.tvRight})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvRight:
                // Only 1 to 12 picks go on to the join. With 0 picks the not-selected tip is
                // shown, and with 13 or more the maximum tip is shown.
                ArrayList<MaterialBean> list = mAdapter.getSelectList();
                if (!(list.size() > 0)) {
                    String message = resources.getString(R.string.imageNotSelectedTip);
                    AlertUtil.showDialogAlert(mActivity, message);
                } else if (list.size() > 12) {
                    String message = resources.getString(R.string.imageNotSelectedMaxTip);
                    AlertUtil.showDialogAlert(mActivity, message);
                } else {
                    doImageJointAll(list);
                }
                break;
        }
    }

    /**
     * The join runs in the background, so the dialog stays up until onResult.
     */
    private void doImageJointAll(final ArrayList<MaterialBean> materialBeanArrayList) {
        class JointImageTask extends ThreadTask<String> {

            @Override
            public void onStart() {
                super.onStart();
                String message = mActivity.getString(R.string.jointImageDoing);
                LProgressLoadingDialog.initProgressLoadingDialog(mActivity, message);
            }

            @Override
            public String onDoInBackground() {
                return makeJointImagePath(materialBeanArrayList);
            }

            @Override
            public void onResult(String newJointPath) {
                super.onResult(newJointPath);
                LProgressLoadingDialog.closeDialog();
                // The selection is cleared before the grid and the strip are redrawn, so both show
                // no picks when the preview opens.
                mAdapter.clearSelectList();
                mAdapter.notifyDataSetChanged();
                addImageToContent();
                Intent intent = new Intent(mActivity, PreviewImageActivity.class);
                intent.putExtra("image_path", newJointPath);
                startActivity(intent);
            }
        }
        new JointImageTask().execute();
    }

    /**
     * Keeps pick order and skips beans with an empty path. For example, three picks where one has
     * no path join two images. isHor is passed through unchanged.
     */
    private String makeJointImagePath(ArrayList<MaterialBean> materialBeanArrayList) {
        ArrayList<String> pathlist = new ArrayList<>();
        for (int i = 0; i < materialBeanArrayList.size(); i++) {
            if (!TextUtils.isEmpty(materialBeanArrayList.get(i).path)) {
                pathlist.add(materialBeanArrayList.get(i).path);
            }
        }
        String newPath = BitmapReadUtils.newJointMuchBitmapPath(pathlist, isHor);
        LogUtil.e("newJointMuchBitmapPath", "打印图执行拼接合成--->图片地址：" + newPath);
        return newPath;
    }
}
