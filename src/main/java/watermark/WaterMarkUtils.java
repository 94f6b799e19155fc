/*
 * Builds and reads a watermark string of six comma-separated fields: version, a raw product/user
 * id pair, a gen product/user id pair, and trackInfo. createWaterMark carries the raw pair over
 * from an earlier parsed watermark or seeds it from the current user, sets the gen pair to the
 * current user, then encodes; parseWaterMark splits such a string back into a WaterMarkInfo.
 */
package watermark;

public class WaterMarkUtils {

    public static final String DEFAULT_VERSION = "1";

    public static final int STATUS_NONE = 0;
    public static final int STATUS_ONE = 1;
    public static final int STATUS_TWO = 2;
    public static final int STATUS_THREE = 3;
    public static final int STATUS_FOUR = 4;
    public static final int STATUS_FIVE = 5;

    public static final String STATUS_CODE_0 = "0";
    public static final String STATUS_CODE_1 = "1";
    public static final String STATUS_CODE_2 = "2";
    public static final String STATUS_CODE_3 = "3";
    public static final String STATUS_CODE_4 = "4";
    public static final String STATUS_CODE_5 = "5";

    /**
     * All fields start non-null, which equals, hashCode and encode rely on; genUserProductId
     * defaults to "0" while the others default to empty.
     */
    public static class WaterMarkInfo {
        public String version;
        public String rawUserProductId;
        public String rawUserId;
        public String genUserProductId;
        public String genUserId;
        public String trackInfo;

        public WaterMarkInfo() {
            version = DEFAULT_VERSION;
            rawUserProductId = "";
            rawUserId = "";
            genUserProductId = "0";
            genUserId = "";
            trackInfo = "";
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            WaterMarkInfo that = (WaterMarkInfo) o;

            if (!version.equals(that.version)) return false;
            if (!rawUserProductId.equals(that.rawUserProductId)) return false;
            if (!rawUserId.equals(that.rawUserId)) return false;
            if (!genUserProductId.equals(that.genUserProductId)) return false;
            if (!genUserId.equals(that.genUserId)) return false;
            return trackInfo.equals(that.trackInfo);
        }

        @Override
        public int hashCode() {
            // Combines the six fields in the same order as equals with the usual 31 multiplier, so
            // equal infos hash equally.
            int result = version.hashCode();
            result = 31 * result + rawUserProductId.hashCode();
            result = 31 * result + rawUserId.hashCode();
            result = 31 * result + genUserProductId.hashCode();
            result = 31 * result + genUserId.hashCode();
            result = 31 * result + trackInfo.hashCode();
            return result;
        }

        public static void setVersion(WaterMarkInfo waterMarkInfo, String version) {
            waterMarkInfo.version = version;
        }

        public String encode() {
            // Field order here must match the indices read in parseWaterMarkInfo, and a comma
            // inside any field would shift every later field on parsing.
            return version +
                    "," +
                    rawUserProductId +
                    "," +
                    rawUserId +
                    "," +
                    genUserProductId +
                    "," +
                    genUserId +
                    "," +
                    trackInfo;
        }

        @Override
        public String toString() {
            return "WaterMarkInfo{" +
                    "version='" + version + '\'' +
                    ", rawUserProductId='" + rawUserProductId + '\'' +
                    ", rawUserId='" + rawUserId + '\'' +
                    ", genUserProductId='" + genUserProductId + '\'' +
                    ", genUserId='" + genUserId + '\'' +
                    ", trackInfo='" + trackInfo + '\'' +
                    '}';
        }
    }

    /**
     * 调用本方法生成出来的 wrInfo 的 version 固定为 1
     *
     * @param wrInfo 水印解析出来的信息
     */
    public static String createWaterMark(WaterMarkInfo wrInfo, String userProductId, String userId) {
        // A fresh info keeps version "1" and empty trackInfo, so trackInfo from wrInfo is not
        // carried over. With wrInfo null, user "p"/"u" encodes to "1,p,u,p,u,"; with a parsed
        // wrInfo whose raw ids are "a"/"b", it gives "1,a,b,p,u,".
        WaterMarkInfo info = new WaterMarkInfo();
        if (wrInfo != null) {
            info.rawUserProductId = wrInfo.rawUserProductId;
            info.rawUserId = wrInfo.rawUserId;
        } else {
            info.rawUserProductId = userProductId;
            info.rawUserId = userId;
        }

        info.genUserProductId = userProductId;
        info.genUserId = userId;
        return info.encode();
    }

    public static WaterMarkInfo parseWaterMark(String waterMark) {
        // Null and empty input give null without splitting.
        if (waterMark != null && waterMark.length() > 0) {
            return parseWaterMarkInfo(waterMark);
        }
        return null;
    }


    public static WaterMarkInfo parseWaterMarkInfo(String waterMark) {
        // split drops trailing empty strings, so "1,p,u,p,u," yields five parts and parses with
        // trackInfo left "", while "1,p,,," yields two parts and returns null.
        String[] infos = waterMark.split(",");
        // At least five parts are needed; a sixth becomes trackInfo and any beyond it are ignored.
        if (infos.length > 4) {
            WaterMarkInfo info = new WaterMarkInfo();

            //直接从水印里获取版本
            info.setVersion(info, infos[0]);

            info.rawUserProductId = infos[1];
            info.rawUserId = infos[2];
            info.genUserProductId = infos[3];
            info.genUserId = infos[4];

            if (infos.length > 5) {
                info.trackInfo = infos[5];
            }
            return info;
        }
        return null;
    }

}
