/*
 * Picks a recording resolution from the hardware decode capability, which it queries once and
 * caches in a static field. The portrait sizes are the landscape ones with width and height
 * swapped.
 */
package app.recorder;

import com.dordeno.mobile.engine.entity.VeMSize;

import app.EngineFacade;
import app.effect4.HwCodecSupport;
import jallarix.engine.base.QUtils;

public class VideoSizeProvider {

    /**
     * Stays null until a query succeeds, so a failed query is retried on the next call.
     */
    public static Integer cachedDecodeCap = null;

    public static int queryDecodeCapability() {
        if (cachedDecodeCap != null) {
            return cachedDecodeCap;
        }
        try {
            cachedDecodeCap = QUtils.QueryHWDecCap(EngineFacade.getQEngine(), 4
                    , 1080, 1920, false);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (cachedDecodeCap == null) {
            // Without a result, capability 3 is assumed, which selects 854x480.
            return 3;
        }
        return cachedDecodeCap;
    }

    public static VeMSize getLandscapeSize() {
        VeMSize size = new VeMSize();
        int decodeCap = queryDecodeCapability();
        // Capability 5 or more gives 1280x720 when the cached HD check passes, else 960x544; 3 or
        // 4 gives 854x480; anything lower gives 640x360.
        if (decodeCap >= 5) {
            if (HwCodecSupport.getCachedHdEnhancedSupportAlt()) {
                size.width = 1280;
                size.height = 720;
            } else {
                size.width = 960;
                size.height = 544;
            }
        } else if (decodeCap >= 3) {
            size.width = 854;
            size.height = 480;
        } else {
            size.width = 640;
            size.height = 360;
        }
        return size;
    }

    /**
     * vertical selects the portrait size, for example 480x854 instead of 854x480 at capability 3.
     */
    public static VeMSize getVideoSize(boolean vertical) {
        return vertical ? getPortraitSize() : getLandscapeSize();
    }

    public static VeMSize getPortraitSize() {
        VeMSize size = new VeMSize();
        int decodeCap = queryDecodeCapability();
        if (decodeCap >= 5) {
            if (HwCodecSupport.getCachedHdEnhancedSupportAlt()) {
                size.width = 720;
                size.height = 1280;
            } else {
                size.width = 544;
                size.height = 960;
            }
        } else if (decodeCap >= 3) {
            size.width = 480;
            size.height = 854;
        } else {
            size.width = 360;
            size.height = 640;
        }
        return size;
    }
}
