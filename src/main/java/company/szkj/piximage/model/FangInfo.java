/*
 * Bmob record with four public string fields: H5Url, imageUrl, content and source.
 */
package company.szkj.piximage.model;

import cn.bmob.v3.BmobObject;

public class FangInfo extends BmobObject {
    private static final long serialVersionUID = -2892984537710941424L;
    public String H5Url;
    public String imageUrl;
    public String content;
    public String source;
}
