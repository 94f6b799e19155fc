// Stand-in for the native video engine's jallarix.engine.QEngine (the engine library is not available here): keeps its properties in memory
package jallarix.engine;

import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class QEngine {
    private final Map<Integer, Object> props = new HashMap<>();
    private final Map<Long, String> templateFiles = new HashMap<>();
    private boolean created;

    /** Creates the engine. The licence path is kept as given; the stand-in checks no licence. */
    public int create(String licensePath) {
        created = true;
        props.put(0, licensePath);
        return 0;
    }

    public int destory() {
        created = false;
        props.clear();
        return 0;
    }

    public boolean isCreated() {
        return created;
    }

    public int setProperty(int id, Object value) {
        props.put(id, value);
        return 0;
    }

    public Object getProperty(int id) {
        return props.get(id);
    }

    public int createGlobalGalbeRio() {
        return 0;
    }

    public int destoryGlobalGalbeRio() {
        return 0;
    }

    public int createGlobalSeg() {
        return 0;
    }

    /**
     * A template's id: the one its file is named by ("0x" and 16 hex digits, as the app names
     * template files), else a stable id for its path.
     */
    public long GetTemplateID(String templatePath) {
        if (templatePath == null) {
            return 0L;
        }
        String name = new File(templatePath).getName();
        long id = name.matches("0[xX][0-9a-fA-F]{16}\\.xyt") ? Long.parseUnsignedLong(name.substring(2, 18), 16)
                : templatePath.hashCode() & 0xffffffffL;
        templateFiles.put(id, templatePath);
        return id;
    }

    public String GetTemplateFile(long templateId) {
        return templateFiles.get(templateId);
    }

    public static QEngineGLInfo getOpenGLVersion(Context context) {
        QEngineGLInfo info = new QEngineGLInfo();
        info.glVersion = 0x30000;
        info.bSupportAE = Boolean.FALSE;
        return info;
    }

    public static class QEngineGLInfo {
        public int glVersion;
        public Boolean bSupportAE;
    }
}
