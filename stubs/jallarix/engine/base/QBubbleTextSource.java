// Stand-in for the native video engine's jallarix.engine.base.QBubbleTextSource (the engine library is not available here): a text source of a bubble (subtitle) effect
package jallarix.engine.base;

import jallarix.engine.clip.QMediaSource;
import jallarix.utils.QPoint;
import jallarix.utils.QRect;

public class QBubbleTextSource extends QMediaSource {
    public int bgColor;
    public boolean bBold;
    public boolean bItalic;
    public float rotateAngle;
    public QPoint position;
    public QRect region;
    public int alpha;
    public int textColor;
    public String text;
    public long bubbleTemplateID;
    public String auxiliaryFont;
    public float fontSize;
    public int textAlignment;
    public int paramId;
    public int parentParamID;
    public int nChangeFlag;
    public boolean horizontalReversal;
    public boolean verticalReversal;
    public QTextExtraEffect tee = new QTextExtraEffect();

    public QBubbleTextSource(int bgColor, boolean bold, boolean italic, float rotateAngle, QPoint position, QRect region,
                             int alpha, int textColor, String text, long bubbleTemplateID, String auxiliaryFont) {
        super(2, true, null);
        this.bgColor = bgColor;
        this.bBold = bold;
        this.bItalic = italic;
        this.rotateAngle = rotateAngle;
        this.position = position;
        this.region = region;
        this.alpha = alpha;
        this.textColor = textColor;
        this.text = text;
        this.bubbleTemplateID = bubbleTemplateID;
        this.auxiliaryFont = auxiliaryFont;
    }

    public long getBubbleTemplateID() {
        return bubbleTemplateID;
    }

    public String getText() {
        return text;
    }

    public int getTextColor() {
        return textColor;
    }

    public float getRotateAngle() {
        return rotateAngle;
    }

    public boolean getHorizontalReversal() {
        return horizontalReversal;
    }

    public boolean getVerticalReversal() {
        return verticalReversal;
    }

    public class QTextExtraEffect implements java.io.Serializable {
        public boolean enableEffect;
        public int strokeColor;
        public float strokeWPercent;
        public int shadowColor;
        public float shadowBlurRadius;
        public float shadowXShift;
        public float shadowYShift;
    }
}
