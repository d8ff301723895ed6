package company.szkj.piximage.wxapi;

/**
 * Pay server's answer: the prepaid WeChat order; no prepay id means the order failed.
 */
public class CreateOrderInfo {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;

    public String getPrepayId() {
        return prepayId;
    }
}
