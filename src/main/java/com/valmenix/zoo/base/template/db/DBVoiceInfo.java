package com.valmenix.zoo.base.template.db;

import androidx.annotation.Keep;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A recorded voice file kept for voice cloning, keyed by an id that SQLite assigns.
 */
@Keep
@Entity
public class DBVoiceInfo {
    @PrimaryKey(autoGenerate = true)
    public Long id;

    public String filePath;
}
