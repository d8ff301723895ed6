/* Stand-in for the maker's drawing library (com.szkj.library.canvas, not served by any registry): stroke shapes. */
package com.szkj.library.canvas;

public enum DoodleShape {
    HAND_WRITE
}
