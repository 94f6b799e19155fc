/*
 * Holds the settings for one recorded video file and computes its bitrate once, at construction,
 * from size, quality and hardware codec support.
 */
package app.recorder;

import com.dordeno.mobile.engine.entity.VeMSize;
import androidx.annotation.Keep;

import app.EngineFacade;
import app.effect4.ClipSizeUtils;
import app.effect4.HwCodecSupport;
import jallarix.engine.base.QUtils;

/**
 * Keep stops code shrinking from removing or renaming this class.
 */
@Keep
public class VideoEncodeConfig {
    public int fps;
    public int bitrate;
    public int orientation;

    public long startTime = 0;
    public String filePath;
    public VeMSize size;
    public boolean highQuality;

    public VideoEncodeConfig(String filePath, VeMSize size, boolean highQuality) {
        bitrate = 0;
        orientation = 0;
        this.filePath = filePath;
        this.size = size;
        this.highQuality = highQuality;
        // Passed to the bitrate calculation as fps / 100, which is 33 by integer division.
        fps = 3333;
        int codecType;
        // Codec type 4 is chosen when HwCodecSupport.supportsHdAny() is true, otherwise 2;
        // highQuality likewise picks bitrate mode 1 over 2.
        if (HwCodecSupport.supportsHdAny()) {
            codecType = 4;
        } else {
            codecType = 2;
        }
        int bitrateMode;
        if (highQuality) {
            bitrateMode = 1;
        } else {
            bitrateMode = 2;
        }
        // size must be non-null here; later changes to size or highQuality do not recompute
        // bitrate.
        bitrate = QUtils.caculateVideoBitrate(EngineFacade.getQEngine(), codecType, fps / 100, size.width, size.height, bitrateMode, ClipSizeUtils.getBitrateParam(), 3);
    }

    public int getBitrate() {
        return bitrate;
    }

    public int getFps() {
        return fps;
    }

    public int getOrientation() {
        return orientation;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getFilePath() {
        return filePath;
    }

    public VeMSize getSize() {
        return size;
    }

    public boolean isHighQuality() {
        return highQuality;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
