package com.dordeno.mobile.platform.support.api.model;

import androidx.annotation.Keep;

import java.util.List;

/**
 * Asks which algorithm models suit this device; a negative accuracy or support version means
 * unspecified.
 */
@Keep
public class AlgoModelV2Req {
    public String cpuName;
    public String gpuName;
    public String phoneModel;
    public String osVersion;
    public List<AlgoData> typeList;

    @Keep
    public static class AlgoData {
        public int algoType;
        public int platform;
        public int modelAccuracy = -1;
        public int algoSupportVer = -1;
    }
}
