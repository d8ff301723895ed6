/*
 * Holds one selectable option with name, path, color, geometry and font-size fields.
 * AddWordActivity uses name, extendColor as swatch and text color, specialColor as label text
 * color, and isSelected for the tapped swatch.
 */
package company.szkj.piximage.imageframe;

import java.io.Serializable;

/**
 * 自定义属性bean
 *
 */
public class DiyAttrBean implements Serializable {

    private static final long serialVersionUID = -114425485072630639L;

    public String id;
    public String name;
    public String path;
    public String showPath;
    public String specialColor;
    public String extendColor;
    public String fontSizeContent;
    /**
     * AddWordActivity's tap handler clears this flag on all entries before setting it on one.
     */
    public boolean isSelected = false;

    public int top;
    public int left;
    public int right;
    public int bottom;
    public int width;
    public int height;
    //字体大小
    public int fontSize;

}
