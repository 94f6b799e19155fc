/*
 * Computes frame sizes for decoding and preview. It picks fixed tier sizes by comparing the
 * PREVIEW_SIZE and DEFAULT_SIZE constants against 640x480, and fits an aspect ratio either inside
 * or over a container. It also shrinks sizes to a pixel budget and rounds to multiples of 4 or 16
 * depending on EngineFacade's preview flag. alignSize changes the VeMSize it is handed in place,
 * while the fit methods build new objects. Zero or null sizes map to fallbacks: the original
 * reference, a fresh 640x480, or a scale of 1.
 */
package app.media3;

import com.dordeno.mobile.engine.entity.VeMSize;

import app.EngineFacade;
import app.effect4.HwCodecSupport;

/**
 * VeMSize 大小处理工具类
 * VeMSize 表示画面长宽大小，一般与分辨率概念相同
 */
public class SizeUtil {
    public static final String TAG = "QESizeUtil";

    /**
     * 默认视频分辨率为 640x480
     */
    public static final VeMSize DEFAULT_SIZE = new VeMSize(640, 480);

    /**
     * 默认预览分辨率 320x240
     */
    public static final VeMSize PREVIEW_SIZE = new VeMSize(320, 240);

    /**
     * 409,600 pixels; getSizeUnderPixelLimit shrinks its input until width times height fits this
     * budget.
     */
    public static final int MAX_PIXELS = 640 * 640;

    /**
     * 将VEMSize宽高四舍五入对齐为4或16的倍数
     *
     * @param size  需要被处理的VEMSize
     */
    public static VeMSize alignSize(VeMSize size) {
        // Changes size in place and returns the same reference, so null passes through untouched.
        if (size != null) {
            int alignSize;
            // Preview mode rounds to multiples of 4, otherwise 16; e.g. height 1000 becomes 1008
            // with 16 and stays 1000 with 4.
            if (EngineFacade.isPreviewEnabled()) {
                alignSize = 4;
            } else {
                alignSize = 16;
            }
            size.width = roundToMultiple(size.width, alignSize);
            size.height = roundToMultiple(size.height, alignSize);
        }

        return size;
    }

    /**
     * 获取默认视频分辨率的VEMSize
     *
     * @return 返回640x480分辨率
     */
    public static VeMSize defaultSize() {
        // A new object on each call, so callers may change it without touching the shared
        // DEFAULT_SIZE.
        VeMSize size = new VeMSize();
        size.width = 640;
        size.height = 480;
        return size;
    }

    /**
     * 获取 MV 解码流分辨率
     * @return 素材流 VEMSize
     */
    public static VeMSize getMvStreamSize(final int orientation) {
        // With the values the two constants are created with, isLow is false and isMiddle is true,
        // so the 640x360 tier is taken.
        boolean isLow = PREVIEW_SIZE.width == 640 && PREVIEW_SIZE.height == 480;
        boolean isMiddle = DEFAULT_SIZE.width == 640 && DEFAULT_SIZE.height == 480;
        VeMSize size = new VeMSize();
        int final_width = 0, final_height = 0;
        if (isLow) {
            final_width = 320;
            final_height = 180;
        } else if (isMiddle) {
            final_width = 640;
            final_height = 360;
        } else {
            final_width = 1280;
            final_height = 720;
        }
        size.width = final_width;
        size.height = final_height;
        AppLogger.d(TAG, "calcMVStreamSize =" + size);
        return size;
    }

    /**
     * 获取 获取垂直方向的拼接预览
     * @return 拼接模式预览 VEMSize
     */
    public static VeMSize getDeviceFitVerticalSize() {
        // Same tier test as getMvStreamSize, but each tier is square.
        boolean isLow = PREVIEW_SIZE.width == 640 && PREVIEW_SIZE.height == 480;
        boolean isMiddle = DEFAULT_SIZE.width == 640 && DEFAULT_SIZE.height == 480;
        VeMSize size = new VeMSize();
        int final_width;
        int final_height;
        if (isLow) {
            final_width = 240;
            final_height = 240;
        } else if (isMiddle) {  // 默认分辨率 640 * 480
            final_width = 480;
            final_height = 480;
        } else {
            final_width = 720;
            final_height = 720;
        }
        size.width = final_width;
        size.height = final_height;
        AppLogger.d(TAG, "getDeviceFitVideoResolution4Vertical previewSize =" + size);
        return size;
    }

    /**
     * 获取特定大小内的具有合适宽高比的VEMSize
     *
     * @param originalSize  原始视频宽高
     * @param containerSize 需要适应的容器宽高
     * @return 返回在 portSize 宽高内宽高比与origSize相同的最大VEMSize
     */
    public static VeMSize fitSizeWithin(VeMSize originalSize, VeMSize containerSize) {
        if (originalSize == null || containerSize == null) {
            return originalSize;
        }
        if (originalSize.width == 0
                || originalSize.height == 0 || containerSize.width == 0 || containerSize.height == 0) {
            return new VeMSize(DEFAULT_SIZE.width, DEFAULT_SIZE.height);
        }
        // w is the width the original would have at the container's height; if it exceeds the
        // container width, width is pinned instead. E.g. 1920x1080 into 720x1280 gives w = 2275,
        // so the result is 720x405, with integer division truncating.
        int w = originalSize.width * containerSize.height / originalSize.height;
        int resultW;
        int resultH;
        if (w > containerSize.width) {
            resultW = containerSize.width;
            resultH = originalSize.height * containerSize.width / originalSize.width;
        } else {
            resultW = w;
            resultH = containerSize.height;
        }

        return new VeMSize(resultW, resultH);
    }

    /**
     * 获取覆盖特定大小、宽高比与原始画面相同的VEMSize
     *
     * @param originalSize  原始视频宽高
     * @param containerSize 需要覆盖的容器宽高
     * @param rotation      原始视频的旋转角度
     * @return 返回宽高比与origSize相同、一边等于 containerSize 且覆盖 containerSize 的VEMSize
     */
    public static VeMSize fitSizeRotated(VeMSize originalSize, VeMSize containerSize, float rotation) {
        if (originalSize == null || containerSize == null) {
            return originalSize;
        }
        if (originalSize.width == 0
                || originalSize.height == 0 || containerSize.width == 0 || containerSize.height == 0) {
            return new VeMSize(DEFAULT_SIZE.width, DEFAULT_SIZE.height);
        }

        int originalWidth = originalSize.width;
        int originalHeight = originalSize.height;

        // Any rotation that is not a multiple of 180, such as 90 or 45, swaps width and height
        // before the ratios are compared.
        if (rotation % 180f != 0) {
            originalWidth = originalSize.height;
            originalHeight = originalSize.width;
        }
        float originalRatio = (originalWidth * 1.0f) / originalHeight;
        float targetRatio = containerSize.width * 1.0f / containerSize.height;
        int resultWidth = containerSize.width;
        int resultHeight = containerSize.height;
        // One side matches the container and the other overshoots it, so the result covers it;
        // e.g. 1920x1080 into 1080x1920 at rotation 0 keeps height 1920 and widens to (int)(1920 *
        // 1920 / 1080) = 3413.
        if (originalRatio > targetRatio) {
            resultWidth = (int) (originalWidth * (containerSize.height * 1.0f / originalHeight));
        } else {
            resultHeight = (int) (originalHeight * (containerSize.width * 1.0f / originalWidth));
        }

        return new VeMSize(resultWidth, resultHeight);
    }

    /**
     * 获取设备编码支持的最大分辨率
     */
    public static VeMSize getMaxPreviewSize() {
        // Square limits: 1920x1920 when HwCodecSupport.supportsHdAny reports true, else 1080x1080.
        return HwCodecSupport.supportsHdAny() ? new VeMSize(1920, 1920) : new VeMSize(1080, 1080);
    }

    /**
     * 获取 MV 解码流分辨率
     * @return 素材流 VEMSize
     */
    public static VeMSize getMvStreamSizeCompat() {
        VeMSize size = new VeMSize();
        int final_width = 0, final_height = 0;
        // With hardware codec use off, the low and middle tiers give 16:9 widths (428x240,
        // 854x480) instead of the 4:3 sizes; the top tier ignores the flag.
        final boolean isHwEnabled = EngineFacade.isHwCodecEnabled();
        boolean isLow = PREVIEW_SIZE.width == 640 && PREVIEW_SIZE.height == 480;
        boolean isMiddle = DEFAULT_SIZE.width == 640 && DEFAULT_SIZE.height == 480;
        if (isLow) {
            if (!isHwEnabled) {
                final_width = 428;
                final_height = 240;
            } else {
                final_width = 320;
                final_height = 240;
            }
        } else if (isMiddle) {
            if (!isHwEnabled) {
                final_width = 854;
                final_height = 480;
            } else {
                final_width = 640;
                final_height = 480;
            }
        } else {
            final_width = 1280;
            final_height = 720;
        }
        size.width = final_width;
        size.height = final_height;
        AppLogger.d(TAG, "calcMVStreamSize =" + size);
        return size;
    }

    /**
     * @param originWidth  原始宽度
     * @param originHeight 原始高度
     * @return 在当前最大像素限制内的宽高（且满足对齐）
     */
    public static VeMSize getSizeUnderPixelLimit(int originWidth, int originHeight) {
        // divisor grows by one until the floored width times height fits MAX_PIXELS; e.g.
        // 1920x1080 still exceeds at divisor 2 (960x540 = 518400) and stops at 3 with 640x360.
        // Shifting right then left by 2 rounds each side down to a multiple of 4.
        int divisor = 1;  // 宽高缩小的倍数
        int tempWidth;
        int tempHeight;
        while (true) {
            tempWidth = originWidth / divisor;
            tempHeight = originHeight / divisor;
            if (tempWidth * tempHeight <= MAX_PIXELS) {
                break;
            }
            divisor++;
        }
        return new VeMSize((tempWidth >> 2) << 2, (tempHeight >> 2) << 2);
    }

    /**
     * 获取特定大小内的具有合适宽高比的VEMSize(同时兼容竖屏原始视频画面)
     *
     * @param originalSize  原始视频宽高
     * @param containerSize 需要适应的容器宽高
     * @return 返回在 portSize 宽高内宽高比与 origSize 相同的最大VEMSize
     */
    public static VeMSize getFitSizeAligned(VeMSize originalSize, VeMSize containerSize) {
        if (originalSize == null) {
            return null;
        }
        int originalWidth = originalSize.width;
        int originalHeight = originalSize.height;
        // Only strictly wider frames count as landscape; portrait and square inputs are fitted
        // with sides swapped and swapped back at the end, while containerSize is used as given.
        boolean isLandscape = originalWidth > originalHeight;   // 判断是否横屏
        int maxAdaptW;
        int maxAdaptH;
        if (isLandscape) {
            maxAdaptW = originalWidth;
            maxAdaptH = originalHeight;
        } else {
            // 竖屏的话则宽高兑换
            maxAdaptW = originalHeight;
            maxAdaptH = originalWidth;
        }
        VeMSize adaptSize = fitSizeWithin(new VeMSize(maxAdaptW, maxAdaptH), containerSize);
        alignSize(adaptSize);   //先对齐一下
        VeMSize res = alignSize(adaptSize);
        if (!isLandscape) { // 竖屏需要宽高兑换一下
            if (res != null) {
                int temp = res.width;
                res.width = res.height;
                res.height = temp;
            }
        }
        return res;
    }

    /**
     * 四舍五入对齐
     *
     * @param n      需要被处理的值
     * @param factor 对齐后需要是该整数的倍数
     * @return 处理后的值
     */
    public static int roundToMultiple(int n, int factor) {
        if (factor > 0) {
            // Adding half the factor before integer division rounds half up for non-negative n;
            // e.g. 30 with factor 16 becomes 38 / 16 * 16 = 32, and 23 becomes 16. A factor of
            // zero or less returns n unchanged.
            return (n + factor / 2) / factor * factor;
        } else {
            return n;
        }
    }

    /**
     * 判断尺寸是否被改变了
     *
     * @param sizeOne 尺寸1
     * @param sizeTwo 尺寸2
     * @return 是否改变了
     */
    public static boolean isSizeChanged(VeMSize sizeOne, VeMSize sizeTwo) {
        // A null sizeTwo counts as changed; sizeOne must be non-null.
        if (sizeTwo == null) {
            return true;
        }
        return sizeOne.width != sizeTwo.width || sizeOne.height != sizeTwo.height;
    }

    /**
     * 根据长宽获取缩放率
     */
    public static float getScaleRatio(VeMSize srcVeMSize, VeMSize targetVeMSize) {
        if (srcVeMSize == null || targetVeMSize == null || srcVeMSize.width == 0
                || srcVeMSize.height == 0 || targetVeMSize.width == 0 || targetVeMSize.height == 0) {
            return 1;
        }
        // Compares aspect ratios and scales by the side that makes the source cover the target;
        // e.g. 640x480 to 1280x720 has 1.33 < 1.78, so scale = 1280 / 640 = 2, giving 1280x960.
        // Null or zero sizes return 1.
        float scaleX = (srcVeMSize.width * 1.0f) / (srcVeMSize.height * 1.0f);
        float scaleY = (targetVeMSize.width * 1.0f) / (targetVeMSize.height * 1.0f);
        float scale;
        if (scaleX > scaleY) {
            scale = (targetVeMSize.height * 1.0f) / srcVeMSize.height;
        } else {
            scale = (targetVeMSize.width * 1.0f) / srcVeMSize.width;
        }
        return scale;
    }

    /**
     * 判断size是否为空
     *
     * @param size 尺寸
     * @return 尺寸是否为空
     */
    public static boolean isSizeEmpty(VeMSize size) {
        // Empty when either side is zero, whereas isSizeZero needs both; e.g. 640x0 is empty but
        // not zero.
        return (size == null) || (size.width == 0) || (size.height == 0);
    }

    /**
     * 判断size是否为0
     *
     * @param size 尺寸
     * @return 尺寸是否为空
     */
    public static boolean isSizeZero(VeMSize size) {
        return (size == null) || (size.width == 0 && size.height == 0);
    }
}
