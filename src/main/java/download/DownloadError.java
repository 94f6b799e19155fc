package download;

import okhttp3.Response;

/**
 * 错误信息
 */
public class DownloadError {
    /**
     * 错误码
     */
    public int errorCode = 0;
    /**
     * 错误字符串
     */
    public String errorBody;
    /**
     * 错误描述
     */
    public String errorDetail;

    /**
     * 错误的响应结果
     */
    public Response response;
}
