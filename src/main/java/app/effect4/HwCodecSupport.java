/*
 * Answers hardware video-capability questions from the engine's QUtils.IsSupportHD code and its
 * hardware decoder count. The IsSupportHD code is read in three ways. Any nonzero value means some
 * HD support. The exact values 2, 4 and 8 select the 720p, 1080p and 2160p checks. Bit 0x10 marks
 * 4K. The getCached methods fill a null static field on their first call and keep returning it
 * until clearCache sets every field back to null. The other checks query the engine on every call.
 */
package app.effect4;

import android.os.Build;

import app.EngineFacade;

import jallarix.engine.base.QUtils;

public class HwCodecSupport {
    /**
     * Overwritten by the matching supports*Device method on each call, and reset by clearCache.
     */
    public static Boolean supports720p = null;
    public static Boolean supports1080p = null;
    public static Boolean supports2160p = null;

    /**
     * Lazy caches filled by the getCached methods; null means the value has not been computed yet.
     */
    public static Boolean cachedHdSupported = null;
    public static Boolean cachedSupports4K = null;
    public static Boolean cachedHdEnhancedSupport = null;
    public static Boolean cachedHdEnhancedSupportAlt = null;

    public static Boolean getCachedHdEnhancedSupport() {
        if (cachedHdEnhancedSupport != null) {
            return cachedHdEnhancedSupport;
        }
        cachedHdEnhancedSupport = supportsHdDecode() || supports4K();
        return cachedHdEnhancedSupport;
    }

    public static Boolean getCachedSupports4K() {
        if (cachedSupports4K != null) {
            return cachedSupports4K;
        }
        cachedSupports4K = supports4K();
        return cachedSupports4K;
    }

    /**
     * True for a nonzero HD code that lacks the 0x10 bit, so 4 gives true but 0x14 gives false.
     * Any Throwable from the engine gives false.
     */
    public static boolean supportsHdDecode() {
        boolean bRet = false;
        try {
            bRet = QUtils.IsSupportHD(EngineFacade.getQEngine()) != 0 && !supports4K();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return bRet;
    }

    public static boolean supports1080pDevice() {
        supports1080p = QUtils.IsSupportHD(EngineFacade.getQEngine()) == 4;
        // One hard-coded model string forces true, although supports1080p still receives the
        // engine's result.
        if ("SM-A5260".equals(Build.MODEL)) {
            return true;
        }
        return supports1080p;
    }

    public static boolean supports2160pDevice() {
        supports2160p = QUtils.IsSupportHD(EngineFacade.getQEngine()) == 8;
        // The same model string forces false here.
        if ("SM-A5260".equals(Build.MODEL)) {
            return false;
        }
        return supports2160p;
    }

    public static boolean supportsHdAny() {
        boolean bRet = false;
        try {
            bRet = QUtils.IsSupportHD(EngineFacade.getQEngine()) != 0;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return bRet;
    }

    public static boolean supports720pDevice() {
        // The || calls also refresh supports1080p and supports2160p, unless code 2 short-circuits
        // them.
        supports720p = QUtils.IsSupportHD(EngineFacade.getQEngine()) == 2 || supports1080pDevice() || supports2160pDevice();
        return supports720p;
    }

    public static boolean supports4K() {
        return (QUtils.IsSupportHD(EngineFacade.getQEngine()) & 0x10) != 0;
    }

    public static boolean hasHwVideoDecoder() {
        return QUtils.GetHWVDecoderCount(EngineFacade.getQEngine()) > 0;
    }

    public static boolean getCachedHdSupported() {
        if (cachedHdSupported != null) {
            return cachedHdSupported;
        }
        cachedHdSupported = supportsHdDecode();
        return cachedHdSupported;
    }

    public static boolean getCachedHdEnhancedSupportAlt() {
        if (cachedHdEnhancedSupportAlt != null) {
            return cachedHdEnhancedSupportAlt;
        }
        cachedHdEnhancedSupportAlt = supportsHdDecode() || supports4K();
        return cachedHdEnhancedSupportAlt;
    }

    public static void clearCache() {
        cachedHdSupported = null;
        cachedSupports4K = null;
        cachedHdEnhancedSupport = null;
        supports720p = null;
        supports1080p = null;
        supports2160p = null;
        cachedHdEnhancedSupportAlt = null;
    }
}
