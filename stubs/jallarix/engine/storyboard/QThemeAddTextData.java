// Stand-in for the native video engine's jallarix.engine.storyboard.QThemeAddTextData (the engine library is not available here): plain data
package jallarix.engine.storyboard;

public class QThemeAddTextData {
    private QThemeText[] textInfo = new QThemeText[0];

    public QThemeText[] getTextInfo() {
        return textInfo;
    }
}
