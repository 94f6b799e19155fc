/*
 * Logs push-component messages to the Android log under one tag, filtered by a bitmask of enabled
 * levels and split into chunks of at most 3800 characters. Each public level method checks its bit
 * in level, then logChunked splits the text and printLog picks the Log call for the level.
 */
package app.push.log;

import android.text.TextUtils;
import android.util.Log;

public class PushLog {
    public static final String TAG = "PushComponent";

    public static final int LEVEL_NONE = 0;
    public static final int LEVEL_ERROR = 1;
    public static final int LEVEL_WARN = 1 << 1;
    public static final int LEVEL_INFO = 1 << 2;
    public static final int LEVEL_DEBUG = 1 << 3;
    public static final int LEVEL_VERBOSE = 1 << 4;
    public static final int LEVEL_ALL = LEVEL_ERROR | LEVEL_WARN | LEVEL_INFO | LEVEL_DEBUG | LEVEL_VERBOSE;

    /**
     * volatile, so a level change made on one thread is seen by logging on other threads.
     */
    public static volatile int level = LEVEL_ALL;

    public static void debug(String msg) {
        if ((level & LEVEL_DEBUG) != 0) {
            logChunked(LEVEL_DEBUG, msg);
        }
    }

    public static void error(String msg) {
        if ((level & LEVEL_ERROR) != 0) {
            logChunked(LEVEL_ERROR, msg);
        }
    }

    public static void info(String msg) {
        if ((level & LEVEL_INFO) != 0) {
            logChunked(LEVEL_INFO, msg);
        }
    }

    public static void setEnabled(boolean enabled) {
        level = enabled ? LEVEL_ALL : LEVEL_NONE;
    }

    /*---分片打印(实现原理： 把消息拆分为多条各3800字符的消息)---*/
    public static final int MAX_CHUNK_LENGTH = 3800;

    public static void logChunked(int logType, String strMsg) {
        if (TextUtils.isEmpty(strMsg) || strMsg.length() <= MAX_CHUNK_LENGTH) {
            printLog(logType, strMsg);
        } else {
            // E.g. 8000 characters give 8000 / 3800 + 1 = 3 chunks: 0 to 3800, 3800 to 7600, and
            // 7600 to the end.
            int chunkCount = strMsg.length() / MAX_CHUNK_LENGTH + 1;
            for (int i = 0; i < chunkCount; i++) {
                // The first chunk ends with a continuation marker, the last starts with one, and
                // middle chunks carry both.
                if (i == chunkCount - 1) {
                    printLog(logType, " O(>_<)o <--- " + strMsg.substring(i * MAX_CHUNK_LENGTH));
                } else {
                    if (i == 0) {
                        printLog(logType, strMsg.substring(0, (i + 1) * MAX_CHUNK_LENGTH) + " ---> o(>_<)O ");
                    } else {
                        printLog(logType, " O(>_<)o <--- " + strMsg.substring(i * MAX_CHUNK_LENGTH, (i + 1) * MAX_CHUNK_LENGTH) + " ---> o(>_<)O ");
                    }
                }
            }
        }
    }

    public static void printLog(int logType, String strMsg) {
        // Null or empty text prints nothing.
        if (TextUtils.isEmpty(strMsg)) {
            return;
        }

        if (logType == LEVEL_ERROR) {
            Log.e(TAG, strMsg);
        } else if (logType == LEVEL_WARN) {
            Log.w(TAG, strMsg);
        } else if (logType == LEVEL_INFO) {
            Log.i(TAG, strMsg);
        } else if (logType == LEVEL_DEBUG) {
            Log.d(TAG, strMsg);
        } else {
            Log.v(TAG, strMsg);
        }
    }

    public static void verbose(String msg) {
        if ((level & LEVEL_VERBOSE) != 0) {
            logChunked(LEVEL_VERBOSE, msg);
        }
    }
}
