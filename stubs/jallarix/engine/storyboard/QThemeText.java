// Stand-in for the native video engine's jallarix.engine.storyboard.QThemeText (the engine library is not available here): plain data
package jallarix.engine.storyboard;

import jallarix.engine.clip.QMediaSource;

public class QThemeText {
    private long templateId;
    private QMediaSource textSource;

    public long getTemplateID() {
        return templateId;
    }

    public int setTextSource(QMediaSource source) {
        textSource = source;
        return 0;
    }
}
