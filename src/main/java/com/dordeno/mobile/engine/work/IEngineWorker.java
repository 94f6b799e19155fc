package com.dordeno.mobile.engine.work;

import com.dordeno.mobile.engine.work.operate.BaseCacheOperate;

public interface IEngineWorker {

    void addOperate(BaseOperate baseOperate);

    /**
     * Queues a BaseCacheOperate, which is added separately from a plain BaseOperate.
     */
    void addCacheOperate(BaseCacheOperate baseCacheOperate);

    /**
     * The tag-based methods take the tag that identifies queued work.
     */
    void deleteByTag(String tag);

    void removeByTag(String tag);

    void findByTag(String tag);

    void replaceByTag(String tag);

    void clearQueue();

    void setDequeCountListener(IDequeCountListener iDequeCountListener);

    void cancelByTag(String tag);

    void pauseByTag(String tag);

    void resumeByTag(String tag);
}
