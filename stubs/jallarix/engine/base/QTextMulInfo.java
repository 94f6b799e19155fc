// Stand-in for the native video engine's jallarix.engine.base.QTextMulInfo (the engine library is not available here): plain data
package jallarix.engine.base;

public class QTextMulInfo {
    public long mTemplateID;
    public int mTextCount;
    public QMultiBTInfo[] mMultiBTInfo = new QMultiBTInfo[0];

    public static class QMultiBTInfo {
        public QBubbleTemplateInfo mBTInfo = new QBubbleTemplateInfo();
        public int mParamID;
        public int mParentParamID;
        public jallarix.utils.QRect mTextRegion = new jallarix.utils.QRect();
    }
}
