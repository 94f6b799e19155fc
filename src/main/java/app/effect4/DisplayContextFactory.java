package app.effect4;

import com.dordeno.mobile.engine.entity.VeMSize;

import jallarix.engine.base.QDisplayContext;
import jallarix.utils.QRect;
import app.media3.SizeUtil;
import app.range.DisplayConfig;

public class DisplayContextFactory {
    /**
     * Returns null unless both sizes are positive. contentSize itself is never changed, because
     * all edits go to the previewSize copy.
     */
    public static QDisplayContext createDisplayContext(VeMSize containerSize, VeMSize contentSize, int rotation, Object surface, DisplayConfig mDurationChecker) {
        VeMSize previewSize = new VeMSize(contentSize.b, contentSize.c);

        QDisplayContext qDisplayContext = null;
        if (containerSize.b > 0 && containerSize.c > 0
                && previewSize.b > 0 && previewSize.c > 0) {
            if (mDurationChecker.isFlipped()) {
                // swap width and height
                previewSize.b = previewSize.b ^ previewSize.c;
                previewSize.c = previewSize.b ^ previewSize.c;
                previewSize.b = previewSize.b ^ previewSize.c;
            }
            int xOffset = 0;
            int yOffset = 0;
            QRect qDispRect;

            // When the sizes are equal, the offsets come out as 0.
            if (containerSize.b == previewSize.b && containerSize.c == previewSize.c) {
                xOffset = (containerSize.b - previewSize.b) / 2;
                yOffset = (containerSize.c - previewSize.c) / 2;
            } else if (containerSize.b != previewSize.c && containerSize.b != previewSize.b
                    && containerSize.c != previewSize.c && containerSize.c != previewSize.b) {
                // This branch runs only when no side of the container matches either side of the
                // preview. Offsets then center the aligned fit size.
                VeMSize fitSize = SizeUtil.getFitSizeAligned(new VeMSize(previewSize.b, previewSize.c), containerSize);
                xOffset = (containerSize.b - fitSize.b) / 2;
                yOffset = (containerSize.c - fitSize.c) / 2;
            } else {
                // When one side matches, the preview is centered as is. For a 1080x1920 container
                // and a 1080x1080 preview, yOffset = 420.
                xOffset = (containerSize.b - previewSize.b) / 2;
                yOffset = (containerSize.c - previewSize.c) / 2;
            }
            qDispRect = new QRect(xOffset, yOffset, xOffset + previewSize.b, yOffset + previewSize.c);
            qDisplayContext = new QDisplayContext(qDispRect, qDispRect, 0,
                    mDurationChecker.getRenderFlag(), 0, 3, rotation);
            qDisplayContext.setSurfaceHolder(surface);
        }
        return qDisplayContext;
    }

    public static QDisplayContext createFullScreenContext(int screenWidth, int screenHeight, int rotation, Object surface, boolean isMainFlip) {
        QDisplayContext qDisplayContext = null;
        if (screenWidth > 0 && screenHeight > 0) {

            QRect qDispRect;

            // The display rect always covers the whole screen from the origin.
            qDispRect = new QRect(0, 0, screenWidth, screenHeight);
            qDisplayContext = new QDisplayContext(qDispRect, qDispRect, 0,
                    0, 0, isMainFlip ? 65537 : 65538, rotation);
            qDisplayContext.setSurfaceHolder(surface);
        }
        return qDisplayContext;
    }

    public static QDisplayContext createContext(int previewWidth, int previewHeight, int rotation, Object surface) {
        // This always takes the isMainFlip = true mode.
        return createFullScreenContext(previewWidth, previewHeight, rotation, surface, true);
    }
}
