/*
 * Shows the picker grid for joining images and keeps the user's picks in the order they were made.
 * Ticking a cell appends its bean to selectImageList and numbers it 1, 2, 3… in sortPosition.
 * Unticking removes it and renumbers the rest. After each change the whole grid is redrawn and the
 * owning JointImageFragment is told to rebuild its strip of picked thumbnails. Selection lives in
 * two places that must agree: the isSelected flag on each bean and the selectImageList order.
 */
package company.szkj.piximage.ui.jointimage;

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

import java.util.ArrayList;

/**
 * @Description 拼图适配器
 */
public class AddImageAdapter extends RecyclerViewAdapterBase<MaterialBean> {

    /**
     * Read on every bind. When false, the tick box and order label are hidden and no click
     * listeners are attached in that bind.
     */
    private boolean isManageMode = true;
    /**
     * Picked beans in pick order. Each bean's sortPosition is its 1-based index here, which the
     * grid shows as its label.
     */
    private ArrayList<MaterialBean> selectImageList = new ArrayList<>();
    private JointImageFragment fragment;

    public AddImageAdapter(JointImageFragment context) {
        super(context.getContext());
        this.fragment = context;
    }

    /**
     * Returns the field itself rather than a copy, so callers see later picks and clears.
     */
    public ArrayList<MaterialBean> getSelectList() {
        return selectImageList;
    }

    /**
     * Flags are reset before the list is emptied, because afterwards the picked beans can no
     * longer be reached. sortPosition is left as is, but it is only shown while isSelected is
     * true.
     */
    public void clearSelectList() {
        for (MaterialBean bean : selectImageList) {
            bean.isSelected = false;
        }
        selectImageList.clear();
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
     * Example: with B already picked as 1 and the list ordered A, B, C, A becomes 2 and C becomes
     * 3. B keeps 1.
     */
    public void selectAll() {
        for (int i = 0; i < mList.size(); i++) {
            MaterialBean bean = mList.get(i);
            // Beans not yet ticked join the pick order after those already picked.
            if (!bean.isSelected) {
                selectImageList.add(bean);
                bean.sortPosition = selectImageList.size();
            }
            bean.isSelected = true;
        }
        notifyDataSetChanged();
        fragment.addImageToContent();
    }

    /**
     * 移除某一个对象
     *
     * @param data 要被移除的对象
     */
    public void removeThis(MaterialBean data) {
        // Matches by path, not by identity. If several entries share the path, the last match is
        // the one removed.
        int removeIndex = -1;
        for (int i = 0; i < selectImageList.size(); i++) {
            MaterialBean bean = selectImageList.get(i);
            if (bean.path.equals(data.path)) {
                removeIndex = i;
            }
        }
        if (removeIndex != -1) {
            selectImageList.remove(removeIndex);
        }
        // Renumbers the survivors 1..n so the labels stay gap-free. For example, picks A=1, B=2,
        // C=3 become A=1, C=2 after removing B.
        for (int i = 0; i < selectImageList.size(); i++) {
            MaterialBean bean = selectImageList.get(i);
            bean.sortPosition = i + 1;
        }
    }

    /**
     * Sizes a cell so that showCount of them fill the screen width less the padding, with height =
     * width / whBili. For example, on a 1080 px screen at density 3, 10 dp is 30 px, so the width
     * is 1050 / 3 = 350 and the height is 350 / 0.75 = 466 after truncation. The view's existing
     * LayoutParams are edited in place.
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
            // The image and the order label get the same cell size, so the label is laid over the
            // full cell.
            daynamicCalImageWH(content.ivDesignItemImage, 10, 3, 0.75);
            daynamicCalImageWH(content.tvDesignItemDate, 10, 3, 0.75);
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
            if (isManageMode) {
                content.ivDesignItemSelect.setVisibility(View.VISIBLE);
                if (material.isSelected) {
                    content.tvDesignItemDate.setVisibility(View.VISIBLE);
                    // Shows the 1-based pick position from sortPosition.
                    content.tvDesignItemDate.setText("第" + material.sortPosition + "个");
                    content.ivDesignItemSelect.setImageResource(R.drawable.ic_checked);
                } else {
                    content.tvDesignItemDate.setVisibility(View.GONE);
                    content.ivDesignItemSelect.setImageResource(R.drawable.ic_check);
                }
                // Both the tick box and the image toggle the selection.
                content.ivDesignItemSelect.setOnClickListener(new DetailListener(material));
                content.ivDesignItemImage.setOnClickListener(new DetailListener(material));
            } else {
                content.tvDesignItemDate.setVisibility(View.GONE);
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
            // Picking appends and takes the new size as the position. Unpicking goes through
            // removeThis, which renumbers the rest. The full redraw is needed because other cells'
            // labels may shift.
            bean.isSelected = !bean.isSelected;
            if (bean.isSelected) {
                selectImageList.add(bean);
                bean.sortPosition = selectImageList.size();
            } else {
                removeThis(bean);
            }
            notifyDataSetChanged();
            fragment.addImageToContent();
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
