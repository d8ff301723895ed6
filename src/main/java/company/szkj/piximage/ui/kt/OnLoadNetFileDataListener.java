/*
 * Callback pair for a network load that yields raw bytes or a failure.
 */
package company.szkj.piximage.ui.kt;

public interface OnLoadNetFileDataListener {
    void loadSuccess(byte[] byteArray);

    void loadFailed();
}
