/* Stand-in for the com.framework callbacks library's OnLoadDataListener (not served by any registry): told when a load or check succeeded. */
package com.framework.callback;

public interface OnLoadDataListener {
    void loadSuccess();
}
