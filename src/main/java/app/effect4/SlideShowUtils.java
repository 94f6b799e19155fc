/*
 * Chooses a slideshow output size from device capability and screen size, then writes it into a
 * slideshow session. getSlideShowSize supplies the VeMSize that applySlideShowSize expects.
 */
package app.effect4;

import app.media.DisplayConfig;
import app.media.ProjectConstants;

import com.dordeno.mobile.engine.entity.VeMSize;

import jallarix.engine.slideshowsession.QSlideShowSession;
import jallarix.utils.QPoint;
import jallarix.utils.QSize;

public class SlideShowUtils {

    /**
     * 根据方向获取分辨率
     */
    public static VeMSize getSlideShowSize(boolean isImageHorizontal) {
        VeMSize veMSize;

        // HD or 4K support selects the 720P constants; otherwise small screens get 360P and all
        // others 480P, each landscape or portrait according to the flag.
        if (HwCodecSupport.getCachedHdEnhancedSupport()) {
            if (isImageHorizontal) {
                veMSize = ProjectConstants.SIZE_LANDSCAPE_720P;
            } else {
                veMSize = ProjectConstants.SIZE_PORTRAIT_720P;
            }
        } else if (DisplayConfig.isSmallScreen()) {
            if (isImageHorizontal) {
                veMSize = ProjectConstants.SIZE_LANDSCAPE_360P;
            } else {
                veMSize = ProjectConstants.SIZE_PORTRAIT_360P;
            }
        } else {
            if (isImageHorizontal) {
                veMSize = ProjectConstants.SIZE_LANDSCAPE_480P;
            } else {
                veMSize = ProjectConstants.SIZE_PORTRAIT_480P;
            }
        }
        return veMSize;
    }


    /**
     * 应用幻灯片分辨率
     */
    public static boolean applySlideShowSize(QSlideShowSession qSlideShowSession, VeMSize veMSize) {
        if (veMSize == null) {
            return false;
        }
        if (qSlideShowSession == null) {
            return false;
        }
        // The same width and height are stored twice, once as a QPoint and once as a QSize. The
        // setProperty results are ignored, so true only means both arguments were non-null.
        qSlideShowSession.setProperty(20484, new QPoint(veMSize.width, veMSize.height));
        qSlideShowSession.setProperty(20485, new QSize(veMSize.width, veMSize.height));
        return true;

    }
}
