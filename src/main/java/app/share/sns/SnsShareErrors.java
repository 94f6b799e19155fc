/*
 * Holds error codes for sharing, with CODE_FAILURE as the generic failure value.
 */
package app.share.sns;

/**
 * 一些错误码
 */
public class SnsShareErrors {

    public final static int CODE_FAILURE = -1001;
}
