/*
 * Computes where a corner watermark or frame sticker sits, as centre, width and height in units of
 * 10000 across the stream or surface, with a default size of 15% of a reference width and a 4%
 * margin that keeps the far edges near the 10000 end of both axes. adjustForSizeChange rebuilds a
 * placement for new stream and limit sizes: a system mark is recomputed from scratch, while a
 * custom mark keeps its on-screen pixel size and either snaps back to the corner or keeps its old
 * centre. calcPosInfoFromFrame takes its proportions from the engine's frame template and can
 * carry an older sticker's offset and scale over; getFramePosInfo calls it without one.
 */
package app.effect4;

import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.Log;

import com.dordeno.mobile.engine.entity.VeMSize;
import com.dordeno.mobile.engine.model.effect.EffectPosInfo;

import app.EngineFacade;
import jallarix.engine.base.QStyle;
import jallarix.engine.base.QUtils;
import jallarix.utils.QRect;
import jallarix.utils.QSize;

public class WaterMarkPositionUtilRatio15 {

    public static final String TAG = "WaterMarkPositionUtil";

    /**
     * Passes no old sticker, so translate stays 0 and scale 1; the two null sizes are read only
     * inside the stickerPosInfo branch.
     */
    public static EffectPosInfo getFramePosInfo(String animatedFramePath, VeMSize surfaceSize, VeMSize previewSize) {
        return calcPosInfoFromFrame(animatedFramePath, null, null, null, surfaceSize, previewSize);
    }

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
        // A missing old placement ends the call before any logging or file decoding.
        if (null == oldPosInfo) {
            return null;
        }
        Log.d("adjustWhenSizeChanged", " isSystemWaterMark = [" + isSystemWaterMark + "]");
        Log.d("adjustWhenSizeChanged", " newStreamSize.w = [" + newStreamSize.width + "], newStreamSize.h = [" + newStreamSize.height + "]");
        Log.d("adjustWhenSizeChanged", " oldStream.w = [" + oldStreamSize.width + "], oldStream.h = [" + oldStreamSize.height + "]");
        Log.d("adjustWhenSizeChanged", " newLimitSize.w = [" + newLimitSize.width + "], newLimitSize.h = [" + newLimitSize.height + "]");
        Log.d("adjustWhenSizeChanged", " oldLimit.w = [" + oldLimitSize.width + "], oldLimit.h = [" + oldLimitSize.height + "]");

        // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight without
        // building pixels; on a decode error both are -1.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(waterImgPath, options);
        int bitmapWidth = options.outWidth;
        int bitmapHeight = options.outHeight;

        EffectPosInfo posInfo = new EffectPosInfo();
        if (isSystemWaterMark) {
            // For boardSize.width = 1080, a 1080x1920 limit and a 1920x1080 stream, scale = 0.5625 and
            // width = 162 / 0.5625 / 1920 * 10000 = 1500.
            float defaultWidth = 0.15f * boardSize.width;

            // Height keeps the bitmap's aspect ratio, e.g. a 300x100 image at width 162 gives 54.
            float defaultHeight = defaultWidth / bitmapWidth * bitmapHeight;
            // Margin is 4% of the limit height for a landscape stream, else of its width; a
            // 1920x1080 stream in a 1080x1920 limit gives 76.8.
            float margin = 0.04f * (newStreamSize.width > newStreamSize.height ? newLimitSize.height : newLimitSize.width);
            // Counts as wider only when the stream ratio beats the limit ratio by more than 0.1,
            // so 1.78 against 1.70 still takes the height branch.
            boolean isNewStreamMoreWider = newStreamSize.width * 1.0f / newStreamSize.height - newLimitSize.width * 1.0f / newLimitSize.height > 0.1;
            if (isNewStreamMoreWider) {
                // The stream fills the limit's width, so dividing a limit-pixel length by scale
                // gives stream pixels, which are then normalised to 10000.
                float scale = newLimitSize.width * 1.0f / newStreamSize.width;
                posInfo.setWidth(defaultWidth / scale / newStreamSize.width * 10000);
                posInfo.setHeight(defaultHeight / scale / newStreamSize.height * 10000);
                // Margin in stream pixels; the centre puts the far edges that margin from 10000,
                // e.g. 76.8 / 0.5625 = 136.5 px or 711 units, so centreX = 10000 - 711 - 750 =
                // 8539.
                float tempMargin = margin / scale;
                posInfo.setCenterX(10000 - (tempMargin / newStreamSize.width * 10000) - posInfo.getWidth() / 2f);
                posInfo.setCenterY(10000 - (tempMargin / newStreamSize.height * 10000) - posInfo.getHeight() / 2f);
            } else {
                float scale = newLimitSize.height * 1.0f / newStreamSize.height;
                posInfo.setHeight(defaultHeight / scale / newStreamSize.height * 10000);
                posInfo.setWidth(defaultWidth / scale / newStreamSize.width * 10000);
                float tempMargin = margin / scale;
                posInfo.setCenterX(10000 - (tempMargin / newStreamSize.width * 10000) - posInfo.getWidth() / 2f);
                posInfo.setCenterY(10000 - (tempMargin / newStreamSize.height * 10000) - posInfo.getHeight() / 2f);
            }
            // The system branch sets only the Z angle to 0 and never copies the old degree.
            posInfo.setZDegree(0f);
        } else {
            float oldMargin = 0.04f * (oldStreamSize.width > oldStreamSize.height ? oldLimitSize.height : oldLimitSize.width);

            float scale;
            float wmWidth;
            float wmHeight;
            // Turns the old normalised size back into old limit pixels along the side that filled
            // the limit, deriving the other side from the bitmap ratio rather than the stored
            // value; e.g. width 2000 on a 1920-wide stream at scale 0.5625 gives 216 px.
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
                // Where the default rule would have centred a mark of the old size under the old
                // sizes, to test whether the old centre was still at the default spot.
                float mayDefaultCenterX = 10000 - (tempMargin / oldStreamSize.width * 10000) - oldPosInfo.getWidth() / 2f;
                float mayDefaultCenterY = 10000 - (tempMargin / oldStreamSize.height * 10000) - oldPosInfo.getHeight() / 2f;

                Log.e("adjustWhenSizeChanged", "mayDefault: " + mayDefaultCenterX + "/" + oldPosInfo.getCenterX());
                Log.e("adjustWhenSizeChanged", "mayDefault: " + mayDefaultCenterY + "/" + oldPosInfo.getCenterY());

                // The ±1% window is relative to the value, so a default centre of 8539 accepts
                // about 8454 to 8624; any nonzero Z angle skips the re-snap.
                if (oldPosInfo.getZDegree() == 0 && oldPosInfo.getCenterX() >= mayDefaultCenterX * 0.99f && oldPosInfo.getCenterX() <= mayDefaultCenterX * 1.01f
                        && oldPosInfo.getCenterY() >= mayDefaultCenterY * 0.99f && oldPosInfo.getCenterY() <= mayDefaultCenterY * 1.01f
                ) {
                    //未旋转且仍在默认位置附近，按新尺寸重新贴边
                    if (newStreamSize.width * 1.0f / newStreamSize.height > newLimitSize.width * 1.0f / newLimitSize.height) {
                        // Both branches turn the kept limit-pixel size into units of the new
                        // stream through the side that fills the new limit, so the mark keeps its
                        // on-screen size.
                        float streamToStageScale = newLimitSize.width * 1.0f / newStreamSize.width;
                        posInfo.setWidth(wmWidth / streamToStageScale / newStreamSize.width * 10000);
                        posInfo.setHeight(wmHeight / streamToStageScale / newStreamSize.height * 10000);
                    } else {
                        float streamToStageScale = newLimitSize.height * 1.0f / newStreamSize.height;
                        posInfo.setWidth(wmWidth / streamToStageScale / newStreamSize.width * 10000);
                        posInfo.setHeight(wmHeight / streamToStageScale / newStreamSize.height * 10000);
                    }
                    // Re-snapping recomputes the margin in stream pixels from the new sizes.
                    float newMargin = 0.04f * (newStreamSize.width > newStreamSize.height ? newLimitSize.height : newLimitSize.width);
                    // Picks the same fill side as the size step above, with a strict comparison,
                    // so equal ratios use heights.
                    float newScale = newStreamSize.width * 1.0f / newStreamSize.height > newLimitSize.width * 1.0f / newLimitSize.height
                            ? newLimitSize.width * 1.0f / newStreamSize.width : newLimitSize.height * 1.0f / newStreamSize.height;
                    float newTempMargin = newMargin / newScale;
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
                    // The old normalised centre is reused unchanged, so the mark keeps its
                    // relative spot even though its size was rescaled.
                    posInfo.setCenterX(oldPosInfo.getCenterX());
                    posInfo.setCenterY(oldPosInfo.getCenterY());
                }
            }

            try {
                // Clones the old degree so the two placements do not share it; if cloning fails,
                // only a stack trace is printed and no degree is set.
                posInfo.setDegree(oldPosInfo.getDegree().clone());
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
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
            // The engine reads the frame template at a 480x480 size; a StackOverflowError there is
            // swallowed and leaves info null, which returns null.
            info = QUtils.getAnimatedFrameInfo(EngineFacade.getQEngine(), animatedFramePath, new QSize(480, 480));
        } catch (StackOverflowError error) {

        }
        if (null == info) {
            return null;
        }
        QRect qRect = info.defaultRegion;
        if (null == qRect) {
            return null;
        }
        Rect rect = new Rect(qRect.left, qRect.top, qRect.right, qRect.bottom);
        // For previewSize.width = 1080 and a 1080x1920 surface, mGoodWidth = 1500 and the margins are
        // 400 and 225, so the default centerX = 10000 - 400 - 750 = 8850.
        float defaultWidth = previewSize.width * 0.15f;
        // Height follows the default region's aspect ratio; both sides are then normalised against
        // the surface, not the preview.
        float defaultHeight = defaultWidth / rect.width() * rect.height();
        float mGoodWidth = defaultWidth / surfaceSize.width * 10000;
        float mGoodHeight = defaultHeight / surfaceSize.height * 10000;
        Log.d(TAG, " goodWidth = [" + mGoodWidth + "], goodHeight = [" + mGoodHeight + "]");

        // Margin is 4% of the surface's shorter side, then expressed in units of each axis
        // separately.
        float marginPx = 0.04f * (surfaceSize.width > surfaceSize.height ? surfaceSize.height : surfaceSize.width);
        float marginSpaceX = marginPx / surfaceSize.width * 10000;
        float marginSpaceY = marginPx / surfaceSize.height * 10000;

        float oldTranslateX = 0f;
        float oldTranslateY = 0f;
        float oldScaleX = 1f;
        float oldScaleY = 1f;
        if (null != stickerPosInfo) {
            // Rebuilds the old default size and margin from the old sizes, mirroring the current
            // calculation.
            float oldDefaultWidth = 0.15f * oldSurfaceSize.width;
            float oldDefaultHeight = oldDefaultWidth / rect.width() * rect.height();
            float oldGoodWidth = oldDefaultWidth / oldPreviewSize.width * 10000;
            float oldGoodHeight = oldDefaultHeight / oldPreviewSize.height * 10000;

            float oldMarginPx = 0.04f * (oldPreviewSize.width > oldPreviewSize.height ? oldPreviewSize.height : oldPreviewSize.width);
            float oldMarginSpaceX = oldMarginPx / oldPreviewSize.width * 10000;
            float oldMarginSpaceY = oldMarginPx / oldPreviewSize.height * 10000;

            // The offsets are how far the sticker's centre sat from the old default centre; only
            // the Y offset is rescaled, by surface height over old preview height.
            float yRatio = 1f * surfaceSize.height / oldPreviewSize.height;
            oldTranslateX = 10000 - oldMarginSpaceX - oldGoodWidth / 2 - stickerPosInfo.getCenterX();
            oldTranslateY = (10000 - oldMarginSpaceY - oldGoodHeight / 2 - stickerPosInfo.getCenterY()) * yRatio;

            // Scale is the old size relative to the old default, e.g. width 1800 against 1500
            // gives 1.2.
            oldScaleX = stickerPosInfo.getWidth() / oldGoodWidth;
            oldScaleY = stickerPosInfo.getHeight() / oldGoodHeight;

            Log.d(TAG, " oldTranslateX = [" + oldTranslateX + "], oldTranslateY = [" + oldTranslateY + "], oldPosInfo.centerPosX = [" + stickerPosInfo.getCenterX() + "], oldPosInfo.centerPosY = [" + stickerPosInfo.getCenterY() + "]");
        }

        EffectPosInfo posInfo = new EffectPosInfo();
        // New centre is the new default minus the carried offset, so an X offset of 500 moves 8850
        // to 8350.
        posInfo.setCenterX(10000 - marginSpaceX - mGoodWidth / 2 - oldTranslateX);
        posInfo.setCenterY(10000 - marginSpaceY - mGoodHeight / 2 - oldTranslateY);
        // Size is the new default times the old scale, e.g. 1500 x 1.2 = 1800.
        posInfo.setWidth(mGoodWidth * oldScaleX);
        posInfo.setHeight(mGoodHeight * oldScaleY);
        return posInfo;
    }
}
