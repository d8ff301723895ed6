/*
 * Callback WX_Pay invokes when placing an order fails.
 */
package company.szkj.piximage.wxapi;

public interface OnFailedListener {
    void loadFailed();
}
