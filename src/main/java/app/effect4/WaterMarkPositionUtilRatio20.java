/*
 * Computes placements for a corner watermark or frame sticker as centre, width and height in units
 * of 10000 of the stream or surface, with a default size of 20% of a reference width and a 4%
 * margin that keeps the far edges near the 10000 end of each axis. adjustForSizeChange rebuilds a
 * placement for new stream and limit sizes, recomputing a system mark and, for a custom mark,
 * keeping its pixel size and either re-snapping it to the corner or keeping its old centre.
 * calcPosInfoFromFrame sizes from the engine's frame template and can carry an older sticker's
 * offset and scale over. computeDefaultPosInfo, reached through getDefaultPosInfo, instead places
 * a fixed-size logo from dp values.
 */
package app.effect4;

import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.Log;

import com.dordeno.mobile.engine.entity.VeMSize;
import com.dordeno.mobile.engine.model.effect.EffectPosInfo;

import app.EngineFacade;
import app.geometry.DensityKt;
import jallarix.engine.base.QStyle;
import jallarix.engine.base.QUtils;
import jallarix.utils.QRect;
import jallarix.utils.QSize;

public class WaterMarkPositionUtilRatio20 {
    public static final String TAG = "WaterMarkPositionUtil";

    /**
     * 调整相应的角标初始化位置
     *
     * @param newLimitSize  底板宽高
     * @param oldLimitSize  原底板宽高
     * @param newStreamSize 视频素材宽高
     * @param oldStreamSize 原视频素材宽高
     * @param oldPosInfo    原角标位置
     * @param waterImgPath  水印资源路径
     * @param boardSize     版本设计标尺尺寸
     */
    public static EffectPosInfo adjustForSizeChange(boolean isSystemWaterMark, String waterImgPath, EffectPosInfo oldPosInfo,
                                                    VeMSize newStreamSize, VeMSize oldStreamSize,
                                                    VeMSize newLimitSize, VeMSize oldLimitSize,
                                                    VeMSize boardSize) {
        // Returns null for a missing old placement before any logging or decoding.
        if (null == oldPosInfo) {
            return null;
        }
        Log.d("adjustWhenSizeChanged", " isSystemWaterMark = [" + isSystemWaterMark + "]");
        Log.d("adjustWhenSizeChanged", " newStreamSize.w = [" + newStreamSize.width + "], newStreamSize.h = [" + newStreamSize.height + "]");
        Log.d("adjustWhenSizeChanged", " oldStream.w = [" + oldStreamSize.width + "], oldStream.h = [" + oldStreamSize.height + "]");
        Log.d("adjustWhenSizeChanged", " newLimitSize.w = [" + newLimitSize.width + "], newLimitSize.h = [" + newLimitSize.height + "]");
        Log.d("adjustWhenSizeChanged", " oldLimit.w = [" + oldLimitSize.width + "], oldLimit.h = [" + oldLimitSize.height + "]");

        // A bounds-only decode fills outWidth and outHeight without pixel data; both are -1 if the
        // file cannot be decoded.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(waterImgPath, options);
        int bitmapWidth = options.outWidth;
        int bitmapHeight = options.outHeight;

        EffectPosInfo posInfo = new EffectPosInfo();
        if (isSystemWaterMark) {
            // For boardSize.width = 1080, the default width is 216. With a 1080x1920 limit and a
            // 1920x1080 stream, the stream ratio 1.78 beats 0.5625, so scale = 1080/1920 = 0.5625
            // and width = 216 / 0.5625 / 1920 * 10000 = 2000.
            float defaultWidth = 0.2f * boardSize.width;
            // Height keeps the bitmap ratio, e.g. a 400x100 image at width 216 gives 54.
            float defaultHeight = defaultWidth / bitmapWidth * bitmapHeight;
            // Margin is 4% of the limit height for a landscape stream and of its width otherwise;
            // the example above gives 0.04 x 1920 = 76.8.
            float margin = 0.04f * (newStreamSize.width > newStreamSize.height ? newLimitSize.height : newLimitSize.width);
            // Strict comparison: when stream and limit ratios are equal the height branch runs,
            // which then gives the same scale either way.
            if (newStreamSize.width * 1.0f / newStreamSize.height > newLimitSize.width * 1.0f / newLimitSize.height) {
                float scale = newLimitSize.width * 1.0f / newStreamSize.width;
                posInfo.setWidth(defaultWidth / scale / newStreamSize.width * 10000);
                posInfo.setHeight(defaultHeight / scale / newStreamSize.height * 10000);
                // Margin converted to stream pixels and then units, e.g. 76.8 / 0.5625 = 136.5 px
                // or 711 units, so centreX = 10000 - 711 - 1000 = 8289.
                float tempMargin = margin / scale;
                posInfo.setCenterX(10000 - (tempMargin / newStreamSize.width * 10000) - posInfo.getWidth() / 2f);
                posInfo.setCenterY(10000 - (tempMargin / newStreamSize.height * 10000) - posInfo.getHeight() / 2f);
            } else {
                // The stream fills the limit's height here, so heights set the scale.
                float scale = newLimitSize.height * 1.0f / newStreamSize.height;
                posInfo.setHeight(defaultHeight / scale / newStreamSize.height * 10000);
                posInfo.setWidth(defaultWidth / scale / newStreamSize.width * 10000);
                float tempMargin = margin / scale;
                posInfo.setCenterX(10000 - (tempMargin / newStreamSize.width * 10000) - posInfo.getWidth() / 2f);
                posInfo.setCenterY(10000 - (tempMargin / newStreamSize.height * 10000) - posInfo.getHeight() / 2f);
            }
        } else {
            // Old margin uses the 4% rule on the old sizes, to rebuild where the default would
            // have been.
            float oldMargin = 0.04f * (oldStreamSize.width > oldStreamSize.height ? oldLimitSize.height : oldLimitSize.width);

            float scale;
            float wmWidth;
            float wmHeight;
            // Recovers the old mark's length in old limit pixels along the side that filled the
            // limit; the other side comes from the bitmap ratio, not from the stored value.
            if (oldStreamSize.width * 1.0f / oldStreamSize.height > oldLimitSize.width * 1.0f / oldLimitSize.height) {
                scale = oldLimitSize.width * 1.0f / oldStreamSize.width;
                wmWidth = oldPosInfo.getWidth() / 10000f * oldStreamSize.width * scale;
                wmHeight = wmWidth / bitmapWidth * bitmapHeight;
            } else {
                scale = oldLimitSize.height * 1.0f / oldStreamSize.height;
                wmHeight = oldPosInfo.getHeight() / 10000f * oldStreamSize.height * scale;
                wmWidth = wmHeight / bitmapHeight * bitmapWidth;
            }

            {
                float tempMargin = oldMargin / scale;
                // Default centre for a mark of the old size under the old sizes, e.g. 8289 for the
                // 2000-wide case above.
                float mayDefaultCenterX = 10000 - (tempMargin / oldStreamSize.width * 10000) - oldPosInfo.getWidth() / 2f;
                float mayDefaultCenterY = 10000 - (tempMargin / oldStreamSize.height * 10000) - oldPosInfo.getHeight() / 2f;

                Log.e("adjustWhenSizeChanged", "mayDefault: " + mayDefaultCenterX + "/" + oldPosInfo.getCenterX());
                Log.e("adjustWhenSizeChanged", "mayDefault: " + mayDefaultCenterY + "/" + oldPosInfo.getCenterY());

                // This checks the X angle, and the ±1% window scales with the value, so 8289
                // accepts roughly 8206 to 8372.
                if (oldPosInfo.getXDegree() == 0 && oldPosInfo.getCenterX() >= mayDefaultCenterX * 0.99f && oldPosInfo.getCenterX() <= mayDefaultCenterX * 1.01f
                        && oldPosInfo.getCenterY() >= mayDefaultCenterY * 0.99f && oldPosInfo.getCenterY() <= mayDefaultCenterY * 1.01f
                ) {
                    //未旋转且仍在默认位置附近，按新尺寸重新贴边
                    if (newStreamSize.width * 1.0f / newStreamSize.height > newLimitSize.width * 1.0f / newLimitSize.height) {
                        // Dividing by the new fill scale turns the kept limit-pixel length into
                        // new stream pixels, so the on-screen size is preserved.
                        float streamToStageScale = newLimitSize.width * 1.0f / newStreamSize.width;
                        posInfo.setWidth(wmWidth / streamToStageScale / newStreamSize.width * 10000);
                        posInfo.setHeight(wmHeight / streamToStageScale / newStreamSize.height * 10000);
                    } else {
                        float streamToStageScale = newLimitSize.height * 1.0f / newStreamSize.height;
                        posInfo.setWidth(wmWidth / streamToStageScale / newStreamSize.width * 10000);
                        posInfo.setHeight(wmHeight / streamToStageScale / newStreamSize.height * 10000);
                    }
                    // Re-snapping recomputes the margin in stream pixels from the new sizes
                    // and measures it against the new stream.
                    float newMargin = 0.04f * (newStreamSize.width > newStreamSize.height ? newLimitSize.height : newLimitSize.width);
                    // The fill side is chosen exactly as in the size step just above.
                    float newScale = newStreamSize.width * 1.0f / newStreamSize.height > newLimitSize.width * 1.0f / newLimitSize.height
                            ? newLimitSize.width * 1.0f / newStreamSize.width : newLimitSize.height * 1.0f / newStreamSize.height;
                    float newTempMargin = newMargin / newScale;
                    // Recomputed corner placement using the width and height just set.
                    posInfo.setCenterX(10000 - (newTempMargin / newStreamSize.width * 10000) - posInfo.getWidth() / 2f);
                    posInfo.setCenterY(10000 - (newTempMargin / newStreamSize.height * 10000) - posInfo.getHeight() / 2f);
                } else {
                    //旋转过、或者位置被调整过，无法确定调整生效，必须要尽可能沿用原来的大小和位置
                    if (newStreamSize.width * 1.0f / newStreamSize.height > newLimitSize.width * 1.0f / newLimitSize.height) {
                        float streamToStageScale = newLimitSize.width * 1.0f / newStreamSize.width;
                        posInfo.setWidth(wmWidth / streamToStageScale / newStreamSize.width * 10000);
                        posInfo.setHeight(wmHeight / streamToStageScale / newStreamSize.height * 10000);
                    } else {
                        float streamToStageScale = newLimitSize.height * 1.0f / newStreamSize.height;
                        posInfo.setWidth(wmWidth / streamToStageScale / newStreamSize.width * 10000);
                        posInfo.setHeight(wmHeight / streamToStageScale / newStreamSize.height * 10000);
                    }
                    // Keeps the old normalised centre, so a moved or rotated mark stays at the
                    // same relative spot.
                    posInfo.setCenterX(oldPosInfo.getCenterX());
                    posInfo.setCenterY(oldPosInfo.getCenterY());
                }
            }

            try {
                // The clone keeps the new placement from sharing the old degree object; a clone
                // failure surfaces as an unchecked RuntimeException.
                posInfo.setDegree(oldPosInfo.getDegree().clone());
            } catch (CloneNotSupportedException e) {
                throw new RuntimeException(e);
            }
        }

        Log.d("adjustWhenSizeChanged", " posInfo.w = [" + posInfo.getWidth() + "], posInfo.h = [" + posInfo.getHeight() + "]");
        return posInfo;
    }

    public static EffectPosInfo calcPosInfoFromFrame(String animatedFramePath, EffectPosInfo stickerPosInfo, VeMSize oldPreviewSize,
                                                     VeMSize oldSurfaceSize, VeMSize surfaceSize,
                                                     VeMSize previewSize) {
        Log.d(TAG, " surfaceSize.w = [" + surfaceSize.width + "], surfaceSize.h = [" + surfaceSize.height + "]");
        Log.d(TAG, " previewSize.w = [" + previewSize.width + "], previewSize.h = [" + previewSize.height + "]");
        QStyle.QAnimatedFrameTemplateInfo info = null;
        try {
            // A StackOverflowError from the engine is swallowed, leaving info null and making the
            // method return null.
            info = QUtils.getAnimatedFrameInfo(EngineFacade.getQEngine(), animatedFramePath, new QSize(480, 480));
        } catch (StackOverflowError ignored) {

        }
        if (null == info) {
            return null;
        }
        QRect qRect = info.defaultRegion;
        if (null == qRect) {
            return null;
        }
        // Only the proportions of the template's default region feed the sizes below.
        Rect rect = new Rect(qRect.left, qRect.top, qRect.right, qRect.bottom);
        // For previewSize.width = 1080 and a 1080-wide surface, defaultWidth = 216 and mGoodWidth =
        // 2000. The height follows the frame region's aspect ratio.
        float defaultWidth = previewSize.width * 0.2f;
        float defaultHeight = defaultWidth / rect.width() * rect.height();
        // Normalised against the surface size, while the 20% came from the preview width.
        float mGoodWidth = defaultWidth / surfaceSize.width * 10000;
        float mGoodHeight = defaultHeight / surfaceSize.height * 10000;
        Log.d(TAG, " goodWidth = [" + mGoodWidth + "], goodHeight = [" + mGoodHeight + "]");

        // 4% of the surface's shorter side, then turned into per-axis units; a 1080x1920 surface
        // gives 43.2 px, 400 X units and 225 Y units.
        float marginPx = 0.04f * (surfaceSize.width > surfaceSize.height ? surfaceSize.height : surfaceSize.width);
        float marginSpaceX = marginPx / surfaceSize.width * 10000;
        float marginSpaceY = marginPx / surfaceSize.height * 10000;

        float oldTranslateX = 0f;
        float oldTranslateY = 0f;
        float oldScaleX = 1f;
        float oldScaleY = 1f;
        // With an older sticker, rebuilds its default size and margin from the old sizes to
        // measure how far it had been moved and scaled.
        if (null != stickerPosInfo) {
            float oldDefaultWidth = 0.2f * oldSurfaceSize.width;
            float oldDefaultHeight = oldDefaultWidth / rect.width() * rect.height();
            float oldGoodWidth = oldDefaultWidth / oldPreviewSize.width * 10000;
            float oldGoodHeight = oldDefaultHeight / oldPreviewSize.height * 10000;

            float oldMarginPx = 0.04f * (oldPreviewSize.width > oldPreviewSize.height ? oldPreviewSize.height : oldPreviewSize.width);
            float oldMarginSpaceX = oldMarginPx / oldPreviewSize.width * 10000;
            float oldMarginSpaceY = oldMarginPx / oldPreviewSize.height * 10000;

            // Only the Y offset is rescaled, by surface height over old preview height; X is
            // carried over as it is.
            float yRatio = 1f * surfaceSize.height / oldPreviewSize.height;
            oldTranslateX = 10000 - oldMarginSpaceX - oldGoodWidth / 2 - stickerPosInfo.getCenterX();
            oldTranslateY = (10000 - oldMarginSpaceY - oldGoodHeight / 2 - stickerPosInfo.getCenterY()) * yRatio;

            // Scale relative to the old default, e.g. a 2400-wide sticker against a 2000 default
            // gives 1.2.
            oldScaleX = stickerPosInfo.getWidth() / oldGoodWidth;
            oldScaleY = stickerPosInfo.getHeight() / oldGoodHeight;

            Log.d(TAG, " oldTranslateX = [" + oldTranslateX + "], oldTranslateY = [" + oldTranslateY + "], oldPosInfo.centerPosX = [" + stickerPosInfo.getCenterX() + "], oldPosInfo.centerPosY = [" + stickerPosInfo.getCenterY() + "]");
        }

        EffectPosInfo posInfo = new EffectPosInfo();
        // New default centre minus the carried offset; with no sticker, centreX = 10000 - 400 -
        // 1000 = 8600 for the surface above.
        posInfo.setCenterX(10000 - marginSpaceX - mGoodWidth / 2 - oldTranslateX);
        posInfo.setCenterY(10000 - marginSpaceY - mGoodHeight / 2 - oldTranslateY);
        // Size is the new default times the old scale, e.g. 2000 x 1.2 = 2400.
        posInfo.setWidth(mGoodWidth * oldScaleX);
        posInfo.setHeight(mGoodHeight * oldScaleY);
        return posInfo;
    }

    public static EffectPosInfo getDefaultPosInfo(String animatedFramePath, VeMSize previewSize) {
        return computeDefaultPosInfo(animatedFramePath, previewSize);
    }

    public static EffectPosInfo computeDefaultPosInfo(String animatedFramePath, VeMSize previewSize) {
        QStyle.QAnimatedFrameTemplateInfo info = null;
        try {
            info = QUtils.getAnimatedFrameInfo(EngineFacade.getQEngine(), animatedFramePath, new QSize(480, 480));
        } catch (StackOverflowError ignored) {

        }
        // Returns null when the frame info is missing or the preview has a zero side, since both
        // preview sides are divisors below.
        if (null == info || previewSize == null || previewSize.width == 0 || previewSize.height == 0) {
            return null;
        }
        QRect qRect = info.defaultRegion;
        if (null == qRect) {
            return null;
        }
        Rect rect = new Rect(qRect.left, qRect.top, qRect.right, qRect.bottom);
        int widgetWidth = previewSize.width;
        int widgetHeight = previewSize.height;
        // The logo size and gaps are fixed amounts, 84x16 dp, a 12 sp bottom gap and an 8 dp side
        // gap, turned into pixels by DensityKt, so the logo size does not come from the frame
        // region.
        int logoWidthPx = DensityKt.dpToPx(84.0f);
        int logoHeightPx = DensityKt.dpToPx(16.0f);
        int marginBottomPx = DensityKt.spToPx(12);
        int marginHorizontalPx = DensityKt.dpToPx(8.0f);


        // The left edge sits the side gap plus the logo width in from the right, and the int casts
        // truncate; e.g. a 1080 px preview, a 24 px gap and a 252 px logo give 7444 and width
        // 2333.
        int logoX = (int) ((widgetWidth - marginHorizontalPx - logoWidthPx) * 1.0f / widgetWidth * 10000);
        int logoY = (int) (marginBottomPx * 1.0f / widgetHeight * 10000);
        int logoWidth = (int) (logoWidthPx * 1.0f / widgetWidth * 10000);
        int logoHeight = (int) (logoHeightPx * 1.0f / widgetHeight * 10000);
        // Centre X adds half the width by integer division, giving 8610 above; Y counts the bottom
        // gap down from 10000, so 36 px and 48 px on a 1920 px height give 187 and 250, and
        // centreY = 10000 - 187 - 125 = 9688.
        int centerPosX = logoX + logoWidth / 2;
        int centerPosY = 10000 - logoY - logoHeight / 2;
        EffectPosInfo posInfo = new EffectPosInfo();
        posInfo.setCenterX(centerPosX);
        posInfo.setCenterY(centerPosY);
        posInfo.setWidth(logoWidth);
        posInfo.setHeight(logoHeight);
        return posInfo;
    }
}
