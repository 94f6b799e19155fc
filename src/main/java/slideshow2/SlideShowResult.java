/*
 * Carries the outcome of creating or loading a slide show session: the session on success, plus a
 * client code from the constants here and the engine's raw code.
 */
package slideshow2;

import jallarix.engine.slideshowsession.QSlideShowSession;

public class SlideShowResult {
    public static final int ERR_NONE = 0;

    public static int ERR_BASE = 100;
    /**
     * ERR_BASE is not final, so these evaluate once at class load to 101, 102 and 103.
     */
    public static int ERR_INIT_FAILED =  ERR_BASE + 1;
    public static int ERR_LOAD_FAILED = ERR_BASE  + 2;
    public static int ERR_BASE_3 = ERR_BASE  + 3;

    public QSlideShowSession slideShowSession;
    public int clientErrorCode = ERR_NONE;
    public int engineErrorCode = ERR_NONE;
    public boolean templateMissing;//模板是否丢失

    /**
     * templateMissing does not enter into success.
     */
    public boolean isSuccess() {
        return clientErrorCode == ERR_NONE && engineErrorCode == ERR_NONE;
    }

    @Override
    public String toString() {
        return "QESlideShowResult" +
                "{clientErrorCode=" + clientErrorCode +
                ", engineErrorCode=" + engineErrorCode +
                ", templateMissing=" + templateMissing +
                '}';
    }
}
