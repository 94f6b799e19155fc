// Stand-in for the native video engine's jallarix.engine.base.QSessionStreamOpenParam (the engine library is not available here): plain data
package jallarix.engine.base;

import jallarix.utils.QSize;

public class QSessionStreamOpenParam {
    public QSize mFrameSize = new QSize();
    public QSize mRenderTargetSize = new QSize();
    public int mDecoderUsageType;
    public int mResampleMode;
    public int mRotation;
    public int mFps;
}
