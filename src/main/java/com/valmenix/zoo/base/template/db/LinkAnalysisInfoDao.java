/*
 * Lists the calls that the link database exposes through linkInfoDao for LinkAnalysisInfo rows,
 * whose key is audioUrl; LinkAnalysisInfoDaoImpl supplies them.
 */
package com.valmenix.zoo.base.template.db;

import androidx.annotation.Keep;
import androidx.room.Dao;
import java.util.List;

/**
 * Reads and writes analysed links.
 */
@Keep
@Dao
public interface LinkAnalysisInfoDao {
    void insertItem(LinkAnalysisInfo linkAnalysisInfo);

    void insertList(List<LinkAnalysisInfo> linkList);

    void updateItem(LinkAnalysisInfo linkAnalysisInfo);

    void clear();

    List<LinkAnalysisInfo> getLinkList();
}
