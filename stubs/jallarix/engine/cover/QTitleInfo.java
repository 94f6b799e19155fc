// Stand-in for the native video engine's jallarix.engine.cover.QTitleInfo (the engine library is not available here): plain data
package jallarix.engine.cover;

import jallarix.engine.base.QBubbleTemplateInfo;

public class QTitleInfo {
    public QBubbleTemplateInfo bubbleInfo = new QBubbleTemplateInfo();
}
