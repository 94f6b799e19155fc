/*
 * Turns an audio file into a left-channel waveform of floats through the engine's PCM extractor
 * and hands it to a listener on the Android main thread. Both load methods first check the shared
 * cache, which is keyed by path. On a miss, they size the extraction unit with getSampleCount and
 * build settings and parameters with the two create helpers. They then create and start an
 * extractor whose callback collects samples, posts snapshots, pads and caches the final result,
 * and stops the extractor. The logging variant also reports the computed unit through
 * logWaveEvent; cutWaveSegment slices a stored wave to a time window, and dispatchDefaultWave
 * hands out a built-in fixed wave.
 */
package com.dordeno.mobile.engine.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dordeno.jallarix.common.UserBehaviorLog;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import app.EngineFacade;

import editmodel.KeyframeValue;

import jallarix.engine.base.QUtils;
import jallarix.engine.base.QVideoInfo;
import jallarix.engine.base.pcm.QPCMECallbackData;
import jallarix.engine.base.pcm.QPCMEDataFloat;
import jallarix.engine.base.pcm.QPCMEListener;
import jallarix.engine.base.pcm.QPCMEParam;
import jallarix.engine.base.pcm.QPCMETurboSetting;
import jallarix.engine.base.pcm.QPCMExtractor;
import jallarix.utils.LogUtils;

public class EngineAudioExtractUtil {

    private static final String TAG = "EngineAudioExtractUtil";
    /**
     * Shared across threads by both load methods and keyed by path alone, so a later request for
     * the same path gets the cached wave whatever its startPos and len. Each entry holds the
     * processedlen of the last callback and the padded samples, and entries are written only when
     * a callback reports status 4.
     */
    public static Map<String, KeyframeValue> waveCache = Collections.synchronizedMap(new HashMap<String, KeyframeValue>());

    /**
     * Built-in wave handed out by dispatchDefaultWave, which passes this array itself rather than
     * a copy, so a listener that writes into it changes what every later call receives.
     */
    public static final Float[] defalutWave = new Float[]{
            0f, 0f, 0.8929f, 0.6872f, 0.5501f, 0.4129f, 0.3101f, 0.2072f, 0.2072f, 0.1386f,
            0.1386f, 0.3101f, 0.4129f, 0.5843f, 0.5158f, 0.2758f, 0.3786f, 0.2758f, 0.4815f, 0.2415f,
            0.1386f, 0.2758f, 0.5158f, 0.6186f, 0.4815f, 0.6529f, 0.7901f, 0.6529f, 0.4815f, 0.3443f,
            0.2072f, 0.4129f, 0.3101f, 0.4472f, 0.6529f, 0.4129f, 0.2758f, 0.1729f, 0.3101f, 0.1043f,
            0.1043f, 0.1043f, 0.1043f, 0.1386f, 0.1729f, 0.2415f, 0.1729f, 0.1386f, 0.1043f, 0.1729f,
            0.3101f, 0.2072f, 0.2415f, 0.3786f, 0.1729f, 0.2415f, 0.4472f, 0.3101f, 0.2415f, 0.3443f,
            0.4129f, 0.5501f, 0.7558f, 0.5158f, 0.3101f, 0.1729f, 0.4129f, 0.2072f, 0.1729f, 0.2758f,
            0.3786f, 0.5501f, 0.3786f, 0.2415f, 0.1043f, 0.1043f, 0.2415f, 0.1043f, 0.1043f, 0.2415f,
            0.1043f, 0.1043f, 0.1729f, 0.2758f, 0.4815f, 0.2415f, 0.3443f, 0.4815f, 0.3101f, 0.2072f,
            0.1043f, 0.1043f, 0.1729f, 0.1043f, 0.2415f, 0.1386f, 0.3443f, 0.1043f, 0.2072f, 0.3101f,
            0.1729f, 0.1043f, 0.1043f, 0.2072f, 0.1043f, 0.1729f, 0.2415f, 0.4472f, 0.6529f, 0.7901f,
            0.3101f, 0.2072f, 0.1043f, 0.3101f, 0.4472f, 0.6529f, 0.2758f, 0.7558f, 0.3786f, 0.2758f,
            0.4472f, 0.2072f, 0.3101f, 0.4129f, 0.2072f, 0.5843f, 0.3443f, 0.2072f, 0.1043f, 0.1043f,
            0.2415f, 0.1386f, 0.3443f, 0.2072f, 0.4815f, 0.1729f, 0.7215f, 0.4815f, 0.3443f, 0.2072f,
            0.1729f, 0.1386f, 0.1043f, 0.1043f, 0.1043f, 0.1043f, 0.2072f, 0.3443f, 0.1386f, 0.2415f,
            0.4815f, 0.3101f, 0.2072f, 0.1386f, 0.3443f
    };

    /**
     * Divides the engine's video-info value at key 11 by 40 using integer division, so 8000 gives
     * 200 and values 0 to 39 give 0. Returns -1 when the engine has no info for the path, and both
     * load methods treat that as a reason to stop without calling the listener.
     */
    public static int getSampleCount(String path) {
        QVideoInfo qVideoInfo = QUtils.getVideoInfo(EngineFacade.getQEngine(), path);
        if (qVideoInfo == null) {
            return -1;
        }
        // By default, 40 sampling points per second
        int unit = 40;
        int sampleUnit = (qVideoInfo.get(11)) / unit;

        return sampleUnit;
    }

    /**
     * Delivers the wave for path to the weakly held listener, from the cache when possible and
     * otherwise by running a new extraction; an empty path or a file with no info returns quietly.
     * The listener may get several finish=false calls as chunks arrive and then a finish=true
     * call, each with a fresh array, so later chunks never change an array already delivered.
     */
    public static void loadAudioData(final int startPos, final int len, final String path, final WeakReference<AudioDataListener> listenerRef) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // The cached branch is taken only when a live listener exists; with no listener, a full
        // extraction still runs and refills the cache.
        if (waveCache.get(path) != null && listenerRef != null && listenerRef.get() != null) {
            AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
                @Override
                public void run() {
                    // The cache and listener are checked again inside the posted task because the
                    // listener can be collected, or the entry removed, between posting and
                    // running.
                    if (getWaveCache() == null || listenerRef == null || listenerRef.get() == null) {
                        return;
                    }
                    KeyframeValue data = (KeyframeValue) getWaveCache().get(path);
                    if (data == null) {
                        return;
                    }
                    // A cached delivery always passes finish=true with the stored index.
                    listenerRef.get().onWaveData(path, data.getIndex(), data.getValues(), true);
                }
            });
            return;
        }
        int sampleUnit = getSampleCount(path);
        if (sampleUnit < 0) {
            return;
        }
        final int timeUnit = sampleUnit;
        // The Vector keeps appends from the extractor callback synchronized; it grows across every
        // callback of this one extraction and belongs to this call only.
        final Vector<Float> totalData = new Vector<>();
        final QPCMExtractor extractor = new QPCMExtractor();
        QPCMETurboSetting turboSetting = createTurboSetting(sampleUnit);
        QPCMEParam param = createExtractParam(startPos, len, path, turboSetting, new QPCMEListener() {
            @Override
            public void onCallback(QPCMECallbackData qpmecallbackData) {
                if (qpmecallbackData == null) {
                    return;
                }
                QPCMEDataFloat floatData = qpmecallbackData.floatData;
                Log.d(TAG, "new status=" + qpmecallbackData.status + ",errCode=" + qpmecallbackData.errCode + ",sampleUnit=" + timeUnit + ",dataType=" + qpmecallbackData.dataType + ",processedlen=" + qpmecallbackData.processedlen + ",totalDuration=" + qpmecallbackData.totalDuration + ",floatData=" + (qpmecallbackData.floatData != null ? qpmecallbackData.floatData.left.length : 0) + ",floatData maxAbsLeft=" + (qpmecallbackData.floatData != null ? qpmecallbackData.floatData.maxAbsLeft : 0) + ",floatData left=" + (qpmecallbackData.floatData != null ? qpmecallbackData.floatData.left : 0));
                if (qpmecallbackData.status == 2) {
                    // Accumulate the left-channel samples of this chunk
                    if (floatData != null) {
                        for (int i = 0; i < floatData.left.length; i++) {
                            totalData.add(floatData.left[i]);
                        }
                    }
                } else if (qpmecallbackData.status == 4) {
                    // Extraction finished: pad up to 40 samples per second and cache the result
                    int size = (qpmecallbackData.totalDuration * 40) / 1000;
                    // Worked example: totalDuration 2500 gives size 100; with 90 samples
                    // collected, 10 zeros are appended, while 110 collected stay as they are
                    // because nothing is trimmed.
                    int totalSize = totalData.size();
                    if (totalSize < size) {
                        for (int i = totalSize; i < size; i++) {
                            totalData.add(.0f);
                        }
                    }
                    // The cache gets its own array, separate from the snapshot posted below.
                    waveCache.put(path, new KeyframeValue(qpmecallbackData.processedlen, totalData.toArray(new Float[]{})));
                }
                Log.d(TAG, "totalData=" + totalData.size());
                // The snapshot is taken after any padding, so the delivery for status 4 already
                // includes the zeros.
                final Float[] waveData = totalData.toArray(new Float[]{});
                if (listenerRef != null && listenerRef.get() != null) {
                    AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {

                        @Override
                        public void run() {
                            if (listenerRef == null || listenerRef.get() == null) {
                                return;
                            }
                            listenerRef.get().onWaveData(path, qpmecallbackData.processedlen, waveData, false);
                        }
                    });
                }
                // Any of three conditions ends the run: status 4, processedlen reaching
                // totalDuration, or a nonzero errCode. The extractor is stopped on the main thread
                // before the finish=true delivery, which carries the same snapshot as the
                // finish=false one just posted. A run that ends without status 4 writes nothing to
                // the cache, so the next call for that path extracts again.
                if (qpmecallbackData.status == 4 || qpmecallbackData.processedlen == qpmecallbackData.totalDuration || qpmecallbackData.errCode != 0) {
                    AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {

                        @Override
                        public void run() {
                            extractor.stop();
                            if (listenerRef == null || listenerRef.get() == null) {
                                return;
                            }
                            listenerRef.get().onWaveData(path, qpmecallbackData.processedlen, waveData, true);
                        }
                    });
                }
            }
        });
        // create has to receive the engine and the fully built param before start begins producing
        // callbacks.
        extractor.create(EngineFacade.getQEngine(), param);
        extractor.start();
    }

    /**
     * Same flow as loadAudioData, plus one analytics event on each cache miss.
     */
    public static void loadAudioDataAndLog(final Context context, final int startPos, final int len, final String path, final String audioInfoId, final String fromType, final WeakReference<AudioDataListener> listenerRef) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        if (waveCache.get(path) != null && listenerRef != null && listenerRef.get() != null) {
            AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
                @Override
                public void run() {
                    if (getWaveCache() == null) {
                        return;
                    }
                    KeyframeValue data = (KeyframeValue) getWaveCache().get(path);
                    if (listenerRef == null || listenerRef.get() == null || data == null) {
                        return;
                    }
                    listenerRef.get().onWaveData(path, data.getIndex(), data.getValues(), true);
                }
            });
            return;
        }
        final int sampleUnit = getSampleCount(path);
        // Logged before the negative check, so a file with no info is still reported, with
        // sampleUnit "-1".
        logWaveEvent(context, String.valueOf(sampleUnit), audioInfoId, fromType);
        if (sampleUnit < 0) {
            return;
        }
        final Vector<Float> totalData = new Vector<>();
        final QPCMExtractor extractor = new QPCMExtractor();
        QPCMETurboSetting turboSetting = createTurboSetting(sampleUnit);
        QPCMEParam param = createExtractParam(startPos, len, path, turboSetting, new QPCMEListener() {
            @Override
            public void onCallback(QPCMECallbackData qpmecallbackData) {
                if (qpmecallbackData == null) {
                    return;
                }
                QPCMEDataFloat floatData = qpmecallbackData.floatData;
                Log.d(TAG, "new status=" + qpmecallbackData.status + ",errCode=" + qpmecallbackData.errCode + ",sampleUnit=" + sampleUnit + ",dataType=" + qpmecallbackData.dataType + ",processedlen=" + qpmecallbackData.processedlen + ",totalDuration=" + qpmecallbackData.totalDuration + ",floatData=" + (qpmecallbackData.floatData != null ? qpmecallbackData.floatData.left.length : 0) + ",floatData maxAbsLeft=" + (qpmecallbackData.floatData != null ? qpmecallbackData.floatData.maxAbsLeft : 0) + ",floatData left=" + (qpmecallbackData.floatData != null ? qpmecallbackData.floatData.left : 0));
                if (qpmecallbackData.status == 2) {
                    // Accumulate the left-channel samples of this chunk
                    if (floatData != null) {
                        for (int i = 0; i < floatData.left.length; i++) {
                            totalData.add(floatData.left[i]);
                        }
                    }
                } else if (qpmecallbackData.status == 4) {
                    // Extraction finished: pad up to 40 samples per second and cache the result
                    int size = (qpmecallbackData.totalDuration * 40) / 1000;
                    int totalSize = totalData.size();
                    if (totalSize < size) {
                        for (int i = totalSize; i < size; i++) {
                            totalData.add(.0f);
                        }
                    }
                    waveCache.put(path, new KeyframeValue(qpmecallbackData.processedlen, totalData.toArray(new Float[]{})));
                }
                Log.d(TAG, "totalData=" + totalData.size());
                final Float[] waveData = totalData.toArray(new Float[]{});
                if (listenerRef != null && listenerRef.get() != null) {
                    AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {

                        @Override
                        public void run() {
                            if (listenerRef == null || listenerRef.get() == null) {
                                return;
                            }
                            listenerRef.get().onWaveData(path, qpmecallbackData.processedlen, waveData, false);
                        }
                    });
                }
                if (qpmecallbackData.status == 4 || qpmecallbackData.processedlen == qpmecallbackData.totalDuration || qpmecallbackData.errCode != 0) {
                    AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {

                        @Override
                        public void run() {
                            extractor.stop();
                            if (listenerRef == null || listenerRef.get() == null) {
                                return;
                            }
                            listenerRef.get().onWaveData(path, qpmecallbackData.processedlen, waveData, true);
                        }
                    });
                }
            }
        });
        extractor.create(EngineFacade.getQEngine(), param);
        extractor.start();
    }

    /**
     * Callers pass only values of zero or more, since both load methods return on a negative
     * result from getSampleCount before reaching this.
     */
    public static QPCMETurboSetting createTurboSetting(int sampleUnit) {
        QPCMETurboSetting turboSetting = new QPCMETurboSetting();
        turboSetting.extractUnit = sampleUnit;
        turboSetting.callOffBipolar = true;
        return turboSetting;
    }

    /**
     * Requests only the left channel, which matches the callbacks reading floatData.left alone;
     * startPos and len pass through unchecked.
     */
    public static QPCMEParam createExtractParam(int startPos, int len, String path, QPCMETurboSetting turboSetting, QPCMEListener listener) {
        QPCMEParam param = new QPCMEParam();
        param.audioFile = path;
        param.dataType = 2;
        param.startPos = startPos;
        param.len = len;
        param.needLeft = true;
        param.needRight = false;
        param.turboSetting = turboSetting;
        param.listener = listener;
        return param;
    }

    /**
     * index is the processedlen of the triggering callback, the stored index on a cache hit, or
     * whatever value is given to dispatchDefaultWave.
     */
    public interface AudioDataListener {
        /**
         * @param finish value=true 代表解析完成
         */
        void onWaveData(String path, int index, Float[] waveData, boolean finish);
    }


    /**
     * unit_id joins sampleUnit and fromType with a pipe, so "200" and "x" give "200|x". Any
     * exception from building or sending the event is swallowed, so analytics never interrupts
     * extraction.
     */
    public static void logWaveEvent(Context context, String sampleUnit, String audioInfoId, String fromType) {
        try {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("sampleUnit", sampleUnit);
            hashMap.put("audioInfoId", audioInfoId);
            hashMap.put("fromType", fromType);
            hashMap.put("unit_id", sampleUnit + "|" + fromType);
            LogUtils.d("EngineAudioWave", hashMap.toString());
            UserBehaviorLog.onKVEvent("VE_BGM_WAVE_TEST", hashMap);
        } catch (Exception e) {
            // Analytics failures are ignored
        }
    }

    /**
     * Returns the live synchronized map rather than a copy, and it is raw-typed, so readers cast
     * each value to KeyframeValue as the load methods do.
     */
    public static Map getWaveCache() {
        return waveCache;
    }

    /**
     * When called from cutWaveSegment, waveSize equals waveList.length.
     */
    public interface DealResultListener {
        public void onSegmentReady(Float[] waveList, int waveSize);
    }

    /**
     * Maps a time window onto sourceArray. start is the window start as a fraction of
     * audioTotalTime, scale is the window length relative to audioTotalTime times exportRate, and
     * widthRate is the share of total time the source covers. The listener is called at most once,
     * and not at all when a guard fails or an exception occurs.
     */
    public static void cutWaveSegment(int waveSourceLenth, long aduioStartTime, long audioSegmentTime, long audioTotalTime, Float[] sourceArray, DealResultListener lis, int type, float exportRate) {
        // A zero length or time, a window longer than total time times exportRate, or a null
        // listener ends the call with no result.
        if (waveSourceLenth == 0 || audioSegmentTime == 0 || audioTotalTime == 0 || audioSegmentTime > audioTotalTime * exportRate || lis == null) {
            return;
        }
        float start = aduioStartTime / (float) audioTotalTime;
        float scale = audioSegmentTime / (float) (audioTotalTime * exportRate);
        float widthRate = waveSourceLenth / (float) audioTotalTime;
        // Type 141 skips the widthRate range checks; any other type needs widthRate in (0, 1] and
        // at least start.
        if (type != 141 && (widthRate < start || widthRate <= 0 || widthRate > 1)) {
            return;
        }
        try {
            long sourceLength = sourceArray.length;
            // Worked example: waveSourceLenth 5000, audioTotalTime 10000, aduioStartTime 1000,
            // audioSegmentTime 2000, exportRate 1 and 200 source values give start 0.1, scale 0.2
            // and widthRate 0.5. That makes totalWaveWidth 400, scaleWaveWidth 80 and startIndex
            // 40, so values 40 through 119 are copied.
            long totalWaveWidth = (long) (sourceLength / widthRate);
            long scaleWaveWidth = Math.round(totalWaveWidth * scale);
            Float[] rSourceArray = new Float[(int) scaleWaveWidth];
            int startIndex = (int) (totalWaveWidth * start);
            long temp = Math.round(totalWaveWidth * scale);
            // A startIndex past the end returns without calling the listener; a startIndex equal
            // to the length copies nothing and reports an empty array.
            if (sourceLength < startIndex) {
                return;
            }
            // Copying stops at the source's end or when the segment is full. Only the j filled
            // slots are passed on.
            int j = 0;
            for (int i = startIndex; i < sourceLength & i < (startIndex + temp) & j < scaleWaveWidth; i++, j++) {
                rSourceArray[j] = sourceArray[i];
            }
            lis.onSegmentReady(Arrays.copyOf(rSourceArray, j), j);
        } catch (Exception e) {
            // A null sourceArray or a negative array size ends up here; it is only printed, and
            // the listener is not called.
            e.printStackTrace();
        }
    }

    /**
     * Calls the listener synchronously on the caller's thread, unlike the load methods, with an
     * empty path and finish=true; a null listener is ignored.
     */
    public static void dispatchDefaultWave(int processedlen, final AudioDataListener listener) {
        if (listener != null) {
            listener.onWaveData("", processedlen, defalutWave, true);
        }
    }
}
