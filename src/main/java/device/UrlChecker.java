/*
 * Reports whether a GET to the given URL answers 200; any other status, a malformed URL or a
 * network error yields false.
 */
package device;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 用于获取url返回状态
 */

public class UrlChecker {

    public static boolean isUrlReachable(String urlStr) {
        HttpURLConnection connect = null;
        try {
            URL url = new URL(urlStr);
            connect = (HttpURLConnection) url.openConnection();
            connect.setRequestMethod("GET");
            // Reading waits at most 5 s and connecting 10 s; on Android a call from the main
            // thread throws, which the catch turns into false.
            connect.setReadTimeout(5000);
            connect.setConnectTimeout(10000);
            int code = connect.getResponseCode();
            if (
                code == HttpURLConnection.HTTP_OK) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connect != null) {
                connect.disconnect();
            }
        }
        return false;
    }
}
