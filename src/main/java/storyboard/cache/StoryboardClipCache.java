/*
 * Ties one storyboard to a clip index and an effect index that share a single fair read-write
 * lock, so a storyboard swap appears atomic to readers.
 */
package storyboard.cache;

import java.util.concurrent.locks.ReentrantReadWriteLock;

import jallarix.engine.storyboard.QStoryboard;

/**
 * Caches a storyboard's clips and effects behind a shared read-write lock.
 */
public class StoryboardClipCache {
    public ReentrantReadWriteLock lock = new ReentrantReadWriteLock(true);
    public QStoryboard storyboard;
    public boolean ownsStoryboard = false;
    public StoryboardClipIndex clipIndex;
    public StoryboardEffectIndex effectIndex;

    public StoryboardClipCache(QStoryboard storyboard) {
        this.storyboard = storyboard;
        clipIndex = new StoryboardClipIndex(storyboard, lock);
        effectIndex = new StoryboardEffectIndex(storyboard, lock);
    }

    /**
     * The write lock is reentrant, so the nested locks taken by resetClips and refreshEffects
     * succeed, and no reader sees the cleared state in between.
     */
    public void updateStoryboard(QStoryboard storyboard) {
        lock.writeLock().lock();
        try {
            this.storyboard = storyboard;
            clipIndex.resetClips(storyboard);
            effectIndex.refreshEffects(storyboard);
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Uninit runs only when ownsStoryboard has been set true; the default false leaves the
     * storyboard initialized.
     */
    public void releaseStoryboard() {
        if (storyboard != null && ownsStoryboard) {
            storyboard.unInit();
            storyboard = null;
        }
    }

}
