/*
 * Holds a stroke path, its size and one of three integer type codes.
 */
package company.szkj.piximage.ui.mosaic;

import android.graphics.Path;

public class MosaicPath {
    public static int TYPE_PIC = 1;
    public static int TYPE_SMUDGE = 2;
    public static int TYPE_CLEAN = 3;
    public float size;
    public Path path;
    public int type;
}
