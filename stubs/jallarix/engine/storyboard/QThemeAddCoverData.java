// Stand-in for the native video engine's jallarix.engine.storyboard.QThemeAddCoverData (the engine library is not available here): plain data
package jallarix.engine.storyboard;

public class QThemeAddCoverData {
    private QThemeText[] textInfo = new QThemeText[0];
    private boolean cover;

    public QThemeText[] getTextInfo() {
        return textInfo;
    }

    public boolean isCover() {
        return cover;
    }
}
