package app.media;

import app.media3.AppLogger;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

public class CpuFeatures {

    public static final String TAG = "CpuFeatures";

    /**
     * 统计CPU核心数
     */
    public static int countCpuCores() {
        // Local class implementing the FileFilter interface.
        class CpuCoreFilter implements FileFilter {

            /**
             * Pattern.matches tests the whole name, so cpufreq and cpuidle are skipped, and only
             * single-digit names count: cpu10 and above are not counted and the result tops out at
             * 10.
             */
            @Override
            public boolean accept(File pathname) {
                // Accept cpu0 to cpu9 if there is a match
                if (Pattern.matches("cpu[0-9]", pathname.getName())) {
                    return true;
                }
                return false;
            }

        }

        int cores;

        // An unreadable directory (null listing) or any exception reports 1 core, but an empty
        // listing still yields 0.
        try {
            /** Gets directory containing device CPU info */
            File dir = new File("/sys/devices/system/cpu/");

            /** Filter to only list the devices we care about */
            File[] files = dir.listFiles(new CpuCoreFilter());
            /** Return the number of cores */
            cores = files != null ? files.length : 1;

        } catch (Exception e) {
            /** Print exception */
            AppLogger.error(TAG, "CPU Count: Failed.");
            e.printStackTrace();

            /** Set core to 1 by default */
            cores = 1;
        }
        return cores;
    }
}
