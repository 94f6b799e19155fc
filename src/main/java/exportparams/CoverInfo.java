package exportparams;

import com.dordeno.mobile.engine.entity.VeMSize;
import com.dordeno.mobile.engine.model.GifExpModel;

/**
 * What one export is asked to produce: the output path, mode (3 is a GIF), size or resolution
 * level, GIF model, rotation, audio and album choices, and the project it comes from.
 */
public class CoverInfo {
    public static final int MODE_GIF = 3;

    public String exportPath;
    public int exportMode;
    public int resolutionLevel;
    public VeMSize size;
    public GifExpModel gifModel;
    public int format;
    public int rotation;
    public boolean hasFrames = true;
    public boolean keepAudio = true;
    public boolean saveToAlbum;
    public boolean forceProperty;
    public boolean skipCover;
    public boolean useExportProfile;
    public int screenWidth;
    public int screenHeight;
    public String projectId;
    /**
     * Extra producer flags, handed on with the export mode.
     */
    public int extraFlags;

    public boolean isGif() {
        return exportMode == MODE_GIF;
    }
}
