/*
 * Width and height pair, plus a helper that fits one aspect ratio inside a target box.
 */
package company.szkj.piximage.ui.imageframe;

import com.yljt.platform.utils.LogUtil;

import java.io.Serializable;

public class DesignParamBean implements Serializable {
    private static final long serialVersionUID = -114425485072630639L;
    public float width;
    public float height;

    /**
     * Keeps the aspect ratio of knowParam and fits it inside factUseParam. It starts at the target
     * width and derives the height; if that height is too tall, it scales both sides down so the
     * height matches. Example: known size 200x100 in a 300x100 box gives ratio 2 and height 150 >
     * 100, so the scale is 100/150 and the result is 200x100.
     */
    public static DesignParamBean getFitDesignParam(DesignParamBean knowParam, DesignParamBean factUseParam) {
        float scale = 1.0f;
        float imageRatio = knowParam.width / knowParam.height;
        float targetW = factUseParam.width;
        float targetH = targetW / imageRatio;
        if (targetH > factUseParam.height) {
            scale = factUseParam.height / (targetW / imageRatio);
        }
        float scaleW = targetW * scale;
        float scaleH = targetH * scale;
        LogUtil.e("FitScale", "  knowParam.width" + knowParam.width + "  knowParam.height" + knowParam.height + "  factUseParam.width" + factUseParam.width + "  factUseParam.height" + factUseParam.height);
        DesignParamBean designParamBean = new DesignParamBean();
        designParamBean.width = scaleW;
        designParamBean.height = scaleH;
        LogUtil.e("FitScale", "  designParamBean.width" + designParamBean.width + "  designParamBean.height" + designParamBean.height);
        return designParamBean;
    }
}
