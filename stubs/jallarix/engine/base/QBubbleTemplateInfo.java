// Stand-in for the native video engine's jallarix.engine.base.QBubbleTemplateInfo (the engine library is not available here): plain data
package jallarix.engine.base;

import jallarix.utils.QRect;

public class QBubbleTemplateInfo implements java.io.Serializable {
    public String mTextDefaultString;
    public int mTextColor;
    public int mBubbleMinDuration;
    public int mBubbleBGFormat;
    public float mShadowBlurRadius;
    public float mShadowXShift;
    public float mShadowYShift;
    public int mShadowColor;
    public int mTextAlignment;
    public float mBubbleRotation;
    public int mBubbleStaticPos;
    public float mStrokeWPercent;
    public int mStrokeColor;
    public boolean mBubbleIsAnimated;
    public QRect mBubbleRegion = new QRect();
}
