/*
 * Marker operate that carries only a backup key. Its executeSimple and executeComplex return true
 * without using the engine, it returns null for its refresh event and modifies, and it reports no
 * project change. It is undoable, so a successful run can be pushed onto the main stack and later
 * undone by key.
 */
package com.dordeno.mobile.engine.work;

import java.util.List;

public class BackupOperate extends BaseOperate {
    public String backupKey;

    public BackupOperate(String key) {
        this.backupKey = key;
    }

    public String getBackupKey() {
        return backupKey;
    }

    @Override
    public boolean executeSimple(IEngine engine) {
        return true;
    }

    @Override
    public boolean executeComplex(IEngine engine) {
        return true;
    }

    @Override
    public PlayerRefreshListener.RefreshEvent createRefreshEvent(IEngine engine) {
        return null;
    }

    @Override
    public List<Modify> createModifies() {
        return null;
    }

    @Override
    public final boolean canUndo() {
        return true;
    }

    @Override
    public boolean needsStoryboard() {
        return false;
    }

    @Override
    public boolean needsEngineRebuild() {
        return false;
    }

    @Override
    public boolean modifiesProject() {
        return false;
    }
}
