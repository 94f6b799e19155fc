/*
 * Immutable result of a coffer operation: a success flag, a message and a numeric code.
 */
package app.coffer;

public class CofferStatus {
    public final boolean success;
    public final String message;
    public final int code;

    /**
     * The shorter constructors chain to the three-argument one, and when no code is given it is
     * set to -1.
     */
    public CofferStatus(boolean success) {
        this(success, "");
    }

    public CofferStatus(boolean success, String message) {
        this(success, -1, message);
    }

    public CofferStatus(boolean success, int code, String message) {
        this.success = success;
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return success;
    }
}
