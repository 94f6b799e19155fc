package com.valmenix.zoo.base.project.engine;

import androidx.annotation.Keep;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Keep
@Entity(tableName = "QEDBClip")
public class QEDBClip
{
	/**
	 * Boxed Long, so a null id lets SQLite assign the next key on insert.
	 */
	@PrimaryKey(autoGenerate = true)
	public Long _id;

	public String url;
}
