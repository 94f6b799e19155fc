/*
 * Keeps a cached info string, with a signature and a save time, in one MMKV store per prefix and
 * cleaned ID, and answers whether that entry is older than two hours. Every method goes through
 * openStore, which first makes sure MMKV is initialized with the instance's context and then
 * reuses or opens the store, so a null context makes any call throw.
 */
package app.videocache;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mmkv.MMKV;

import java.util.HashMap;

public class HttpCacheStore {

    /**
     * 2 × 60 × 60 × 1000 = 7,200,000 ms, that is two hours.
     */
    public static final int EXPIRE_MILLIS = 2 * 60 * 60 * 1_000;

    public static final String KEY_INFO = "info", KEY_TIME = "time", KEY_SIGNATURE = "signature";

    /**
     * Static, so stores opened through one instance are reused by every other; nothing here
     * removes entries.
     */
    public static HashMap<String, MMKV> stores = new HashMap<>();
    public Context context;

    public HttpCacheStore(Context context) {
        this.context = context;
    }

    public void clearInfo(String prefix, String ID, String infoKey) {
        openStore(prefix, ID).remove(KEY_INFO);
    }

    public boolean isExpired(String prefix, String ID) {
        long savedTime = openStore(prefix, ID).decodeLong(KEY_TIME);
        return System.currentTimeMillis() - savedTime >= EXPIRE_MILLIS;
    }

    public String getInfoBySignature(String prefix, String ID, String signature) {
        MMKV store = openStore(prefix, ID);
        String saveSignature = store.decodeString(KEY_SIGNATURE);
        // A null signature never matches, so the info is returned only for the exact signature
        // saved with it.
        boolean signatureMatch = signature != null && signature.equals(saveSignature);

        if (signatureMatch) {
            return store.decodeString(KEY_INFO);
        } else {
            return null;
        }
    }

    /**
     * Stamps the entry as saved now, so it counts as fresh for another EXPIRE_MILLIS.
     */
    public void refresh(String prefix, String ID) {
        openStore(prefix, ID).encode(KEY_TIME, System.currentTimeMillis());
    }

    public long getElapsed(String prefix, String ID) {
        long savedTime = openStore(prefix, ID).decodeLong(KEY_TIME);
        return System.currentTimeMillis() - savedTime;
    }

    // 每个 prefix + ID（去掉 "/"、"."、":"）对应一个 MMKV 实例
    public final MMKV openStore(String prefix, String ID) {
        ensureInitialized();
        // Removing these characters means, for example, that ID "a/b.c:1" opens the same store as
        // "abc1".
        ID = ID.replace("/", "").replace(".", "").replace(":", "");
        String storeKey = prefix + ID;
        MMKV store = stores.get(storeKey);
        if (store == null) {
            store = MMKV.mmkvWithID(storeKey);
            stores.put(storeKey, store);
        }
        return store;
    }

    public final void ensureInitialized() {
        if (context == null) {
            throw new IllegalArgumentException("context must not be null;");
        }
        // An empty root directory means MMKV has not been initialized yet, so initialize runs only
        // in that case.
        if (TextUtils.isEmpty(MMKV.getRootDir())) {
            Log.d("DordeNoHttpCore", "DordeNoHttpCache init");
            MMKV.initialize(context);
        }
    }

    public void save(String prefix, String ID, String infoKey, String signature) {
        MMKV store = openStore(prefix, ID);
        store.encode(KEY_INFO, infoKey);
        store.encode(KEY_SIGNATURE, signature);
        store.encode(KEY_TIME, System.currentTimeMillis());
    }
}
