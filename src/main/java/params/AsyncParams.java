package params;

/**
 * A progress report sent to the preview's handler. Instances are pooled: obtain one, and the
 * receiver recycles it after use.
 */
public class AsyncParams {
    private static final int POOL_SIZE = 8;
    private static final AsyncParams[] POOL = new AsyncParams[POOL_SIZE];
    private static int poolCount;

    private int position;

    public static synchronized AsyncParams obtain(int position) {
        AsyncParams params = poolCount > 0 ? POOL[--poolCount] : new AsyncParams();
        POOL[poolCount] = null;
        params.position = position;
        return params;
    }

    public int getPosition() {
        return position;
    }

    public void recycle() {
        synchronized (AsyncParams.class) {
            if (poolCount < POOL_SIZE) {
                POOL[poolCount++] = this;
            }
        }
    }
}
