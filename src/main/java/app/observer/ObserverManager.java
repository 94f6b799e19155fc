/*
 * Keeps a list of engine observers. For each operation passed to notifyOperate, it posts one task
 * to the main looper, and that task calls onOperate on every observer registered at the moment it
 * runs. release empties the list and drops tasks still queued, so notifications not yet delivered
 * are lost.
 */
package app.observer;

import android.os.Handler;
import android.os.Looper;

import com.dordeno.mobile.engine.project.observer.BaseObserver;
import com.dordeno.mobile.engine.work.BaseOperate;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The observers of one workspace. Each finished operation is handed to every observer on the
 * main thread; after release nothing more is delivered.
 */
public class ObserverManager {
    /**
     * Copy-on-write lets the main-thread loop iterate while other threads add or remove observers,
     * without a ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<BaseObserver> observers = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void addObserver(BaseObserver observer) {
        // A duplicate is ignored, so an observer hears each operation once.
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void removeObserver(BaseObserver observer) {
        observers.remove(observer);
    }

    public void notifyOperate(final BaseOperate operate) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (BaseObserver observer : observers) {
                    observer.onOperate(operate);
                }
            }
        });
    }

    public void release() {
        observers.clear();
        mainHandler.removeCallbacksAndMessages(null);
    }
}
