/*
 * Public, unchecked fields describing one clip: path, kind, trim range, mute flag, volume and
 * speed.
 */
package app.model.editor;

/**
 * 片段信息
 */
public class ClipInfo {
    /**
     * 视频片段的路径
     */
    public String path;
    public int kind;
    /**
     * 片段中的裁剪开始位置点
     */
    public int trimStart;
    /**
     * 片段中的裁剪结束位置点
     */
    public int trimEnd;
    /**
     * 是否将此剪辑静音
     */
    public boolean muted = false;
    /**
     * 音量
     */
    public int volume;
    public int speed;
    /**
     * Same bit patterns as Integer.MIN_VALUE and Integer.MAX_VALUE.
     */
    public static final int MIN_VALUE = 0x80000000;
    public static final int MAX_VALUE = 0x7FFFFFFF;
}
