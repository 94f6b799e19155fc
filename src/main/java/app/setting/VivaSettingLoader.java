/*
 * Reads name/content rows from the content provider at CONFIG_URI and turns them into a
 * VivaSettingModel. loadModel calls loadConfigMap, which queries the provider on its first call
 * and keeps the rows in the static configCache. Later calls return that same map, so a failed or
 * empty first read is not retried. lastResult records how the read went and is copied into the
 * model's reason field. Both methods are static synchronized, so they share the class lock and
 * concurrent first calls load only once.
 */
package app.setting;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.dordeno.mobile.platform.viva_setting.TestMediaSource;
import com.dordeno.mobile.platform.viva_setting.VivaSettingModel;

import java.util.HashMap;

public class VivaSettingLoader {
    public static final String AUTHORITY = "com.dordeno.jallarix.vivasetting";
    public static final Uri CONFIG_URI = Uri.parse("content://" + AUTHORITY + "/config");

    public static final String PATH_CONFIG = "config";

    /**
     * The keys below are compared with the cfgname values stored in configCache.
     */
    public static final String KEY_IP = "viva_ip";
    public static final String KEY_COUNTRY = "viva_country";
    public static final String KEY_COUNTRY_NAME = "viva_country_name";
    public static final String KEY_SERVER_MODE = "viva_servermode";
    public static final String KEY_SERVER_TYPE = "viva_server_type";
    public static final String KEY_LOGGER_ENABLE = "viva_logger_enable";
    public static final String KEY_MEDIA_SOURCE = "viva_media_source";
    public static final String KEY_PRO_USER = "viva_pro_user";
    public static final String KEY_SEARCH_TEMPLATE_CODE = "viva_search_template_code";

    /**
     * Null until the first loadConfigMap call; after that the same mutable map is returned to
     * every caller.
     */
    public static HashMap<String, String> configCache;
    /**
     * Holds "cursor is null", "success", or the exception's simple class name and message joined
     * by a hyphen; it is null before any load.
     */
    public static String lastResult = null;

    @NonNull
    public static synchronized HashMap<String, String> loadConfigMap(Context context) {
        if (configCache != null) {
            return configCache;
        }
        // The cache is assigned before the query, so a null cursor or an exception still leaves an
        // empty or partly filled map cached, and later calls skip the query.
        configCache = new HashMap<>();
        try {
            ContentResolver resolver = context.getContentResolver();
            Cursor cursor = resolver.query(CONFIG_URI, null, null, null, null);
            if (cursor == null) {
                lastResult = "cursor is null";
                return configCache;
            }
            try {
            while (cursor.moveToNext()) {
                int nameCol = cursor.getColumnIndex("cfgname");
                int contentCol = cursor.getColumnIndex("cfgcontent");
                String name = cursor.getString(nameCol);
                String content = cursor.getString(contentCol);
                // Rows whose name or content is null or empty are skipped, so no key maps to an
                // empty value.
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(content)) {
                    continue;
                }
                // A later row with the same name overwrites the earlier value.
                configCache.put(name, content);
            }
            } finally {
                // Closing in finally releases the cursor even when reading a row throws; that
                // exception then reaches the outer catch and is recorded in lastResult.
                cursor.close();
            }
            lastResult = "success";

        } catch (Throwable e) {
            lastResult = e.getClass().getSimpleName() + "-" + e.getMessage();
        }
        return configCache;
    }

    /**
     * Built once by loadModel and never reset here, so provider changes after the first load are
     * not seen.
     */
    public static VivaSettingModel cachedModel;

    public static synchronized VivaSettingModel loadModel(Context context) {
        if (cachedModel == null) {
            long s = System.currentTimeMillis();
            HashMap<String, String> configMap = loadConfigMap(context);
            String mediaSourceJson = configMap.get(KEY_MEDIA_SOURCE);
            // Gson throws on malformed JSON, and that exception is not caught here; parsing happens
            // before the cache is assigned.
            TestMediaSource mediaSource = TextUtils.isEmpty(mediaSourceJson)
                    ? null : new Gson().fromJson(mediaSourceJson, TestMediaSource.class);
            cachedModel = new VivaSettingModel();
            cachedModel.vivaCountryName = configMap.get(KEY_COUNTRY_NAME);
            cachedModel.vivaCountryCode = configMap.get(KEY_COUNTRY);
            cachedModel.vivaIp = configMap.get(KEY_IP);
            String serverType = configMap.get(KEY_SERVER_TYPE);
            // An absent key yields null, which the parser turns into Production.
            cachedModel.mServerType = ServerTypeParser.parseServerType(serverType);
            // parseBoolean is true only for "true" in any letter case; a missing key or any other
            // text gives false.
            cachedModel.mLoggerEnable = Boolean.parseBoolean(configMap.get(KEY_LOGGER_ENABLE));
            cachedModel.mediaSource = mediaSource;
            cachedModel.mIsProUser = Boolean.parseBoolean(configMap.get(KEY_PRO_USER));
            cachedModel.mIsAllowSearchTemplateCode = Boolean.parseBoolean(configMap.get(KEY_SEARCH_TEMPLATE_CODE));
            // reason carries the outcome of the config read, so a model holding only defaults can
            // be told apart from a failed query.
            cachedModel.reason = lastResult;
            long cost = System.currentTimeMillis() - s;
            Log.d("QVSetting", "cost=" + cost + "ms");
        }
        return cachedModel;
    }
}
