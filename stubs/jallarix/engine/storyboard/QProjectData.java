// Stand-in for the native video engine's jallarix.engine.storyboard.QProjectData (the engine library is not available here): plain data
package jallarix.engine.storyboard;

import java.io.Serializable;

public class QProjectData implements Serializable {
    public String[] mediaInfos;
    public String projectID;
    public long[] templates;
    public long themeID;
}
