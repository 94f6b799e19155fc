package com.dordeno.mobile.engine.work;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * An undo stack with its redo stack. An undoable operation that succeeds is pushed and drops the
 * redo stack; undo moves the top operation to the redo stack and redo moves it back. A failed
 * undo or redo moves the operation back where it came from. Backup markers (BackupOperate) are
 * found and removed by their key.
 */
public class PeriodParser {
    private final List<BaseOperate> undoStack = new ArrayList<>();
    private final List<BaseOperate> redoStack = new ArrayList<>();

    public synchronized void push(BaseOperate operate, String key) {
        undoStack.add(operate);
        for (BaseOperate redo : redoStack) {
            redo.release();
        }
        redoStack.clear();
    }

    /**
     * Null when there is nothing to undo.
     */
    public synchronized BaseOperate getUndoOperate() {
        if (undoStack.isEmpty()) {
            return null;
        }
        BaseOperate operate = undoStack.remove(undoStack.size() - 1);
        redoStack.add(operate);
        return operate;
    }

    /**
     * Null when there is nothing to redo.
     */
    public synchronized BaseOperate getRedoOperate() {
        if (redoStack.isEmpty()) {
            return null;
        }
        BaseOperate operate = redoStack.remove(redoStack.size() - 1);
        undoStack.add(operate);
        return operate;
    }

    public synchronized void onUndoFailed() {
        if (!redoStack.isEmpty()) {
            undoStack.add(redoStack.remove(redoStack.size() - 1));
        }
    }

    public synchronized void onRedoFailed() {
        if (!undoStack.isEmpty()) {
            redoStack.add(undoStack.remove(undoStack.size() - 1));
        }
    }

    public synchronized int getUndoSize() {
        return undoStack.size();
    }

    public synchronized int getRedoSize() {
        return redoStack.size();
    }

    /**
     * The backup marker registered under the key, or null.
     */
    public synchronized BaseOperate findOperate(String key) {
        for (int i = undoStack.size() - 1; i >= 0; i--) {
            BaseOperate operate = undoStack.get(i);
            if (operate instanceof BackupOperate && TextUtils.equals(((BackupOperate) operate).getBackupKey(), key)) {
                return operate;
            }
        }
        return null;
    }

    /**
     * After going back to the backup: the marker goes, with every operation pushed after it.
     */
    public synchronized void removeBackup(String key) {
        BaseOperate marker = findOperate(key);
        if (marker == null) {
            return;
        }
        int index = undoStack.indexOf(marker);
        while (undoStack.size() > index) {
            undoStack.remove(undoStack.size() - 1).release();
        }
        redoStack.remove(marker);
    }

    /**
     * The marker goes and the operations after it stay.
     */
    public synchronized void unregisterBackup(String key) {
        BaseOperate marker = findOperate(key);
        if (marker != null) {
            undoStack.remove(marker);
        }
    }

    public synchronized void clear() {
        for (BaseOperate operate : undoStack) {
            operate.release();
        }
        for (BaseOperate operate : redoStack) {
            operate.release();
        }
        undoStack.clear();
        redoStack.clear();
    }
}
