/*
 * Lists image files in a three-column grid, showing each file's time under it. Tapping an image
 * opens it in the preview page. Selection here is only the isSelected flag on each bean. There is
 * no pick order, and nothing is reported back to a fragment. getSelectList derives the picked
 * items from those flags each time it is called. The tick box is shown only in manage mode.
 */
package company.szkj.piximage.ui.jointimage;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.yljt.platform.utils.SizeUtils;
import com.yljt.platform.view.ViewInject;
import com.yljt.platform.view.ViewUtils;
import com.yljt.platform.widget.recyclerview.RecyclerViewAdapterBase;

import company.szkj.piximage.R;
import company.szkj.piximage.common.MaterialBean;
import company.szkj.piximage.common.PageJumpUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * @Description file文件夹图片的适配器
 */
public class FileImageAdapter extends RecyclerViewAdapterBase<MaterialBean> {

    /**
     * Read on every bind. When false, the tick box is hidden, but the time and the preview click
     * stay.
     */
    private boolean isManageMode = true;

    public FileImageAdapter(Context context) {
        super(context);
    }

    public void setManageMode(boolean isManageMode) {
        this.isManageMode = isManageMode;
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
        View headerView = getLayoutInflater().inflate(R.layout.layout_list_item_common_image, parent, false);
        return new ContentViewHolder(headerView);
    }

    /**
     * Sets every flag and redraws. No order is kept, so nothing is numbered.
     */
    public void selectAll() {
        for (int i = 0; i < mList.size(); i++) {
            MaterialBean bean = mList.get(i);
            bean.isSelected = true;
        }
        notifyDataSetChanged();
    }

    /**
     * Builds a new list on each call, in adapter order, from the isSelected flags. It is empty
     * when nothing is ticked.
     */
    public ArrayList<MaterialBean> getSelectList() {
        ArrayList<MaterialBean> selectedList = new ArrayList<>();
        for (int i = 0; i < mList.size(); i++) {
            MaterialBean bean = mList.get(i);
            if (bean.isSelected) {
                selectedList.add(mList.get(i));
            }
        }
        return selectedList;
    }

    /**
     * Same formula as the picker grid: width = (screen width − padding) / showCount and height =
     * width / whBili. In this adapter only the image view is sized.
     */
    public void daynamicCalImageWH(View itemView, int leftAndRightPaddingDesignDp,
                                   int showCount, double whBili) {
        int leftAndRightPadding = SizeUtils.dp2px(mContext, leftAndRightPaddingDesignDp);
        int screenW = mContext.getResources().getDisplayMetrics().widthPixels - leftAndRightPadding;
        int itemDesignWidth = screenW / showCount;
        double height = itemDesignWidth / whBili;
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        params.width = itemDesignWidth;
        params.height = (int) height;
    }

    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof ContentViewHolder) {
            MaterialBean material = getItem(position);
            ContentViewHolder content = (ContentViewHolder) viewHolder;
            daynamicCalImageWH(content.ivDesignItemImage, 10, 3, 0.75);
            if (TextUtils.isEmpty(material.visit_url) && !TextUtils.isEmpty(material.path)) {
                String imgUrl = "file://" + material.path;
                Glide.with(mContext)
                        .load(imgUrl)
                        .into(content.ivDesignItemImage);
            } else {
                Glide.with(mContext)
                        .load(material.visit_url)
                        .into(content.ivDesignItemImage);
            }
            content.ivDesignItemImage.setOnClickListener(new DetailListener(material));
            // DateFormat.format treats a numeric time as milliseconds since the epoch. A new
            // formatter is built for every bind.
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(material.time);
            content.tvDesignItemName.setText(time);
            content.tvDesignItemName.setVisibility(View.VISIBLE);
            // In manage mode the tick box only mirrors isSelected. Its click opens the preview
            // rather than toggling.
            if (isManageMode) {
                content.ivDesignItemSelect.setVisibility(View.VISIBLE);
                if (material.isSelected) {
                    content.ivDesignItemSelect.setImageResource(R.drawable.ic_checked);
                } else {
                    content.ivDesignItemSelect.setImageResource(R.drawable.ic_check);
                }
                content.ivDesignItemSelect.setOnClickListener(new DetailListener(material));
                content.ivDesignItemImage.setOnClickListener(new DetailListener(material));
            } else {
                content.ivDesignItemSelect.setVisibility(View.GONE);
            }
        }
    }

    class DetailListener implements View.OnClickListener {

        MaterialBean bean;

        public DetailListener(MaterialBean bean) {
            this.bean = bean;
        }

        @Override
        public void onClick(View v) {
            // Opens the preview for the bean's local path.
            new PageJumpUtils(mContext).jumpToPreviewImage(bean.path, false);
        }
    }

    static class ContentViewHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.tvDesignItemName)
        public TextView tvDesignItemName;
        @ViewInject(R.id.tvDesignItemDate)
        public TextView tvDesignItemDate;
        @ViewInject(R.id.ivDesignItemImage)
        public ImageView ivDesignItemImage;
        @ViewInject(R.id.ivDesignItemSelect)
        public ImageView ivDesignItemSelect;

        public ContentViewHolder(View itemView) {
            super(itemView);
            ViewUtils.inject(this, itemView);
        }

    }
}
