/*
 * Obtains a device ID through the MdidSdkHelper library and keeps it in the static oaid field.
 * init marks the helper initialized and moves the work to an RxJava io thread. There, initSdk
 * loads the msaoaidsec native library, initializes the certificate from an asset, sets a 5000 ms
 * timeout and calls InitSdk with a callback. The callback goes through handleSupplier to
 * handleOaidResult, which writes oaid under the class lock. getOaid only reads the field, so it
 * returns null until a callback delivers an ID.
 */
package app.device3;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IdSupplier;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Holds the ID reported by the MdidSdkHelper callback. It stays null until a non-empty ID arrives,
 * and it is cleared again whenever InitSdk returns anything but a success code.
 */
public class OaidHelper {

    public static final String LOG_TAG = "OaidMiitHelper";
    public static volatile String oaid = null;
    /**
     * Set before any work starts and never reset, so later init calls return even when the first
     * attempt failed.
     */
    public static volatile boolean initialized = false;
    public static final String PEM_ASSET_NAME = "com.viva.msa.cert.pem";

    public static final int SDK_VERSION = 20220520;
    /**
     * Once true, later initSdk calls skip certificate setup; after a failure it stays false, so
     * the next call tries again.
     */
    public static volatile boolean certInited = false;

    public static void handleSupplier(IdSupplier idSupplier) {
        handleOaidResult(idSupplier);
    }

    public static String getOaid() {
        return oaid;
    }

    public static void handleOaidResult(IdSupplier idSupplier) {
        synchronized (OaidHelper.class) {
            // A null supplier clears any earlier ID.
            if (idSupplier == null) {
                Log.w(LOG_TAG, "onSupport: supplier is null");
                oaid = null;
                return;
            }
            Log.d(LOG_TAG,
                    "handleOaidResult isSupport = " + idSupplier.isSupported() + ",oaid =" + idSupplier.getOAID());
            String oaidTemp = idSupplier.getOAID();
            if (!TextUtils.isEmpty(oaidTemp)) {
                oaid = oaidTemp;
            } else {
                oaid = null;
            }
        }

    }

    public static void init(final Context context) {

        if (initialized) {
            Log.d(LOG_TAG, "inited = " + initialized);
            return;
        }
        // Resolving MdidSdkHelper.class throws when the library classes cannot load; init then
        // returns without scheduling work, with initialized already true.
        try {
            initialized = true;
            Log.d(LOG_TAG, "init = " + MdidSdkHelper.class.getSimpleName());
        } catch (Throwable e) {
            return;
        }

        // Single.just(true) on Schedulers.io only moves startInit off the caller's thread, and
        // errors are dropped in onError.
        Single.just(true).subscribeOn(Schedulers.io())
                .subscribe(new SingleObserver<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        startInit(context);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });

    }

    public static void startInit(Context context) {
        initSdk(context);
    }

    public static void initSdk(Context context) {
        try {
            System.loadLibrary("msaoaidsec");
        } catch (Throwable e) {
            Log.d(LOG_TAG, "loadLibrary error");
            return;
        }
        try {
            // A version mismatch is only logged, and initialization continues.
            if (SDK_VERSION != MdidSdkHelper.SDK_VERSION_CODE) {
                Log.d(LOG_TAG, "MdidSdkHelper version not match");
            }
        } catch (Throwable e) {
            Log.d(LOG_TAG, "MdidSdkHelper version error");
        }
        if (!certInited) {
            try {
                // readAssetText returns "" on any read failure; a throwing InitCert leaves
                // certInited false, and the method returns before InitSdk.
                certInited = MdidSdkHelper.InitCert(context, readAssetText(context, PEM_ASSET_NAME));
            } catch (Throwable ignored) {
            }
            if (!certInited) {
                Log.d(LOG_TAG, "MdidSdkHelper cert init failed");
                return;
            }
        }


        try {
            MdidSdkHelper.setGlobalTimeout(5000L);
        } catch (Throwable ignored) {
        }
        // rs stays -1 when InitSdk throws, which clears oaid below and reaches the unknown-code
        // log.
        int rs = -1;
        try {
            rs = MdidSdkHelper.InitSdk(context, true, idSupplier -> {
                try {
                    handleSupplier(idSupplier);
                } catch (Throwable ignored) {
                }
            });
        } catch (Throwable ignored) {
        }
        Log.d(LOG_TAG, "MdidSdkHelper init result = " + rs);

        // The two codes kept here are the ones logged below as a sync result and a delayed async
        // result.
        if (rs != 1008610 && rs != 1008614) {
            oaid = null;
        }

        if (rs == 1008616) {
            Log.w(LOG_TAG, "cert not init or check not pass");
        } else if (rs == 1008612) {
            Log.w(LOG_TAG, "device not supported");
        } else if (rs == 1008613) {
            Log.w(LOG_TAG, "failed to load config file");
        } else if (rs == 1008611) {
            Log.w(LOG_TAG, "manufacturer not supported");
        } else if (rs == 1008615) {
            Log.w(LOG_TAG, "sdk call error");
        } else if (rs == 1008614) {
            Log.i(LOG_TAG, "result delay (async)");
        } else if (rs == 1008610) {
            Log.i(LOG_TAG, "result ok (sync)");
        } else {
            Log.w(LOG_TAG, "getDeviceIds: unknown code: " + rs);
        }
    }

    /**
     * Each line is appended with a '\n', so the lines "a" and "b" give "a\nb\n". Bytes are decoded
     * with the platform default charset, and any failure is logged and yields "".
     */
    public static String readAssetText(Context context, String assetName) {
        try (InputStream inputStream = context.getAssets().open(assetName);
             BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {

            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line).append('\n');
            }
            return builder.toString();
        } catch (Throwable e) {
            Log.e(LOG_TAG, "loadPemFromAssetFile failed");
        }
        return "";
    }
}
