/* Stand-in for the com.framework callbacks library's OnTDataListener (not served by any registry): receives the loaded value. */
package com.framework.callback;

public interface OnTDataListener<T> {
    void loadSuccess(T data);
}
