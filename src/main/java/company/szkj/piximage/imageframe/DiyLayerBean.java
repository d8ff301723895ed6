/*
 * Describes one layer of an edited picture: rotation, scale, center, bounds, movement limits and
 * position, plus image references or text with its color, line length and font. It is Serializable
 * so it can travel as an Intent extra. AddWordActivity fills only editWord, editWordColor and
 * editWordLineLength.
 */
package company.szkj.piximage.imageframe;

import java.io.Serializable;

/**
 * 自定义图层bean
 *
 */
public class DiyLayerBean implements Serializable {

    private static final long serialVersionUID = -114425485072630639L;

    //图片角度
    public float degree = 0;
    //图片缩放比例
    public float scale = 1f;
    //中心点x坐标
    public float centerPointX = 0;
    //中心点y坐标
    public float centerPointY = 0;

    //图片显示的宽度
    public int width = 0;
    //图片显示的高度
    public int height = 0;

    //图片显示坐标左边坐标
    public int left = 0;
    //图片显示坐标顶部坐标
    public int top = 0;
    //图片显示坐标右边坐标
    public int right = 0;
    //图片显示坐标底部坐标
    public int bottom = 0;

    //可缩放的xy坐标范围
    public int leftLimit = 0;
    public int topLimit = 0;
    public int rightLimit = 0;
    public int bottomLimit = 0;

    //图片显示的X坐标
    public float x = 0;
    //图片显示的Y坐标
    public float y = 0;

    //编辑模式
    public int editMode = 0;
    //传递的图片标记
    public String editImagePath;
    public String editImageUrl;
    public String editWord;
    /**
     * Holds a color string taken from the seven_color array that AddWordActivity also passes to
     * Color.parseColor. The line length below comes from that page's seek bar, so it is 1 to 30.
     */
    public String editWordColor;
    //单行字数
    public int editWordLineLength;
    //字体尺寸（width）
    public int editWordFontSize;
    //字符id、字体路径
    public String editWordFont;
    public String editWordFontPath;
    //文字显示图片路径
    public String editWordImagePath;
    //是否已经改变
    public boolean isUpdate = false;
    public String id;

}
