/*
 * Records analytics events as JSON rows in a local SQLite table and uploads them in batches of
 * BATCH_SIZE. init stores the config, then opens and trims the table on a single worker thread and
 * uploads what is left there. record builds each event's JSON on the caller's thread and hands the
 * insert and the upload to that same worker. Because the worker is the only thread that touches
 * dao, inserts, uploads and deletes never interleave, and a batch is deleted only after the server
 * reports success.
 */
package com.kaka.analysis.mobile.ub;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.kaka.analysis.mobile.ub.db.KakaLogEntity;
import com.kaka.analysis.mobile.ub.db.dao.Order;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import analytics.AnalysisConfig;
import app.analytics.upload.KakaUploadProxy;
import app.analytics.upload.LogBatch;
import kaka.logdb.AbstractKakaLogDao;
import kaka.logdb.KakaLogDao;

/**
 * The app's event log: every event is stored in the kaka_log table first and uploaded from there
 * in batches; a batch leaves the table only once the server took it. In test mode each event is
 * uploaded at once. Old and surplus rows are trimmed at start.
 */
public class AnalysisTracker {
    public static final String TAG = "KakaAnalysis";
    static final String DB_NAME = "kaka_analysis.db";
    static final int BATCH_SIZE = 20;
    static final int MAX_ROWS = 5000;
    /**
     * Three days in milliseconds: 3 × 24 × 60 × 60 × 1000 = 259,200,000.
     */
    static final long MAX_RETAIN_TIME = 3 * 24 * 60 * 60 * 1000L;

    private static final AnalysisTracker INSTANCE = new AnalysisTracker();

    /**
     * A single thread runs every database step in submission order; as a daemon it does not hold
     * the JVM open.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "kaka-analysis");
        t.setDaemon(true);
        return t;
    });
    /**
     * Set only on the worker, after trimming. Tasks that record queues after init run behind the
     * init task on the same thread, so they see it set.
     */
    private volatile KakaLogDao dao;
    private volatile AnalysisConfig config;
    private volatile boolean logEnabled;

    public static AnalysisTracker getInstance() {
        return INSTANCE;
    }

    public void init(Application application, AnalysisConfig config) {
        // Set before the worker task is queued, so record calls that follow init already pass the
        // config check.
        this.config = config;
        logEnabled = config.debugMode;
        KakaAnalysisManager.getInstance().init(application);
        worker.execute(() -> {
            SQLiteDatabase db = new LogDbHelper(application).getWritableDatabase();
            KakaLogDao logDao = new KakaLogDao(db);
            logDao.deleteOverflow(MAX_ROWS, MAX_RETAIN_TIME);
            dao = logDao;
            // Not forced, so only full batches left over from earlier runs are sent now.
            upload(false);
        });
    }

    public void trackEvent(String eventId, HashMap<String, String> map) {
        record(eventId, map, false);
    }

    /** Adds the app's version, channel and ids to the event. */
    public void trackEventWithParams(String eventId, HashMap<String, String> map) {
        record(eventId, map, true);
    }

    public void setLogEnabled(boolean enable) {
        logEnabled = enable;
    }

    public void trackDuration(String eventId, long duration) {
        HashMap<String, String> map = new HashMap<>();
        map.put("duration", String.valueOf(duration));
        record(eventId, map, false);
    }

    private void record(String eventId, Map<String, String> map, boolean withParams) {
        // Read once, so building the event and choosing the upload mode use the same config.
        AnalysisConfig c = config;
        if (c == null || !c.enabled) {
            return;
        }
        final KakaLogEntity entity = new KakaLogEntity();
        entity.createTime = System.currentTimeMillis();
        try {
            JSONObject json = new JSONObject();
            json.put("event", eventId);
            json.put("time", entity.createTime);
            // A null map still yields an empty params object rather than a missing key.
            json.put("params", new JSONObject(map == null ? new HashMap<String, String>() : map));
            if (withParams) {
                json.put("appVersion", c.appVersion);
                json.put("versionCode", c.versionCode);
                json.put("channel", c.channel);
                json.put("appId", c.appId);
                json.put("userId", c.userId);
                json.put("deviceId", c.deviceId);
            }
            entity.data = json.toString();
        } catch (JSONException e) {
            // An event whose JSON cannot be built is dropped without a log line.
            return;
        }
        if (logEnabled) {
            Log.d(TAG, entity.data);
        }
        worker.execute(() -> {
            KakaLogDao logDao = dao;
            if (logDao == null) {
                return;
            }
            logDao.insertOrReplace(entity);
            // In test mode force is true, so even a single stored row is sent at once.
            upload(c.testMode);
        });
    }

    /** On the worker thread: sends full batches (any batch when force) until one fails. */
    private void upload(boolean force) {
        KakaLogDao logDao = dao;
        while (logDao != null) {
            List<KakaLogEntity> entities = logDao.queryAll(Order.ASC, BATCH_SIZE);
            if (entities.isEmpty() || (!force && entities.size() < BATCH_SIZE)) {
                return;
            }
            LogBatch batch = new LogBatch();
            batch.entities = entities;
            try {
                // Blocks the worker until the first result arrives, so events recorded in the
                // meantime wait in the queue; a reply without success keeps the rows for the next
                // call.
                if (!KakaUploadProxy.uploadLog(batch).blockingFirst().success) {
                    return;
                }
            } catch (Throwable e) {
                Log.w(TAG, "upload failed, kept for the next try", e);
                return;
            }
            // Deletes exactly the rows the query returned and that were just sent, so rows
            // inserted later are not touched.
            logDao.deleteInTx(entities);
        }
    }

    static class LogDbHelper extends SQLiteOpenHelper {
        LogDbHelper(Context context) {
            super(context, DB_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            AbstractKakaLogDao.createTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // A change of schema version drops the table, and any unsent rows with it, before
            // creating it again.
            AbstractKakaLogDao.dropTable(db);
            AbstractKakaLogDao.createTable(db);
        }
    }
}
