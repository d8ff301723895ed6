/*
 * Data for one stroke: its path, a TYPE_ constant for the brush, and width.
 */
package company.szkj.piximage.main.mosaic;

import android.graphics.Path;

public class MosaicPath {

    public static int TYPE_PIC = 1; // 用图片作为绘制画笔
    public static int TYPE_SMUDGE = 2;//用模糊值作为画笔
    public static int TYPE_CLEAN = 3;//画笔擦除

    public Path path;
    public int type;
    public float size;
}
