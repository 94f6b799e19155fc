/*
 * Produces waveform amplitude arrays for audio files through the engine's PCM extractor and trims
 * such arrays to a selected range. The two load methods first consult a static cache keyed by
 * audio path. On a hit with a live listener they post the cached values to the main thread.
 * Otherwise they size the extraction with getSampleCount, build settings and parameters with the
 * two create helpers, and start an extractor whose callback collects left-channel samples into a
 * shared Vector. Each non-null callback posts a progress snapshot while the listener is alive, and
 * a terminating callback also stops the extractor and posts a completed result; cropWaveData
 * instead works synchronously on an array the caller already holds.
 */
package com.priretro.ailab.utils;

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
    /**
     * Fixed amplitude array handed out as-is by deliverEmptyWave; it is a public mutable array, so
     * any write to it changes what later callers receive.
     */
    public static final Float[] waveTable = new Float[]{0f, 0f, 0.8929f, 0.6872f, 0.5501f, 0.4129f, 0.3101f, 0.2072f, 0.2072f,
            0.1386f, 0.1386f, 0.3101f, 0.4129f, 0.5843f, 0.5158f, 0.2758f, 0.3786f, 0.2758f, 0.4815f, 0.2415f, 0.1386f, 0.2758f,
            0.5158f, 0.6186f, 0.4815f, 0.6529f, 0.7901f, 0.6529f, 0.4815f, 0.3443f, 0.2072f, 0.4129f, 0.3101f, 0.4472f, 0.6529f,
            0.4129f, 0.2758f, 0.1729f, 0.3101f, 0.1043f, 0.1043f, 0.1043f, 0.1043f, 0.1386f, 0.1729f, 0.2415f, 0.1729f, 0.1386f,
            0.1043f, 0.1729f, 0.3101f, 0.2072f, 0.2415f, 0.3786f, 0.1729f, 0.2415f, 0.4472f, 0.3101f, 0.2415f, 0.3443f, 0.4129f,
            0.5501f, 0.7558f, 0.5158f, 0.3101f, 0.1729f, 0.4129f, 0.2072f, 0.1729f, 0.2758f, 0.3786f, 0.5501f, 0.3786f, 0.2415f,
            0.1043f, 0.1043f, 0.2415f, 0.1043f, 0.1043f, 0.2415f, 0.1043f, 0.1043f, 0.1729f, 0.2758f, 0.4815f, 0.2415f, 0.3443f,
            0.4815f, 0.3101f, 0.2072f, 0.1043f, 0.1043f, 0.1729f, 0.1043f, 0.2415f, 0.1386f, 0.3443f, 0.1043f, 0.2072f, 0.3101f,
            0.1729f, 0.1043f, 0.1043f, 0.2072f, 0.1043f, 0.1729f, 0.2415f, 0.4472f, 0.6529f, 0.7901f, 0.3101f, 0.2072f, 0.1043f,
            0.3101f, 0.4472f, 0.6529f, 0.2758f, 0.7558f, 0.3786f, 0.2758f, 0.4472f, 0.2072f, 0.3101f, 0.4129f, 0.2072f, 0.5843f,
            0.3443f, 0.2072f, 0.1043f, 0.1043f, 0.2415f, 0.1386f, 0.3443f, 0.2072f, 0.4815f, 0.1729f, 0.7215f, 0.4815f, 0.3443f,
            0.2072f, 0.1729f, 0.1386f, 0.1043f, 0.1043f, 0.1043f, 0.1043f, 0.2072f, 0.3443f, 0.1386f, 0.2415f, 0.4815f, 0.3101f,
            0.2072f, 0.1386f, 0.3443f};


    //返回采样单位数（时长值 / 40），获取失败返回 -1
    public static int getSampleCount(String audiopath) {
        // Integer division by 40 drops the remainder, so a value of 4000 gives 100 and 39 gives 0.
        QVideoInfo videoClip = QUtils.getVideoInfo(EngineFacade.getQEngine(), audiopath);
        if (null == videoClip) {
            return -1;
        }
        return videoClip.get(11)/40;
    }
    /**
     *
     * @param startPosition 开始的点位
     * @param cutDuration  裁剪的时长
     * @param totalDuration 总时长
     * @param totalTime 资源有效时长
     * @param ints  原始数据
     * @param dealResultListener  回调 给出 【裁剪后时长】的【波形图】
     * @param songCategory 为 141 时不校验开始位置
     * @param maxDuration 时长上限系数，totalDuration 超过 totalTime*maxDuration 时不处理
     *
     */
    public static void cropWaveData(int startPosition, long cutDuration,long totalDuration,long totalTime,Float[] ints, DealResultListener dealResultListener,int songCategory,float maxDuration){
        // Any exception, such as a null ints array reaching ints.length, is printed and swallowed,
        // so the listener is simply not called.
        try {
            if(startPosition==0||totalDuration==0||totalTime==0)return;//未成功获取 totalDuration totalTime 不返回数据
            float cutTime= 1.0f*cutDuration/totalTime;//采样裁剪比
            // With maxDuration 1 and totalTime 1000, any totalDuration above 1000 is rejected, and
            // for positive inputs durationRatio then lies in (0,1] and scales how many samples are
            // kept.
            float dealTime= maxDuration*totalTime;
            if(1.0f*totalDuration>dealTime)return;//超出可处理的时长
            if(null==dealResultListener) return;
            float durationRatio= 1.0f*totalDuration/dealTime;
            //计算开始位置在原始数组的位置
            float cutRangeStarTime=1.0f*startPosition/totalTime;
            // Outside category 141 the start ratio must lie in (0,1] and be no smaller than
            // cutTime, which keeps startIndex no greater than srcLength.
            if(songCategory!=141 && (cutRangeStarTime<cutTime||cutRangeStarTime<=0||cutRangeStarTime>1))return;
            long srcLength= ints.length;
            // The source length is stretched by the inverse start ratio and truncated, e.g. 100
            // samples with startPosition 300 of totalTime 1000 give 333.
            float scaledLength= (long) (srcLength/cutRangeStarTime);
            float cropCount= durationRatio*scaledLength;
            long countLimit= Math.round(cropCount);
            Float[] dealDatas= new Float[(int) countLimit];
            // Example: ints of length 100, totalTime 1000, startPosition 1000, cutDuration 400,
            // totalDuration 600 and maxDuration 1 give ratio 1, scaledLength 100, cutTime 0.4,
            // startIndex 40 and cropCount 60.
            int startIndex=(int) (scaledLength*cutTime);//开始位置
            int nextInt= Math.round(cropCount);//总数
            // Mainly reached for category 141, where the ratio check is skipped; a startIndex
            // equal to srcLength passes here but copies nothing, so the listener gets an empty
            // array.
            if (srcLength < startIndex)return;
            // The loop stops at the end of the source, after nextInt elements, or when the array
            // is full; nextInt and countLimit are equal, both rounded from cropCount.
            int nextIndex=startIndex;
            int mCount=0;
            // In the example above, indices 40 to 99 are copied into slots 0 to 59. Only the
            // first mCount slots are passed on.
            while (nextIndex<srcLength&&nextIndex<startIndex+nextInt&&mCount<countLimit){
                dealDatas[mCount]=(ints[nextIndex]);
                nextIndex++;
                mCount++;
            }
            // The second argument is the number of filled slots.
            dealResultListener.onWaveCropped(Arrays.copyOf(dealDatas, mCount),mCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 裁剪后加载音频波形图
     *
     * @param startPosition 裁剪范围的起始位置
     * @param cutDuration 裁剪的时长
     * @param audioPath 音频源文件的路径
     * @param listenerRef 结果回调的弱引用
     */
    public static void loadWaveData(int startPosition, int cutDuration, final String audioPath, final WeakReference<AudioDataListener> listenerRef) {
        // Empty or null paths return without any callback.
        if (TextUtils.isEmpty(audioPath)) {
            return;
        }
        // A cached entry is served only while the listener is still reachable; with a null or
        // cleared reference the file is extracted again.
        if (null != getCache().get(audioPath) && null != listenerRef && null != listenerRef.get()){
            AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the main thread because the listener may be collected
                    // between posting and running, and the entry is read afresh from the map.
                    if (null == getCache() || null == listenerRef || null == listenerRef.get()){
                        return;
                    }
                    KeyframeValue keyframeValue = (KeyframeValue)getCache().get(audioPath);
                    if (null == keyframeValue){
                        return;
                    }
                    listenerRef.get().onAudioData(audioPath, keyframeValue.getIndex(), keyframeValue.getValues(), true);
                }
            });
            return;
        }

        // A negative count means the engine returned no info, and the method returns without
        // notifying the listener.
        final int sampleUnit = getSampleCount(audioPath);
        if (sampleUnit < 0){
            return;
        }
        // Shared by every callback of this extraction; Vector methods are synchronized, so appends
        // and array copies do not interleave.
        final Vector<Float> totalData = new Vector<>();
        // Captured by the callback so the final main-thread task can stop this same extractor.
        final QPCMExtractor extractor = new QPCMExtractor();
        final QPCMETurboSetting turboStg = createTurboSetting(sampleUnit);
        QPCMEParam param = createExtractParam(startPosition, cutDuration, audioPath, turboStg, new QPCMEListener() {

            @Override
            public void onCallback(final QPCMECallbackData data) {
                if(data == null)
                    return;

                final QPCMEDataFloat floatData = data.floatData;
                Log.d("EngineAudioExtractUtil", "new status=" + data.status + ",errCode=" + data.errCode
                        + ",sampleUnit=" + sampleUnit
                        + ",dataType=" + +data.dataType
                        + ",processedlen=" + data.processedlen + ",totalDuration=" + data.totalDuration
                        + ",floatData=" + (floatData != null ? floatData.left.length : 0)
                        + ",floatData maxAbsLeft=" + (floatData != null ? floatData.maxAbsLeft : 0.0f)
                        + ",floatData left=" + (floatData != null ? floatData.left : 0));

                // On status 2 the left-channel floats of the chunk are appended in arrival order.
                if (data.status == 2){
                    if (floatData != null) {
                        for (int i = 0; i < floatData.left.length; i++) {
                            totalData.add(floatData.left[i]);
                        }
                    }
                }
                else if (data.status == 4){
                    // Multiplying before dividing keeps precision, e.g. totalDuration 5000 gives
                    // 200, so 150 collected samples gain 50 zeros before the result is cached with
                    // processedlen as its index.
                    int count = data.totalDuration * 40/ 1000;
                    int leftCount = totalData.size();
                    if (leftCount < count) {
                        for (int i = leftCount; i < count; ++i) {
                            totalData.add(0.0f);
                        }
                    }
                    EngineAudioExtractUtil.getCache().put(audioPath, new KeyframeValue(data.processedlen, totalData.toArray(new Float[0])));
                }

                Log.d("EngineAudioExtractUtil", "totalData=" + totalData.size());
                // Copied before posting because later callbacks keep appending to totalData while
                // the main-thread task waits to run.
                final Float[] snapshot = totalData.toArray(new Float[0]);
                // Sent with isCompleted false; on a terminating callback the listener therefore
                // receives this call and then the completed one with the same snapshot.
                if (null != listenerRef && null != listenerRef.get()) {
                    AndroidSchedulers.mainThread().scheduleDirect(new Runnable()
                    {
                        @Override
                        public void run() {
                            if(null != listenerRef && null != listenerRef.get())
                            {
                                listenerRef.get().onAudioData(audioPath, data.processedlen, snapshot, false);
                            }
                        }
                    });
                }

                // The extractor is stopped on the main thread before the completed call; when
                // termination comes from an error rather than status 4, the partial data is
                // delivered as completed but not cached.
                if(data.status == 4
                        || data.processedlen == data.totalDuration || data.errCode != 0)//提取结束或出错
                {
                    AndroidSchedulers.mainThread().scheduleDirect(new Runnable()
                    {
                        @Override
                        public void run() {
                            extractor.stop();

                            if(null != listenerRef && null != listenerRef.get())
                            {
                                listenerRef.get().onAudioData(audioPath, data.processedlen, snapshot, true);
                            }
                        }
                    });

                }
            }
        });

        // The extractor is created with the parameters before it is started; listener calls are
        // posted to the main thread rather than made from the callback itself.
        extractor.create(EngineFacade.getQEngine(), param);
        extractor.start();
    }

    /**
     * Same flow as loadWaveData, except that a cache miss reports an analytics event before
     * extraction.
     */
    public static void loadWaveDataAndLog(final Context context, int startPosition, int cutDuration, final String audioPath, String id, String from, final WeakReference<AudioDataListener> listenerRef) {
        if (TextUtils.isEmpty(audioPath)) {
            return;
        }
        // Here only the map is rechecked up front inside the task, and the listener and entry are
        // tested together, so a collected listener just skips the call.
        if (null != getCache().get(audioPath) && null != listenerRef && null != listenerRef.get()){
            AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
                @Override
                public void run() {
                    if (null == getCache()){
                        return;
                    }
                    KeyframeValue keyframeValue = (KeyframeValue)getCache().get(audioPath);
                    if (null != listenerRef && null != listenerRef.get() && keyframeValue != null) {
                        listenerRef.get().onAudioData(audioPath, keyframeValue.getIndex(), keyframeValue.getValues(), true);
                    }
                }
            });
            return;
        }

        final int sampleUnit = getSampleCount(audioPath);
        // Reported before the negative check, so failed lookups are logged with -1 as sampleUnit;
        // cache hits send no event.
        reportWaveEvent(context, String.valueOf(sampleUnit), id, from);
        if (sampleUnit < 0){
            return;
        }
        // Per-extraction state as in loadWaveData: the shared sample list, the extractor that the
        // final task stops, and settings sized by the sample count.
        final Vector<Float> totalData = new Vector<>();
        final QPCMExtractor extractor = new QPCMExtractor();
        final QPCMETurboSetting turboStg = createTurboSetting(sampleUnit);
        QPCMEParam param = createExtractParam(startPosition, cutDuration, audioPath, turboStg, new QPCMEListener() {

            @Override
            public void onCallback(final QPCMECallbackData data) {
                if(data == null)
                    return;

                final QPCMEDataFloat floatData = data.floatData;
                Log.d("EngineAudioExtractUtil", "new status=" + data.status + ",errCode=" + data.errCode
                        + ",sampleUnit=" + sampleUnit
                        + ",dataType=" + +data.dataType
                        + ",processedlen=" + data.processedlen + ",totalDuration=" + data.totalDuration
                        + ",floatData=" + (floatData != null ? floatData.left.length : 0)
                        + ",floatData maxAbsLeft=" + (floatData != null ? floatData.maxAbsLeft : 0.0f)
                        + ",floatData left=" + (floatData != null ? floatData.left : 0));

                if (data.status == 2){
                    if (floatData != null) {
                        for (int i = 0; i < floatData.left.length; i++) {
                            totalData.add(floatData.left[i]);
                        }
                    }
                }
                else if (data.status == 4){
                    // Padding and caching work as in loadWaveData: totalDuration 5000 gives 200
                    // entries, and the cached index is processedlen.
                    int count = data.totalDuration * 40/ 1000;
                    int leftCount = totalData.size();
                    if (leftCount < count) {
                        for (int i = leftCount; i < count; ++i) {
                            totalData.add(0.0f);
                        }
                    }
                    EngineAudioExtractUtil.getCache().put(audioPath, new KeyframeValue(data.processedlen, totalData.toArray(new Float[0])));
                }

                Log.d("EngineAudioExtractUtil", "totalData=" + totalData.size());
                // Snapshot taken so that later appends do not change what the posted task
                // delivers.
                final Float[] snapshot = totalData.toArray(new Float[0]);
                if (null != listenerRef && null != listenerRef.get()) {
                    AndroidSchedulers.mainThread().scheduleDirect(new Runnable()
                    {
                        @Override
                        public void run() {
                            if(null != listenerRef && null != listenerRef.get())
                            {
                                listenerRef.get().onAudioData(audioPath, data.processedlen, snapshot, false);
                            }
                        }
                    });
                }

                // As in loadWaveData, status 4, reaching totalDuration or a non-zero errCode ends
                // the extraction, and the completed call follows the progress call.
                if(data.status == 4
                        || data.processedlen == data.totalDuration || data.errCode != 0)//提取结束或出错
                {
                    AndroidSchedulers.mainThread().scheduleDirect(new Runnable()
                    {
                        @Override
                        public void run() {
                            extractor.stop();

                            if(null != listenerRef && null != listenerRef.get())
                            {
                                listenerRef.get().onAudioData(audioPath, data.processedlen, snapshot, true);
                            }
                        }
                    });

                }
            }
        });

        extractor.create(EngineFacade.getQEngine(), param);
        extractor.start();
    }

    public static QPCMETurboSetting createTurboSetting(int sampleUnit)
    {
        // extractUnit takes the count from getSampleCount, and callOffBipolar is set to true for
        // every extraction built here.
        QPCMETurboSetting turboStg = new QPCMETurboSetting();
        turboStg.extractUnit = sampleUnit;
        turboStg.callOffBipolar = true;
        return turboStg;
    }

    public static QPCMEParam createExtractParam(int startPosition, int cutDuration, String audioFile, QPCMETurboSetting turboStg, QPCMEListener listener)
    {
        QPCMEParam param = new QPCMEParam();
        param.audioFile = audioFile;
        // Only the left channel is requested, which is why callbacks read floatData.left; startPos
        // and len take the caller's range unchanged.
        param.dataType = 2;
        param.startPos = startPosition;
        param.len = cutDuration;
        param.needLeft = true;
        param.needRight = false;
        param.turboSetting = turboStg;
        param.listener = listener;
        return param;
    }

    public static void reportWaveEvent(Context context, String sampleUnit, String id, String from) {
        // Any failure while building or sending the event is ignored, so reporting cannot
        // interrupt the load that follows.
        try{
            HashMap<String, String> params = new HashMap<>();
            params.put("sampleUnit", sampleUnit);
            params.put("audioInfoId", id);
            params.put("fromType", from);
            // unit_id joins the two values with a bar, e.g. sampleUnit 100 and from "home" give
            // "100|home".
            params.put("unit_id", sampleUnit+"|"+from);
            LogUtils.d("EngineAudioWave", params.toString());
            UserBehaviorLog.onKVEvent("VE_BGM_WAVE_TEST", params);
        }catch (Exception e){}
    }

    /**
     * Returns the raw map, so readers cast entries to KeyframeValue; in this class entries are
     * added only by the two load methods, keyed by audio path.
     */
    public static Map getCache(){
        return cacheMap;
    }
    /**
     * Wrapped with synchronizedMap so single puts and gets made from different threads need no
     * extra locking.
     */
    public static Map<String, KeyframeValue> cacheMap = Collections.synchronizedMap(new HashMap<String, KeyframeValue>());
    /**
     * 回调到主线程 给出结果
     */
    public interface AudioDataListener {
        /**
         * startTime receives processedlen, a cached index, or the duration given to
         * deliverEmptyWave; isCompleted is false for progress snapshots and true for final or
         * cached results.
         */
        void onAudioData(String audioPath, int startTime, Float[] keyframes, boolean isCompleted);
    }
    /**
     * 裁剪处理完成回调，在调用线程执行
     */
    public interface DealResultListener {
        /**
         * nextInt equals the length of ints, which is the number of copied samples.
         */
        void onWaveCropped(Float[] ints, int nextInt);
    }
    /**
     * 直接以默认波形表回调
     */
    public static void deliverEmptyWave(int audioDuration, AudioDataListener audioDataListener) {

        // The shared waveTable array is passed with an empty path and isCompleted true, on the
        // caller's thread rather than posted; a null listener makes this a no-op.
        if(null != audioDataListener){
            audioDataListener.onAudioData("", audioDuration,waveTable, true);
        }
    }
}
