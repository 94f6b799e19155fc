/*
 * Base for preference stores. Each subclass names one file, and construction opens it as the
 * handle that all reads and writes go through. In develop builds the constructor also measures the
 * file and logs its size. If the file exceeds the limit it prints a stack trace, and construction
 * still completes.
 */
package engine.settings;

import com.valmenix.zoo.base.support.ApkInfoProvider;
import com.dordeno.jallarix.common.LogUtilsV2;
import com.vivavideo.mobile.component.sharedpref.IVivaSharedPref;
import com.jallarix.support.ktx.AppUtilsKt;

import prefs.SharedPrefFactory;

public abstract class BaseSettingsPrefs {

    public final IVivaSharedPref sharedPref;

    public BaseSettingsPrefs() {
        // getPrefFileName runs here before subclass fields are set, so it must return a value that
        // needs no instance state.
        sharedPref = SharedPrefFactory.create(AppUtilsKt.getApplication(), getPrefFileName());
        if (ApkInfoProvider.getInstance().isOpenDevelopFunction()) {
            try {
                checkSpFileSize(getPrefFileName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public abstract String getPrefFileName();

    /**
     * Largest preference file size in kb before a warning is thrown.
     */
    public static final int MAX_SIZE_KB = 50;

    public IVivaSharedPref getSharedPref() {
        return sharedPref;
    }

    public static void checkSpFileSize(String spName) throws Exception {
        long size = SharedPrefFactory.getFileSize(AppUtilsKt.getApplication(), spName);
        if (size < 0)
            return;
        LogUtilsV2.d("check sp " + spName + ", file size :" + size + "kb");
        // The check is strict: a size of 50 passes and 51 throws.
        if (size > MAX_SIZE_KB) {
            throw new Exception("Warning sp " + spName + " size is too big");
        }
    }
}
