package params;

/**
 * A player state change sent to the preview's handler: the position, the time last sought, the
 * clip at that position, who asked for it, and whether queued observer work should run first.
 */
public class StatusInfo {
    public final int progress;
    public final int seekTime;
    public final int clipIndex;
    public final int bizPlayerFrom;
    public final boolean needNotifyObserver;

    public StatusInfo(int progress, int seekTime, int clipIndex, int bizPlayerFrom, boolean needNotifyObserver) {
        this.progress = progress;
        this.seekTime = seekTime;
        this.clipIndex = clipIndex;
        this.bizPlayerFrom = bizPlayerFrom;
        this.needNotifyObserver = needNotifyObserver;
    }

    public int getProgress() {
        return progress;
    }

    public int getSeekTime() {
        return seekTime;
    }

    public int getClipIndex() {
        return clipIndex;
    }

    public int getBizPlayerFrom() {
        return bizPlayerFrom;
    }

    public boolean isNeedNotifyObserver() {
        return needNotifyObserver;
    }
}
