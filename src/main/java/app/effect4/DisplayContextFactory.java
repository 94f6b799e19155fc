/*
 * Builds engine display contexts bound to the caller's surface, either centred inside a container
 * or covering a whole screen from the origin. createDisplayContext swaps the content sides for a
 * quarter turn, then either keeps the content size or takes a size from SizeUtil before centring
 * it; createContext is createFullScreenContext with isMainFlip set. Each returns null when a
 * required size is not positive.
 */
package app.effect4;

import com.dordeno.mobile.engine.entity.VeMSize;

import jallarix.engine.base.QDisplayContext;
import jallarix.utils.QRect;
import app.media3.SizeUtil;

public class DisplayContextFactory {
    public static QDisplayContext createDisplayContext(VeMSize containerSize, VeMSize contentSize, int rotation, Object surface, boolean isMainFlip) {
        // Copy, so the swap and fit below never alter the caller's contentSize object.
        VeMSize previewSize = new VeMSize(contentSize.width, contentSize.height);

        QDisplayContext qDisplayContext = null;
        if (containerSize.width > 0 && containerSize.height > 0
                && previewSize.width > 0 && previewSize.height > 0) {
            // Only exactly 90 or 270 swaps; any other value keeps the content orientation.
            if (rotation == 90 || rotation == 270) {
                // a quarter turn swaps width and height
                previewSize.width = previewSize.width ^ previewSize.height;
                previewSize.height = previewSize.width ^ previewSize.height;
                previewSize.width = previewSize.width ^ previewSize.height;
            }
            int xOffset = 0;
            int yOffset = 0;
            QRect qDispRect;

            if (containerSize.width == previewSize.width && containerSize.height == previewSize.height) {
                xOffset = (containerSize.width - previewSize.width) / 2;
                yOffset = (containerSize.height - previewSize.height) / 2;
            } else if (containerSize.width != previewSize.height && containerSize.width != previewSize.width
                    && containerSize.height != previewSize.height && containerSize.height != previewSize.width) {
                // Only when no container side equals either preview side is the SizeUtil size
                // used, centred by halving the leftover space.
                VeMSize fitSize = SizeUtil.getFitSizeAligned(new VeMSize(previewSize.width, previewSize.height), containerSize);
                xOffset = (containerSize.width - fitSize.width) / 2;
                yOffset = (containerSize.height - fitSize.height) / 2;
                previewSize.width = fitSize.width;
                previewSize.height = fitSize.height;
            } else {
                // A side matches, so the preview keeps its size; offsets go negative when it is
                // larger, e.g. container 1080x1920 and preview 1080x2400 give 0 and -240.
                xOffset = (containerSize.width - previewSize.width) / 2;
                yOffset = (containerSize.height - previewSize.height) / 2;
            }
            // QRect takes left, top, right, bottom, so that example yields (0, -240, 1080, 2160).
            qDispRect = new QRect(xOffset, yOffset, xOffset + previewSize.width, yOffset + previewSize.height);
            qDisplayContext = new QDisplayContext(qDispRect, qDispRect, 0,
                    isMainFlip ? 65537 : 65538, 0, 3, rotation);
            qDisplayContext.setSurfaceHolder(surface);
        }
        return qDisplayContext;
    }

    /**
     * Rotation passes through without swapping the screen sides.
     */
    public static QDisplayContext createFullScreenContext(int screenWidth, int screenHeight, int rotation, Object surface, boolean isMainFlip) {
        QDisplayContext qDisplayContext = null;
        if (screenWidth > 0 && screenHeight > 0) {

            QRect qDispRect;

            qDispRect = new QRect(0, 0, screenWidth, screenHeight);
            qDisplayContext = new QDisplayContext(qDispRect, qDispRect, 0,
                    0, 0, isMainFlip ? 65537 : 65538, rotation);
            qDisplayContext.setSurfaceHolder(surface);
        }
        return qDisplayContext;
    }

    public static QDisplayContext createContext(int previewWidth, int previewHeight, int rotation, Object surface) {
        return createFullScreenContext(previewWidth, previewHeight, rotation, surface, true);
    }
}
