/*
 * Shows an update prompt built from a ConfigInfo when the installed version code is below the
 * newest one in the application config. The two-argument showDialog stores the config, then the
 * one-argument form inflates the layout, fills the HTML content and wires the buttons. An
 * updateFlag of 1 removes the cancel path, so leaving needs the OK button, which opens the
 * download link in a browser.
 */
package company.szkj.piximage.dialog;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.yljt.platform.utils.BrowserUtil;
import com.yljt.platform.utils.PkgUtil;
import com.yljt.platform.widget.dailog.BaseDialog;

import company.szkj.piximage.ApplicationLL;
import company.szkj.piximage.R;
import company.szkj.piximage.model.ConfigInfo;

public class AppUpdateDialog extends BaseDialog {

    /**
     * Kept between calls, so a later plain showDialog(Context) reuses the last config passed in.
     */
    private ConfigInfo configInfo;

    public void showDialog(Context mContext,  ConfigInfo configInfo) {
        this.configInfo = configInfo;
        showDialog(mContext);
    }

    @Override
    public void showDialog(Context mContext) {
        init(mContext, R.layout.layout_app_update);
        Button btnAppUpdateOk = alertDialog.findViewById(R.id.btnAppUpdateOk);
        Button btnAppUpdateCancel = alertDialog.findViewById(R.id.btnAppUpdateCancel);
        TextView tvAppUpdateTitle = alertDialog.findViewById(R.id.tvAppUpdateTitle);
        TextView tvAppUpdateContent = alertDialog.findViewById(R.id.tvAppUpdateContent);

        if (configInfo != null) {
            if (!TextUtils.isEmpty(configInfo.updateContent)) {
                // Content is parsed as HTML, so markup in updateContent is rendered as formatting;
                // an empty value keeps the layout's text.
                tvAppUpdateContent.setText(Html.fromHtml(configInfo.updateContent));
            }

            // forced update: the dialog cannot be dismissed
            if (configInfo.updateFlag == 1) {
                this.alertDialog.setCancelable(false);
                btnAppUpdateCancel.setVisibility(View.GONE);
            }
        }

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == btnAppUpdateCancel) {
                    closeLDialog();
                } else if (v == btnAppUpdateOk) {
                    if (!TextUtils.isEmpty(configInfo.versionNewestUrl)) {
                        BrowserUtil.linkToWebSite(mContext, configInfo.versionNewestUrl);
                    }

                    // Closes even when the URL is empty, so OK always dismisses the prompt.
                    closeLDialog();
                }
            }
        };

        btnAppUpdateCancel.setOnClickListener(listener);
        btnAppUpdateOk.setOnClickListener(listener);
        showDialog();
    }

    public static void checkThisAppVersion(Context mContext) {
        if (ApplicationLL.instance != null && ApplicationLL.instance.configInfo != null) {
            // Prompts only when strictly lower: installed 5 with newest 6 shows the dialog, while
            // 6 and 6 show nothing. A missing application instance or config also shows nothing.
            if (PkgUtil.getVersionCode(mContext) < ApplicationLL.instance.configInfo.versionCodeNewest) {
                new AppUpdateDialog().showDialog(mContext, ApplicationLL.instance.configInfo);
            }
        }
    }
}
