package app.recorder;

import com.dordeno.mobile.engine.entity.VeMSize;

import app.EngineFacade;
import app.effect4.HwCodecSupport;
import jallarix.engine.base.QUtils;

public class VideoSizeProvider {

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
            return 3;
        }
        return cachedDecodeCap;
    }

    public static VeMSize getLandscapeSize() {
        VeMSize size = new VeMSize();
        int decodeCap = queryDecodeCapability();
        if (decodeCap >= 5) {
            if (HwCodecSupport.getCachedHdEnhancedSupportAlt()) {
                size.b = 1280;
                size.c = 720;
            } else {
                size.b = 960;
                size.c = 544;
            }
        } else if (decodeCap >= 3) {
            size.b = 854;
            size.c = 480;
        } else {
            size.b = 640;
            size.c = 360;
        }
        return size;
    }

    public static VeMSize getVideoSize(boolean vertical) {
        return vertical ? getPortraitSize() : getLandscapeSize();
    }

    public static VeMSize getPortraitSize() {
        VeMSize size = new VeMSize();
        int decodeCap = queryDecodeCapability();
        if (decodeCap >= 5) {
            if (HwCodecSupport.getCachedHdEnhancedSupportAlt()) {
                size.b = 720;
                size.c = 1280;
            } else {
                size.b = 544;
                size.c = 960;
            }
        } else if (decodeCap >= 3) {
            size.b = 480;
            size.c = 854;
        } else {
            size.b = 360;
            size.c = 640;
        }
        return size;
    }
}
