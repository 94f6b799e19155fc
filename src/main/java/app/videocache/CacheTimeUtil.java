package app.videocache;

import app.kv.AppPrefs;

/**
 * 缓存时间工具类
 */
public class CacheTimeUtil {
    
    /**
     * 缓存有效期常量（毫秒），2小时
     */
    public static final int EXPIRE_MILLIS = 2 * 60 * 60 * 1000;

    /**
     * 检查指定key的缓存是否过期
     *
     * @param key 缓存key
     * @return true表示已过期，false表示未过期
     */
    public static boolean isExpired(String key) {
        // A key that was never marked reads as 0, so the elapsed time is the whole epoch and the
        // cache counts as expired.
        long savedTime = AppPrefs.getLong(key, 0L);
        // The bound is inclusive: exactly 7,200,000 ms (2 h) after saving already counts as
        // expired. A saved time in the future never expires.
        return System.currentTimeMillis() - savedTime >= EXPIRE_MILLIS;
    }

    /**
     * 获取从保存时间到现在经过的毫秒数
     *
     * @param key 缓存key
     * @return 经过的毫秒数
     */
    public static long elapsedSince(String key) {
        long savedTime = AppPrefs.getLong(key, 0L);
        // With the same 0 default, an unmarked key returns the current epoch milliseconds. A
        // future saved time gives a negative result.
        return System.currentTimeMillis() - savedTime;
    }

    /**
     * 构建缓存key - 带索引版本
     * 格式：{prefix}{modPrefix}{ID}{infoKey}{index}
     *
     * @param prefix     前缀
     * @param modPrefix  模块前缀
     * @param ID         ID
     * @param infoKey    信息key
     * @param currentOffset  索引
     * @return 构建好的key
     */
    public static String buildKeyWithIndex(String prefix, String modPrefix, String ID, String infoKey, int currentOffset) {
        // The parts are joined with no separator and the offset is appended as decimal text, e.g.
        // "p", "m", "42", "info", 3 gives "pm42info3".
        return prefix + modPrefix + ID + infoKey + currentOffset;
    }

    /**
     * 构建缓存key - 不带索引版本
     * 格式：{prefix}{modPrefix}{ID}{infoKey}
     *
     * @param prefix     前缀
     * @param modPrefix  模块前缀
     * @param ID         ID
     * @param infoKey    信息key
     * @return 构建好的key
     */
    public static String buildKey(String prefix, String modPrefix, String ID, String infoKey) {
        return prefix + modPrefix + ID + infoKey;
    }

    /**
     * 标记当前时间为缓存时间
     *
     * @param key 缓存key
     */
    public static void markTime(String key) {
        AppPrefs.putLong(key, System.currentTimeMillis());
    }

    /**
     * 保存指定的时间戳
     *
     * @param key 缓存key
     * @param time 时间戳（毫秒）
     */
    public static void saveTime(String key, long time) {
        AppPrefs.putLong(key, time);
    }
}
