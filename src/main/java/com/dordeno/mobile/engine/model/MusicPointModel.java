/*
 * Holds beat-point data as three float lists (raw, user-placed and automatic points) plus a mode
 * value; clear empties all of them and resets the mode to 0.
 */
package com.dordeno.mobile.engine.model;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MusicPointModel implements Cloneable, Serializable {
    public List<Float> pointList = new ArrayList<>();//节拍数据原始列表
    public List<Float> selfPointList = new ArrayList<>();//用户自定义打点列表
    public List<Float> aiPointList = new ArrayList<>();//ai自动点列表
    public int rhyphmMode = 0;


    public void clear() {
        pointList.clear();
        selfPointList.clear();
        aiPointList.clear();
        rhyphmMode = 0;
    }

    @NonNull
    @Override
    public MusicPointModel clone() throws CloneNotSupportedException {
        MusicPointModel musicPointModel = (MusicPointModel) super.clone();
        // super.clone copies only the list references, so each list is rebuilt to keep the clone's
        // edits from changing this model's lists.
        musicPointModel.pointList = new ArrayList<>(pointList);
        musicPointModel.selfPointList = new ArrayList<>(selfPointList);
        musicPointModel.aiPointList = new ArrayList<>(aiPointList);
        return musicPointModel;
    }
}
