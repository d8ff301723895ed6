/*
 * Holds four public string constants used as save path names: kt_image, ps_image, mosaic_image and
 * pt_image.
 */
package company.szkj.piximage.ui;

public class FileSavePaths {
    public final static String PATH_KT_IMAGE = "kt_image";
    public final static String PATH_PS_IMAGE = "ps_image";
    public final static String PATH_MOSAIC_IMAGE = "mosaic_image";
    public final static String PATH_PT_IMAGE = "pt_image";
}
