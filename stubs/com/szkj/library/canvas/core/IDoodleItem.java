/* Stand-in for the maker's drawing library (com.szkj.library.canvas, not served by any registry): an item drawn on
 * the board, as pens see it. */
package com.szkj.library.canvas.core;

public interface IDoodleItem {
}
