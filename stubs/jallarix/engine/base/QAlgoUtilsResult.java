// Stand-in for the native video engine's jallarix.engine.base.QAlgoUtilsResult (the engine library is not available here): plain data
package jallarix.engine.base;

public class QAlgoUtilsResult {
    public QAlgoUtilsResultData[] resultData;

    public static class QAlgoUtilsResultData {
        public int algoType;
        public QAlgoUtilsResultBase[] result = new QAlgoUtilsResultBase[0];
    }

    public static class QAlgoUtilsResultBase {
        public int resultType;
    }

    public static class QAlgoUtilsResultRange extends QAlgoUtilsResultBase {
        public QRange range;
    }
}
