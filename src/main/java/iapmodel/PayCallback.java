package iapmodel;

/**
 * Handed along with a payment to the channel that pays it.
 */
public interface PayCallback {
}
