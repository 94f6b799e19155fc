/*
 * Holds the traffic-source labels as string constants and gathers them in one array.
 */
package app.setting;

public class TrafficSource {
    public static final String SOURCE_TURN_OFF = "turn-off";
    public static final String SOURCE_ORGANIC = "organic";
    public static final String SOURCE_UAC = "UAC";
    public static final String SOURCE_FACEBOOK = "FaceBook";
    public static final String SOURCE_FIREBASE = "Firebase";
    public static final String SOURCE_LME = "LME";
    public static final String SOURCE_DOUYIN = "DouYin";
    public static final String SOURCE_KUAISHOU = "KuaiShou";
    public static final String SOURCE_TIKTOK = "Tiktok";
    /**
     * The array order differs from the declaration order: Firebase and LME come last, so a
     * position in SOURCE_NAMES does not follow the order of the fields above.
     */
    public static final String[] SOURCE_NAMES = {SOURCE_TURN_OFF, SOURCE_ORGANIC,SOURCE_UAC,SOURCE_FACEBOOK,SOURCE_DOUYIN,SOURCE_KUAISHOU,SOURCE_TIKTOK,SOURCE_FIREBASE,SOURCE_LME};
}
