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

    public void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
