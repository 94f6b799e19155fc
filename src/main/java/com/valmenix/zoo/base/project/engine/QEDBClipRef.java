/*
 * Room entity linking a project id to a clip id, one row per link.
 */
package com.valmenix.zoo.base.project.engine;

import androidx.annotation.Keep;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Keep
@Entity(tableName = "QEDBClipRef")
public class QEDBClipRef
{
	@PrimaryKey(autoGenerate = true)
	public Long _id;

	/**
	 * Primitive longs, stored NOT NULL; no foreign key ties them to other tables.
	 */
	public long prj_id;
	public long clip_id;
}
