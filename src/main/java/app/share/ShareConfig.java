/*
 * Holds one public, mutable static key string that any code can reassign.
 */
package app.share;

public class ShareConfig {

    public static String relationFromKey = "bilibili_relation_from";
}
