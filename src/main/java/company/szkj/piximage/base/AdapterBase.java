/*
 * Generic list adapter base that keeps items in mList and gives subclasses a LayoutInflater and
 * PageJumpUtils built from the given context. The list may stay null: getCount then reports 0, and
 * getList, appendList, append and clear first create an empty ArrayList. None of these methods
 * call notifyDataSetChanged, so callers must do so after changing the list.
 */
package company.szkj.piximage.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import company.szkj.piximage.common.IConstant;
import company.szkj.piximage.common.PageJumpUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class AdapterBase<T> extends BaseAdapter implements IConstant {
    protected Context mContext;
    protected LayoutInflater mLayoutInflater;
    protected PageJumpUtils mPageJumpUtils;
    public List<T> mList;

    public AdapterBase(Context pContext) {
        mContext = pContext;
        initViewUtils();
    }

    public AdapterBase(Context pContext, List<T> pList) {
        mContext = pContext;
        // The caller's list is kept by reference, so later changes to it show up in this adapter.
        mList = pList;
        initViewUtils();
    }


    private void initViewUtils() {
        mLayoutInflater = LayoutInflater.from(mContext);
        mPageJumpUtils = new PageJumpUtils(mContext);
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public T getItem(int pPosition) {
        // Unlike getCount, this assumes a non-null list and a valid position; otherwise it throws.
        return mList.get(pPosition);
    }

    @Override
    public long getItemId(int pPosition) {
        // Ids are positions, so they shift when items are inserted or removed.
        return pPosition;
    }

    public List<T> getList() {
        if (mList == null) {
            mList = new ArrayList<T>();
        }
        return mList;
    }

    public void setList(List<T> pList) {
        mList = pList;
    }

    public void appendList(List<T> pList) {
        if (mList == null) {
            mList = new ArrayList<T>();
        }
        // Throws NullPointerException if pList is null.
        mList.addAll(pList);
    }

    public void append(T pT) {
        if (mList == null) {
            mList = new ArrayList<T>();
        }
        mList.add(pT);
    }

    public void clear() {
        if (mList == null) {
            mList = new ArrayList<T>();
        }
        mList.clear();
    }

    public LayoutInflater getLayoutInflater() {
        return mLayoutInflater;
    }

    public void setLayoutInflater(LayoutInflater pLayoutInflater) {
        this.mLayoutInflater = pLayoutInflater;
    }
}
