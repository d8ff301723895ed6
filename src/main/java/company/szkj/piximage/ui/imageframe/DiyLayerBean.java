/*
 * Serializable layer state with public fields for rotation, scale, centre point, size, bounds,
 * limits, position, edit mode and text, image or font content. AddWordActivity sets only editWord,
 * editWordColor and editWordLineLength before returning the bean in its result Intent.
 */
package company.szkj.piximage.ui.imageframe;

import java.io.Serializable;

public class DiyLayerBean implements Serializable {
    private static final long serialVersionUID = -114425485072630639L;
    public String id;
    public float degree = 0;//代表旋转角度
    public float scale = 1;//代表当前的缩放位置
    public float centerPointX = 0, centerPointY = 0;//代表当前View的中心点
    public int width = 0, height = 0;
    public int left = 0, top = 0, right = 0, bottom = 0;
    public int leftLimit = 0, topLimit = 0, rightLimit = 0, bottomLimit = 0;
    public float x = 0, y = 0;
    public int editMode = 0;
    public boolean isUpdate = false;
    public String editWord;
    public String editWordColor;
    public String editImagePath;
    public String editImageUrl;
    public String editWordImagePath;
    public String editWordFont;
    public String editWordFontPath;
    public int editWordFontSize;
    public int editWordLineLength;
}
