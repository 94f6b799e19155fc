/*
 * Holds three negative int error codes, from -10000 down to -10002.
 */
package engine.errors;

public class ErrorCodes {
    public static final int ERROR_CODE_NEG_10000 = -10000;

    public static final int ERROR_CODE_NEG_10001 = -10001;

    public static final int ERROR_CODE_NEG_10002 = -10002;
}
