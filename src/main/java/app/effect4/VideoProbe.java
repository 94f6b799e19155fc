/*
 * Reads basic facts about a video file through the engine's QUtils.getVideoInfo and wraps them in
 * a VideoInfo or VeMSize. probeVideoSize builds on probeVideoInfo, while getVideoFormat stands
 * apart and only reads an import format object.
 */
package app.effect4;

import com.dordeno.mobile.engine.entity.VeMSize;

import jallarix.engine.base.QUtils;
import jallarix.engine.base.QVideoInfo;

import app.EngineFacade;

import editmodel.VideoInfo;

/**
 * 视频探测工具。通过 SDK 的 QUtils.getVideoInfo 获取视频文件的基础信息。
 */
public class VideoProbe {

    /**
     * 获取视频文件的基础信息
     */
    public static VideoInfo probeVideoInfo(String path) {
        QVideoInfo info = QUtils.getVideoInfo(EngineFacade.getQEngine(), path);
        // A null engine result falls through to a no-argument VideoInfo, so callers never receive
        // null here.
        if (info != null) {
            return new VideoInfo(info.get(3),
                    info.get(4),
                    info.get(5));
        }
        return new VideoInfo();
    }

    /**
     * 获取视频宽高
     */
    public static VeMSize probeVideoSize(String path) {
        // For an unreadable file this still yields a size, built from whatever width and height
        // the no-argument VideoInfo holds.
        VideoInfo info = probeVideoInfo(path);
        return new VeMSize(info.width, info.height);
    }

    /**
     * 返回导入格式中的视频格式，格式为空时返回 2。
     */
    public static int getVideoFormat(QUtils.QVideoImportFormat format) {
        if (format != null) return format.mVideoFormat;
        return 2;
    }
}
