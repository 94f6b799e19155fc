/*
 * Room queries over QEDBClipRef that list, add and remove links between projects and clips.
 * Lookups and deletes go by clip_id or prj_id, and the methods named getAllProjects return link
 * rows.
 */
package com.valmenix.zoo.base.project.engine;

import androidx.annotation.Keep;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Keep
@Dao
public interface QEDBClipRefDao
{
	@Query("SELECT * FROM QEDBClipRef")
	List<QEDBClipRef> getAllProjects();

	/**
	 * Filters on clip_id, returning every project link for one clip.
	 */
	@Query("SELECT * FROM QEDBClipRef WHERE clip_id = :id")
	List<QEDBClipRef> getAllProjectsById(long id);

	@Query("SELECT * FROM QEDBClipRef WHERE prj_id = :nProjectId")
	List<QEDBClipRef> getClipListOfProject(long nProjectId);

	/**
	 * Returns a list because nothing keeps a project and clip pair unique, so the same pair can be
	 * inserted twice.
	 */
	@Query("SELECT * FROM QEDBClipRef WHERE prj_id = :nProjectId AND clip_id = :clipId")
	List<QEDBClipRef> getClipListOfProject(long nProjectId, long clipId);

	@Insert(onConflict = OnConflictStrategy.REPLACE)
	void insertClip(QEDBClipRef dbClip);

	@Insert(onConflict = OnConflictStrategy.REPLACE)
	void insertClipList(List<QEDBClipRef> dbClip);

	@Update
	void updateClip(QEDBClipRef dbClip);

	/**
	 * Deletes by the row's _id, not by its prj_id and clip_id values.
	 */
	@Delete
	void deleteItem(QEDBClipRef dbClip);

	@Query("DELETE FROM QEDBClipRef")
	public void deleteAllClip();

	/**
	 * Neither delete below removes the clip or project row itself; the QEDBClip row is removed
	 * separately through QEDBClipDao.
	 */
	@Query("DELETE FROM QEDBClipRef WHERE clip_id = :clipId")
	void delClipRefDBInfoByClipId(long clipId);

	@Query("DELETE FROM QEDBClipRef WHERE prj_id = :projectId")
	void delClipRefDBInfoByPrjId(long projectId);
}
