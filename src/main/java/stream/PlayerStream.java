package stream;

import jallarix.engine.base.QSessionStream;
import jallarix.engine.base.QSessionStreamOpenParam;
import jallarix.engine.storyboard.QStoryboard;

/**
 * The preview stream of a storyboard: the engine stream opened on it, with its frame rate and
 * background colour.
 */
public class PlayerStream extends QSessionStream {
    public QStoryboard storyboard;
    public final int fps;
    public QSessionStreamOpenParam openParam;
    public int bgColor;

    public PlayerStream(QStoryboard storyboard, int fps) {
        this.storyboard = storyboard;
        this.fps = fps;
    }

    public int open(int sourceType, QStoryboard storyboard, QSessionStreamOpenParam param) {
        int res = super.open(sourceType, storyboard, param);
        if (res == 0) {
            this.storyboard = storyboard;
            openParam = param;
        }
        return res;
    }

    public void setBGColor(int color) {
        bgColor = color;
    }

    public QStoryboard getStoryboard() {
        return storyboard;
    }

    /**
     * The storyboard's length in milliseconds, 0 without one.
     */
    public int getDuration() {
        return storyboard == null ? 0 : storyboard.getDuration();
    }
}
