package company.szkj.piximage.wxapi;

/**
 * Order request sent to the pay server as JSON.
 */
public class CreatePreOrderInfo {
    public String total_amount;
    public String subject;
    public String orderNo;
    public String appName;
}
