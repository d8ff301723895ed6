/*
 * Runs a two-step WeChat payment. pay posts the order as JSON to the backend's payWithWeixin
 * endpoint through OKHttpUtils. A reply with a non-empty prepayId is turned by payWeixin into a
 * PayReq and sent through the OpenSDK. On any failure it closes the loading dialog, shows a toast
 * and calls the optional OnFailedListener.
 */
package company.szkj.piximage.wxapi;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yljt.platform.utils.AlertUtil;
import com.yljt.platform.widget.dailog.LProgressLoadingDialog;

import company.szkj.piximage.ApplicationLL;

import okhttp3.FormBody;
import okhttp3.RequestBody;

public class WX_Pay {
    private final String wxAPPID = "YOUR_WX_APP_ID";
    public IWXAPI api;
    private PayReq req;

    public WX_Pay(Context context){
        api = WXAPIFactory.createWXAPI(context, wxAPPID, false);
    }


    /**
     * 请求后台下单并唤起支付
     */
    public void pay(int total_amount, String subject, String orderNo, final OnFailedListener onFailedListener) {
        // The amount is sent as its decimal string, unchanged.
        String money = total_amount + "";

        CreatePreOrderInfo bean = new CreatePreOrderInfo();
        bean.total_amount = money;
        bean.subject = subject;
        bean.orderNo = orderNo;
        bean.appName = "PTKT";

        String paramsJson = new Gson().toJson(bean);
        // The body is the Gson JSON text, sent with the JSON media type.
        RequestBody requestBody = FormBody.create(OKHttpUtils.JSON, paramsJson);
        // The host comes from the piximage.service.host system property, falling back to the
        // built-in default.
        String fullURL = System.getProperty("piximage.service.host", "http://pay.example:8080") + "/waterApi/payWithWeixin";
        OKHttpUtils okHttpUtils = new OKHttpUtils();
        okHttpUtils.post
                (fullURL, requestBody);
        // Setting the listener after post still works when pay runs on the handler's thread,
        // because results arrive as messages handled later on that Looper.
        okHttpUtils.setOnOKHttpGetListener(new OKHttpUtils.OKHttpGetListener() {
            @Override
            public void error(String description) {
                LProgressLoadingDialog.closeDialog();
                AlertUtil.showLong(ApplicationLL.getContext(), "下单失败，请稍后再试!");
                if (onFailedListener != null) {
                    onFailedListener.loadFailed();
                }
            }

            @Override
            public void success(String json) {
                LProgressLoadingDialog.closeDialog();


                CreateOrderInfo orderInfo = new Gson().fromJson
                        (json, CreateOrderInfo.class);

                // A reply that parses to null or has an empty prepayId counts as a failed order.
                if (orderInfo != null && !TextUtils.isEmpty(orderInfo.getPrepayId())){
                    payWeixin(orderInfo);
                }else{
                    AlertUtil.showLong(ApplicationLL.getContext(), "下单失败，请稍后再试!");
                    if (onFailedListener != null) {
                        onFailedListener.loadFailed();
                    }
                }
            }
        });
    }

    /**
     * 请求微信支付
     *
     * @param payV2 后台返回的预支付订单
     */
    public void payWeixin(CreateOrderInfo payV2) {

        req = new PayReq();
        req.appId = payV2.appId;
        req.partnerId = payV2.partnerId;
        req.prepayId = payV2.prepayId;
        req.nonceStr = payV2.nonceStr;
        req.timeStamp = payV2.timeStamp;
        req.packageValue = payV2.packageValue;
        req.sign = payV2.sign;
        // The app is registered with its id before sending the request.
        api.registerApp(wxAPPID);
        api.sendReq(req);
    }

}
