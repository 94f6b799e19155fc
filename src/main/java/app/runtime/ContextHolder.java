package app.runtime;

import android.content.Context;

/**
 * Holds the application context for code that has none at hand.
 */
public class ContextHolder {
    private static final ContextHolder INSTANCE = new ContextHolder();
    private static Context context;

    public static ContextHolder getInstance() {
        return INSTANCE;
    }

    /**
     * During Application.attachBaseContext the application context is not set yet: the context
     * passed in is kept then.
     */
    public void init(Context appContext) {
        Context app = appContext.getApplicationContext();
        context = app != null ? app : appContext;
    }

    public static Context getContext() {
        return context;
    }
}
