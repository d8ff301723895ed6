/* Stand-in for the maker's drawing library (com.szkj.library.canvas, not served by any registry): the doodle board. */
package com.szkj.library.canvas.core;

public interface IDoodle {
    /** Pixels of the picture that one unit (1dp on screen) covers. */
    float getUnitSize();

    /** Brush width in pixels of the picture. */
    void setSize(float size);
}
