/*
 * Handler base holding its target weakly; getRef returns null once the target is collected.
 */
package app.recorder;

import android.os.Handler;

import java.lang.ref.WeakReference;

public abstract class WeakHandler<T> extends Handler {

    public WeakReference<T> ref;

    /**
     * HanlderLeak 主要是因为父类的引用，持有引用导致
     * @param ref 持有弱引用，在gc触发时，会被回收
     */
    public WeakHandler(T ref) {
        this.ref = new WeakReference<T>(ref);
    }

    public T getRef() {
        return ref.get();
    }
}
