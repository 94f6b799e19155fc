package com.dordeno.mobile.engine.work;

import com.dordeno.mobile.engine.work.operate.BaseCacheOperate;

public interface IEngineWorker {

    void submitOperate(BaseOperate baseOperate);

    /**
     * Queues a BaseCacheOperate, which is added separately from a plain BaseOperate.
     */
    void pushCacheOperate(BaseCacheOperate baseCacheOperate);

    /**
     * The key-based methods take the key of a backup stack (undo and redo: empty for the main
     * stack).
     */
    void openBackupStack(String key);

    void closeBackupStack(String key);

    void registerBackup(String key);

    void unregisterBackup(String key);

    void clearQueue();

    void setDequeCountListener(IDequeCountListener iDequeCountListener);

    void back2Backup(String key);

    void undo(String key);

    void redo(String key);
}
