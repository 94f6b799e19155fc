// Stand-in for the native video engine's jallarix.engine.clip.QSFParam (the engine library is not available here): plain data
package jallarix.engine.clip;

import java.io.Serializable;

public class QSFParam implements Serializable {
    public boolean isSingleFrame;
    public int timeStamp;
}
