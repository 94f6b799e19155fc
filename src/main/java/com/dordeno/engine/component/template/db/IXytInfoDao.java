/*
 * Defines lookups of template records by numeric ttid or by file path, batch insert, update and
 * delete, and whole-table snapshots keyed by path or ttid, one of which leaves out default
 * templates.
 */
package com.dordeno.engine.component.template.db;

import com.dordeno.engine.component.template.model.XytInfo;

import java.util.HashMap;
import java.util.List;

public interface IXytInfoDao {
    XytInfo queryByTtid(long ttidLong);

    XytInfo queryByPath(String filePath);

    void insertOrReplaceInTx(List<XytInfo> dbInsertList);

    void updateXytInfoList(List<XytInfo> updateXytList);

    void deleteXytInfoList(List<XytInfo> deleteList);

    void deleteXytInfo(XytInfo xytInfo);

    HashMap<String, XytInfo> queryAllPathOnly();

    //查询显示列表数据
    HashMap<Long, XytInfo> queryAllWithOutDft();

    HashMap<Long, XytInfo> queryAllTtidOnly();
}
