/*
 * Serializable attribute record with public fields for name, colours, font size, paths, size,
 * bounds and a selection flag. AddWordActivity sets name, extendColor, specialColor and isSelected
 * on its colour swatches.
 */
package company.szkj.piximage.ui.imageframe;

import java.io.Serializable;

public class DiyAttrBean implements Serializable {
    private static final long serialVersionUID = -114425485072630639L;
    public String id;
    public int fontSize;
    public String fontSizeContent;
    public String name;
    public String path;
    public String extendColor;
    public String specialColor;
    public int width;
    public int height;
    public int left;
    public int top;
    public int right;
    public int bottom;
    public boolean isSelected = false;
    public String showPath;
}
