/*
 * Holds a width and height pair, and fits one size inside a box while keeping its aspect ratio.
 * getFitDesignParam returns a new bean and leaves both inputs unchanged.
 */
package company.szkj.piximage.imageframe;

import com.yljt.platform.utils.LogUtil;

import java.io.Serializable;

/**
 * 编辑页面传递过来的设计参数
 *
 */
public class DesignParamBean implements Serializable {
    /**
     * A fixed serialVersionUID keeps the serialized form stable; DiyAttrBean and DiyLayerBean use
     * the same value.
     */
    private static final long serialVersionUID = -114425485072630639L;
    //实际展览宽度、高度
    public float width;
    public float height;

    /**
     * Fills the box width first and derives the height from the original ratio. If that height
     * overflows the box, both sides shrink by box height over derived height. Example: 200x100
     * into a 300x100 box gives 300x150, then a scale of 2/3, so the result is 200x100. A zero
     * height gives Infinity or NaN through float division, not an exception.
     */
    public static DesignParamBean getFitDesignParam(DesignParamBean orginalDesignParam, DesignParamBean fitDesignParam) {
        float scale = 1;
        float imageRatio = orginalDesignParam.width / orginalDesignParam.height;
        float nfitWidth = fitDesignParam.width;
        float nfitHeight = nfitWidth /imageRatio;
        if (nfitHeight > fitDesignParam.height) {
            scale = fitDesignParam.height  / nfitHeight;
        }

        float nfitNatureImageWidth = nfitWidth * scale;
        float nfitNatureImageHeight = nfitHeight * scale;
        LogUtil.e("FitScale", "  knowParam.width" + orginalDesignParam.width + "  knowParam.height" + orginalDesignParam.height + "  factUseParam.width" + fitDesignParam.width + "  factUseParam.height" + fitDesignParam.height);

        DesignParamBean designParamBean = new DesignParamBean();
        designParamBean.width = nfitNatureImageWidth;
        designParamBean.height = nfitNatureImageHeight;
        LogUtil.e("FitScale", "  designParamBean.width" + designParamBean.width + "  designParamBean.height" + designParamBean.height);

        return designParamBean;
    }
}
