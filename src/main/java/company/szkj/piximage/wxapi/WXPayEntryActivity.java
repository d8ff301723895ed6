/*
 * Receives WeChat Pay results through the OpenSDK. Incoming intents, from creation and from
 * onNewIntent, go to handleIntent, which calls back onResp. For pay responses it stores whether
 * errCode was 0 in preferences under PAY_RESULT_FLAG and finishes.
 */
package company.szkj.piximage.wxapi;

import android.content.Intent;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yljt.platform.utils.LogUtil;

import company.szkj.piximage.R;
import company.szkj.piximage.base.ABaseActivity;

public class WXPayEntryActivity extends ABaseActivity implements IWXAPIEventHandler {

	private final String wxAPPID = "YOUR_WX_APP_ID";
	/**
	 * Preferences key for the last pay result: true only when errCode is 0.
	 */
	public static final String PAY_RESULT_FLAG = "pay_result_flag_wx";

	private IWXAPI api;

	@Override
	public void addViewIntoContent() {
		addView(R.layout.dialog_loading);

		api = WXAPIFactory.createWXAPI(this, wxAPPID);
		api.handleIntent(getIntent(), this);
	}

	@Override
	public void onFileSelected(int requestCode, String path) {

	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d("coyc", "onPayFinish, errCode = " + resp.errCode);

		// Only pay responses are recorded and close the screen; other types leave it open.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			if (resp.errCode == 0) {
				spUtils.putBoolean(PAY_RESULT_FLAG, true);

				LogUtil.e("IConstant", "支付成功！");
			} else {
				spUtils.putBoolean(PAY_RESULT_FLAG, false);

				LogUtil.e("IConstant", "支付失败");
			}

			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return the newest intent before it is handled.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

}
