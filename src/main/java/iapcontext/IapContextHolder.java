package iapcontext;

/**
 * What the payment component is handed from an IAP client's context (see IapProvider).
 */
public class IapContextHolder {
}
