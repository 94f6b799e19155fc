package com.kaka.analysis.mobile.ub;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Holds this install's log identifier: a random id made on first use and kept in prefs, so the
 * server can tell one install's batches apart.
 */
public class KakaAnalysisManager {
    private static final String PREF_NAME = "kaka_analysis";
    private static final String KEY_IDENTIFIER = "identifier";

    private static final KakaAnalysisManager INSTANCE = new KakaAnalysisManager();

    private volatile String identifier;

    public static KakaAnalysisManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_IDENTIFIER, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_IDENTIFIER, id).apply();
        }
        identifier = id;
    }

    /** null before init */
    public String getIdentifier() {
        return identifier;
    }
}
