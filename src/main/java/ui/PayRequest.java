package ui;

/**
 * A recharge request of the pay client.
 */
public class PayRequest {
}
