package com.valmenix.zoo.base.template.db;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A link the user had analysed for its audio, keyed by the audio URL; the newest ten are listed.
 */
@Keep
@Entity(tableName = "LinkAnalysisInfo")
public class LinkAnalysisInfo {
    @PrimaryKey
    @NonNull
    public String audioUrl;

    public long duration;

    public String thumbnailUrl;

    public String title;

    public long time;

    public String linkType;
}
