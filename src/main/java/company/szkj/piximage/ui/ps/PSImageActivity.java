package company.szkj.piximage.ui.ps;

import company.szkj.piximage.ui.imageframe.HighBaseImageActivity;

/**
 * 模板合成: the picture editor under its own title.
 */
public class PSImageActivity extends HighBaseImageActivity {

    @Override
    protected String getEditTitle() {
        return "模板合成";
    }
}
