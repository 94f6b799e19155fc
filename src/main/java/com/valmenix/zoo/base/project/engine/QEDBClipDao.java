/*
 * Room queries over the QEDBClip table that let callers map between a clip url and its id, and
 * insert, update and delete clips. The methods named getAllProjects return clip rows, not
 * projects.
 */
package com.valmenix.zoo.base.project.engine;

import androidx.annotation.Keep;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Keep
@Dao
public interface QEDBClipDao
{
	@Query("SELECT * FROM QEDBClip")
	List<QEDBClip> getAllProjects();

	@Query("SELECT * FROM QEDBClip WHERE _id =:id")
	List<QEDBClip> getAllProjectsById(long id);

	@Query("SELECT * FROM QEDBClip WHERE url =:url")
	List<QEDBClip> getAllProjectsByUrl(String url);

	/**
	 * url has no unique constraint, so several rows can share it; this returns only one of them,
	 * and getClipID likewise yields a single id.
	 */
	@Query("SELECT * FROM QEDBClip WHERE url = :url")
	QEDBClip getClip(String url);

	@Query("SELECT _id FROM QEDBClip WHERE url = :strClipURL")
	long getClipID(String strClipURL);

	@Query("SELECT url FROM QEDBClip WHERE _id = :nClipID")
	String getClipURL(long nClipID);

	/**
	 * REPLACE only applies on a clash of _id, since url is not unique, so a clip with a null _id
	 * becomes a new row; the returned value is that row's id.
	 */
	@Insert(onConflict = OnConflictStrategy.REPLACE)
	long insertClip(QEDBClip dbClip);

	@Insert(onConflict = OnConflictStrategy.REPLACE)
	void insertClipList(List<QEDBClip> dbClip);

	@Update
	void updateClip(QEDBClip dbClip);

	@Query("DELETE FROM QEDBClip")
	public void deleteAllClip();

	@Query("DELETE FROM QEDBClip WHERE _id = :clipId")
	void deleteClip(long clipId);
}
