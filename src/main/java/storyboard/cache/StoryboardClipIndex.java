/*
 * Keeps the storyboard's non-null clips both in index order and keyed by a string property, built
 * under the shared write lock.
 */
package storyboard.cache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import jallarix.engine.clip.QClip;
import jallarix.engine.storyboard.QStoryboard;

public class StoryboardClipIndex {
    public ArrayList<QClip> clipList = new ArrayList<>(); //all the clips in the storyboard
    public HashMap<String, QClip> clipByProperty = new HashMap<>(); //property -> clip
    public ReentrantReadWriteLock lock;

    public StoryboardClipIndex(QStoryboard storyboard, ReentrantReadWriteLock lock) {
        this.lock = lock;
        indexClips(storyboard);
    }

    /**
     * Appends without clearing, so calling it twice duplicates list entries; resetClips clears
     * first. Clips sharing a property value keep only the last one in the map, but all stay in the
     * list.
     */
    public final void indexClips(QStoryboard storyboard) {
        lock.writeLock().lock();
        try {
        int clipCount = storyboard.getClipCount();
        for (int i = 0; i < clipCount; i++) {
            QClip clip = storyboard.getClip(i);
            if(clip == null)
                continue;
            clipList.add(clip);
            String property = (String) clip.getProperty(12348);
            clipByProperty.put(property, clip);
        }
        } finally {
            lock.writeLock().unlock();
        }
    }

    public void clearClips() {
        lock.writeLock().lock();
        clipList.clear();
        clipByProperty.clear();
        lock.writeLock().unlock();
    }

    /**
     * Clearing and indexing lock separately, so call this under the outer write lock, as
     * updateStoryboard does, when readers must never see an empty index.
     */
    public void resetClips(QStoryboard storyboard) {
        clearClips();
        indexClips(storyboard);
    }

}
