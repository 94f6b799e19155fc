/*
 * Keeps two in-memory indexes of template records, one keyed by ttid and one by file path, loaded
 * from XytInfoDao in the constructor. Every query is answered from these maps without reading the
 * database. Write methods change the maps first and then pass the change on to XytInfoDao. The
 * path map decides whether a record is new, so a record whose path is already cached is never
 * written again by insertOrReplaceInTx.
 */
package com.dordeno.engine.component.template.db;

import android.util.Log;

import com.dordeno.engine.component.template.database.XytInfoDao;
import com.dordeno.engine.component.template.model.FromType;
import com.dordeno.engine.component.template.model.XytInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class XytInfoDaoImpl implements IXytInfoDao {

    public static final String SUB_TAG = "--->XytDB-->";
    private XytInfoDao mXytInfoDao;

    private ConcurrentHashMap<String, XytInfo> mXytCacheMap = new ConcurrentHashMap<>();

    private ConcurrentHashMap<Long, XytInfo> mQueryMap = new ConcurrentHashMap<>();

    public XytInfoDaoImpl() {
        long time = System.currentTimeMillis();
        mXytInfoDao = new XytInfoDao();
        List<XytInfo> list = mXytInfoDao.getAllItem();
        List<XytInfo> deleteList = new ArrayList<>();

        // A row is kept only if its source is Local or its file still exists, and only the first
        // row for each path is kept. For example, with paths a, a and b where b is a missing SD
        // card file, the first a is kept and the other two rows are deleted, giving CacheMap=1.
        // Two kept rows with different paths but the same ttid leave QueryMap smaller than
        // CacheMap.
        for (XytInfo tmp : list) {
            if (tmp.fromType == FromType.Local.value() || new File(tmp.getFilePath()).exists()) {
                if (!mXytCacheMap.containsKey(tmp.getFilePath())) {
                    mQueryMap.put(tmp.getTtidLong(), tmp);
                    mXytCacheMap.put(tmp.getFilePath(), tmp);
                } else {
                    deleteList.add(tmp);
                }
            } else {
                deleteList.add(tmp);
            }
        }

        mXytInfoDao.removeItems(deleteList);

        Log.i(SUB_TAG, "CacheMap=" + mXytCacheMap.size() + ",QueryMap=" + mQueryMap.size()
                + ",deleteList=" + deleteList.size()
                + ",cost=" + (System.currentTimeMillis() - time) + "ms");

    }

    @Override
    public void deleteXytInfo(XytInfo xytInfo) {
        if (xytInfo == null) {
            return;
        }
        mQueryMap.remove(xytInfo.getTtidLong());
        mXytCacheMap.remove(xytInfo.getFilePath());
        // The database row is removed through the ttid column, not by matching the object itself.
        mXytInfoDao.removeItemsByField(XytInfoDao.TtidLong.columnName, String.valueOf(xytInfo.getTtidLong()));
    }

    @Override
    public void deleteXytInfoList(List<XytInfo> deleteList) {
        if (deleteList == null || deleteList.size() == 0) {
            return;
        }
        for (XytInfo xytInfo : deleteList) {
            // Each record is removed from the maps by its own ttid and path, so the caches drop
            // whatever entries those keys held, even if they hold different objects.
            mQueryMap.remove(xytInfo.getTtidLong());
            mXytCacheMap.remove(xytInfo.getFilePath());
        }
        mXytInfoDao.removeItems(deleteList);
    }

    @Override
    public XytInfo queryByTtid(long ttid) {
        return mQueryMap.get(ttid);
    }

    @Override
    public XytInfo queryByPath(String filePath) {
        return mXytCacheMap.get(filePath);
    }

    @Override
    public void insertOrReplaceInTx(List<XytInfo> dbInsertList) {
        if (dbInsertList == null || dbInsertList.size() == 0) {
            return;
        }

        long time = System.currentTimeMillis();

        List<XytInfo> needInsertToDB = new ArrayList<>();

        for (XytInfo tmp : dbInsertList) {
            // The ttid map is always overwritten, but the path map keeps its first entry. For a
            // new record with ttid 7 at an already cached path, queryByTtid(7) returns the new
            // object while queryByPath returns the old one, and nothing is written to the
            // database.
            mQueryMap.put(tmp.getTtidLong(), tmp);
            if (!mXytCacheMap.containsKey(tmp.getFilePath())) {
                mXytCacheMap.put(tmp.getFilePath(), tmp);
                needInsertToDB.add(tmp);
            }
        }

        mXytInfoDao.addItems(needInsertToDB);

        Log.i(SUB_TAG, "insert xytList.size=" + dbInsertList.size()
                + ",insert.size=" + needInsertToDB.size()
                + ",cost=" + (System.currentTimeMillis() - time) + "ms");

    }

    @Override
    public void updateXytInfoList(List<XytInfo> updateXytList) {
        if (updateXytList == null || updateXytList.size() == 0) {
            return;
        }
        long time = System.currentTimeMillis();
        List<XytInfo> realUpdateList = new ArrayList<>();

        for (XytInfo tmp : updateXytList) {
            // Existing map entries are left alone and only missing keys are filled in, yet every
            // record is still sent to the database update.
            if (!mQueryMap.containsKey(tmp.getTtidLong())) {
                mQueryMap.put(tmp.getTtidLong(), tmp);
            }
            if (!mXytCacheMap.containsKey(tmp.getFilePath())) {
                mXytCacheMap.put(tmp.getFilePath(), tmp);
            }
            realUpdateList.add(tmp);
        }

        mXytInfoDao.updateMultipleItems(realUpdateList);

        Log.i(SUB_TAG, "update xytList.size=" + updateXytList.size()
                + ",insert.size=" + realUpdateList.size()
                + ",cost=" + (System.currentTimeMillis() - time) + "ms");
    }

    @Override
    public HashMap<Long, XytInfo> queryAllTtidOnly() {
        // Returns a copy, so callers can change the map without touching the cache; the XytInfo
        // objects inside are still shared with it.
        return new HashMap<>(mQueryMap);
    }

    @Override
    public HashMap<String, XytInfo> queryAllPathOnly() {
        return new HashMap<>(mXytCacheMap);
    }

    @Override
    public HashMap<Long, XytInfo> queryAllWithOutDft() {
        HashMap<Long, XytInfo> ret = new HashMap<>();
        Set<Long> ttidSet = mQueryMap.keySet();
        try {
            // Iterating a ConcurrentHashMap key set sees concurrent changes only loosely; the null
            // check covers a key removed between the iteration and the get.
            for (Long ttid : ttidSet) {
                XytInfo info = mQueryMap.get(ttid);
                if (info != null) {
                    if (!info.isTemplateDefault()) {
                        ret.put(ttid, info);
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return ret;
    }
}
