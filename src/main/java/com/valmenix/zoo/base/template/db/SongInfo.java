/*
 * Holds one row of the SongInfo table, keyed by fileId, plus fields marked @Ignore that Room never
 * stores. save overwrites this object from another SongInfo and clone makes a shallow copy; both
 * give the result its own prepares list while still sharing the SpiltInfo elements. isStream,
 * hasSpiltMusic and isPromot derive answers from type, prepares and mode.
 */
package com.valmenix.zoo.base.template.db;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Entity(tableName = "SongInfo", primaryKeys = ("fileId") )
@Keep
public class SongInfo implements Cloneable, Serializable {
    public int collectType;
    public long fileId;
    public int sourceType;
    public String relationCode;
    public float parentId;
    public String collectTime;
    public String extendInfo;
    public boolean collected;
    public float rootId;
    public String description;
    public float size;
    public String downloadUrl;
    public String collectExtend;
    public String cover;
    public String createTime;
    public String title;
    public int version;
    public String generateTime;
    public String icon;
    public String tags;
    public String coverLarge;
    public long duration;
    public String lyrics;
    /**
     * Not stored; save copies isPlaying from its source but leaves isPending untouched.
     */
    @Ignore
    public boolean isPlaying;
    @Ignore
    public boolean isPending = false;
    public String mode = "";
    public boolean makeInstrumental = false;
    /**
     * Not stored, so every row read back from the table starts with this default.
     */
    @Ignore
    public String from = "PLAY_FROM_SONG_SELF";
    /**
     * Defaults to 5; isStream compares this field with 12.
     */
    public int type = 5;
    public boolean newFlag = false;
    public String taskMode = "";
    /**
     * Persisted as the TEXT column prepares through the DAO's type converters; hasSpiltMusic
     * treats null and an empty list alike.
     */
    public List<SpiltInfo> prepares = null;

    /**
     * Neither stored in the table nor copied by save.
     */
    @Ignore
    public String groupCode;

    public boolean isStream() {
        return type == 12;
    }

    /**
     * Returns true at the first entry whose type equals "12" or "11"; equals is called on the
     * literal, so an entry with a null type matches neither, and a null or empty list gives false.
     */
    public boolean hasSpiltMusic() {
        if (prepares != null && !prepares.isEmpty()) {
            for (int i = 0; i < prepares.size(); i++) {
                if ("12".equals(prepares.get(i).type)) {
                    return true;
                } else if ("11".equals(prepares.get(i).type)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    public int genderType;
    /**
     * 歌词链接
     */
    public String lyricUrl;
    /**
     * 时间戳歌词链接
     */
    public String lyrTimelineFileUrl;
    /**
     * 图生歌链接
     */
    public String image2SongUrl;
    public int rateScore;

    public SongInfo() {

    }

    /**
     * Overwrites this object's fields with the argument's; isPending and groupCode keep their own
     * values, and prepares keeps its old list when the source list is null.
     */
    public void save(SongInfo songInfo) {
        collectType = songInfo.collectType;
        fileId = songInfo.fileId;
        sourceType = songInfo.sourceType;
        relationCode = songInfo.relationCode;
        parentId = songInfo.parentId;
        collectTime = songInfo.collectTime;
        extendInfo = songInfo.extendInfo;
        collected = songInfo.collected;
        rootId = songInfo.rootId;
        description = songInfo.description;
        size = songInfo.size;
        downloadUrl = songInfo.downloadUrl;
        collectExtend = songInfo.collectExtend;
        cover = songInfo.cover;
        createTime = songInfo.createTime;
        title = songInfo.title;
        version = songInfo.version;
        generateTime = songInfo.generateTime;
        icon = songInfo.icon;
        tags = songInfo.tags;
        coverLarge = songInfo.coverLarge;
        duration = songInfo.duration;
        lyrics = songInfo.lyrics;

        isPlaying = songInfo.isPlaying;
        mode = songInfo.mode;
        from = songInfo.from;

        newFlag = songInfo.newFlag;
        type = songInfo.type;
        taskMode = songInfo.taskMode;

        image2SongUrl = songInfo.image2SongUrl;
        lyrTimelineFileUrl = songInfo.lyrTimelineFileUrl;
        makeInstrumental = songInfo.makeInstrumental;
        genderType = songInfo.genderType;
        lyricUrl = songInfo.lyricUrl;
        rateScore = songInfo.rateScore;
        if (songInfo.prepares != null) {
            prepares = new ArrayList<>(songInfo.prepares);
        }
    }

    @NonNull
    @Override
    public SongInfo clone() throws CloneNotSupportedException {
        // super.clone copies every field shallowly, so a new ArrayList is made to let the copy add
        // or remove entries without changing this object's list.
        SongInfo info = (SongInfo) super.clone();
        if (prepares != null) {
            info.prepares = new ArrayList<SpiltInfo>(prepares);
        }
        return info;
    }

    public boolean isPromot(){
        // True for every mode except "generate_music_custom". A null mode gives true.
        return !"generate_music_custom".equals(mode);
    }

}
