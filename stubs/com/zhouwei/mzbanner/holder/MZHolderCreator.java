/* Stand-in for the MZBannerView library's MZHolderCreator (not served by any registry): one holder per banner page. */
package com.zhouwei.mzbanner.holder;

public interface MZHolderCreator<VH extends MZViewHolder> {
    VH createViewHolder();
}
