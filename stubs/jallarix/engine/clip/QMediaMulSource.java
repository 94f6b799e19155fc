// Stand-in for the native video engine's jallarix.engine.clip.QMediaMulSource (the engine library is not available here): several source objects
package jallarix.engine.clip;

import java.io.Serializable;

public class QMediaMulSource implements Serializable {
    private final int sourceType;
    private final boolean temporary;
    private final QMediaSource[] sources;

    public QMediaMulSource(int sourceType, boolean temporary, QMediaSource[] sources) {
        this.sourceType = sourceType;
        this.temporary = temporary;
        this.sources = sources;
    }

    public int getSourceCount() {
        return sources == null ? 0 : sources.length;
    }

    public QMediaSource[] getSource() {
        return sources;
    }
}
