package iapmodel;

/**
 * A consumable payment: which product, through which pay channel.
 */
public class PayInfo {
    public String skuId;
    public String payChannel;
}
