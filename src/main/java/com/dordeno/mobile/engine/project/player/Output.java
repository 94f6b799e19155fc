/*
 * Observer list built on CopyOnWriteArrayList, so iteration works on a snapshot and callbacks may
 * unregister themselves meanwhile.
 */
package com.dordeno.mobile.engine.project.player;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 输出管理类
 * 继承自CopyOnWriteArrayList，增加了可控制的添加，删除功能
 */
public class Output<T> extends CopyOnWriteArrayList<T> {


    /**
     * 添加观察者
     */
    public void register(T t) {
        synchronized (this) {
            // The check and the add share one monitor, so equal objects are registered once.
            if (!this.contains(t)) {
                this.add(t);
                onAdd(t);
            }
        }
    }

    /**
     * 移除观察者
     */
    public void unRegister(T t) {
        synchronized (this) {
            this.remove(t);
        }
    }

    /**
     * 移除所有观察者
     */
    public void unRegisterAll() {
        synchronized (this) {
            this.clear();
        }
    }

    /**
     * Empty hook that runs under the lock, and only after a new add.
     */
    public void onAdd(T t) {

    }
}
