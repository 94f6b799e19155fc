/*
 * Opens engine session streams for clips and resets a clip's playback range. openClipStream calls
 * openStream with source type 2 and a zero input size, so the frame size stays 0x0 and only the
 * render target comes from the rectangle. openStream fills one open-parameter object and returns
 * the stream only when open() reports 0, otherwise null.
 */
package app.effect5;

import jallarix.engine.base.QRange;
import jallarix.engine.base.QSession;
import jallarix.engine.base.QSessionStream;
import jallarix.engine.base.QSessionStreamOpenParam;
import jallarix.engine.clip.QClip;
import jallarix.utils.QRect;

import app.media3.SizeUtil;

public class ClipStreamHelper {

    public static QSessionStream openStream(int sourceType, QSession session, int inputWidth, int inputHeight, QRect rect, int mResampleMode, int mRotation, int mDecoderUsageType) {
        if (session == null) {
            return null;
        }

        QSessionStream qSessionStream = new QSessionStream();
        // Only the frame size is rounded to a multiple of 2; the render target below takes the
        // rectangle's size as it is.
        int width = SizeUtil.roundToMultiple(inputWidth, 2);
        int height = SizeUtil.roundToMultiple(inputHeight, 2);

        QSessionStreamOpenParam openParam = new QSessionStreamOpenParam();
        openParam.mDecoderUsageType = mDecoderUsageType;
        openParam.mFrameSize.mWidth = width;
        openParam.mFrameSize.mHeight = height;
        // rect must not be null; a rect of left 10, top 20, right 110, bottom 220 gives a 100x200
        // render target.
        openParam.mRenderTargetSize.mWidth = rect.right - rect.left;
        openParam.mRenderTargetSize.mHeight = rect.bottom - rect.top;
        openParam.mResampleMode = mResampleMode;
        openParam.mRotation = mRotation;

        if (qSessionStream.open(sourceType, session, openParam) == 0) {
            return qSessionStream;
        }
        return null;
    }

    public static void applyFullRange(QClip clip) {
        if (clip == null) {
            return;
        }

        // Writes start 0 and end at the real video duration into the range read from the clip,
        // then sets it back; a clip without that range is left unchanged.
        QRange qRange = (QRange) clip.getProperty(12292);
        if (qRange != null) {
            qRange.set(0, 0);
            qRange.set(1, clip.getRealVideoDuration());
            clip.setProperty(12292, qRange);
        }
    }

    public static QSessionStream openClipStream(QClip clip, QRect rect, int mResampleMode, int mRotation, int mDecoderUsageType) {
        if (clip == null) {
            return null;
        }
        return openStream(2, clip, 0, 0, rect, mResampleMode, mRotation, mDecoderUsageType);
    }
}
