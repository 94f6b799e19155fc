/*
 * Wraps the base table operations with timing logs and combines age-based and count-based
 * retention into one call.
 */
package kaka.logdb;

import android.database.sqlite.SQLiteDatabase;

import app.media3.AppLogger;

import com.kaka.analysis.mobile.ub.db.KakaLogEntity;
import com.kaka.analysis.mobile.ub.db.dao.Order;

import java.util.List;

public class KakaLogDao extends AbstractKakaLogDao {
    private static final String TAG = "KakaLogDao";

    public KakaLogDao(SQLiteDatabase db) {
        super(db);
    }

    /**
     * Runs two passes. First, rows created before now minus maxRetainTime are removed, so
     * maxRetainTime 259200000 drops rows older than three days. Then deleteOverLimit trims the
     * rest to about maxRows. create_time must use the System.currentTimeMillis clock. Returns the
     * total of both passes.
     */
    public long deleteOverflow(int maxRows, long maxRetainTime) {
        // Holds the start time first and is reused as the elapsed time after the deletes.
        long duration = System.currentTimeMillis();
        long cutoffTime = duration - maxRetainTime;
        int countOver3Days = deleteBefore(cutoffTime);
        //删完仍然超过就继续删
        long countOverLimit = deleteOverLimit(maxRows);
        duration = System.currentTimeMillis() - duration;
        AppLogger.log(TAG, "deleteOverFlow countOver3Days=" + countOver3Days + ",countOverLimit=" + countOverLimit  + ",cost=" + duration + "ms");
        return countOver3Days + countOverLimit;

    }

    /**
     * Null or empty lists return at once, opening no transaction and logging nothing.
     */
    public void insertOrReplaceInTx(List<KakaLogEntity> dataList){
        if(dataList == null || dataList.size() == 0){
            return;
        }
        long startTime = System.currentTimeMillis();
        insertOrReplaceEntitiesInTx(dataList);
        long duration = System.currentTimeMillis() - startTime;
        AppLogger.log(TAG, "insertOrReplaceInTx list.size=" + dataList.size() + ",cost=" + duration + "ms");
    }

    public void deleteInTx(List<KakaLogEntity> list) {
        if(list == null || list.size() == 0){
            return;
        }
        long startTime = System.currentTimeMillis();
        deleteEntitiesInTx(list);
        long duration = System.currentTimeMillis() - startTime;
        AppLogger.log(TAG, "deleteInTx list.size=" + list.size() + ",cost=" + duration + "ms");
    }

    /**
     * queryList always returns a list, possibly partial after an error, so its size can be logged
     * directly.
     */
    public List<KakaLogEntity> queryAll(Order order, int limit) {
        long startTime = System.currentTimeMillis();
        List<KakaLogEntity> list = queryList(order, limit);
        long duration = System.currentTimeMillis() - startTime;
        AppLogger.log(TAG, "queryAll list.size=" + list.size() + ",cost=" + duration + "ms");
        return list;
    }

}
