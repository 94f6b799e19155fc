/*
 * Builds and sends batched analytics uploads. uploadMetric and uploadLog each collect the data
 * field of every entity in a LogBatch into a JSON array, gzip its text through gzipCompress, and
 * wrap it in a JSON object with a request id and entity count. Each then returns an Observable
 * from the HTTP service that subscribes on the io scheduler. The two static counters are shared by
 * all callers and give request ids a rising suffix, one counter per endpoint. An Exception or
 * OutOfMemoryError while building the request becomes an error Observable rather than being
 * thrown.
 */
package app.analytics.upload;

import com.kaka.analysis.mobile.ub.KakaAnalysisManager;
import com.kaka.analysis.mobile.ub.api.KakaAnalysisApi;
import com.kaka.analysis.mobile.ub.api.UploadResponse;
import com.kaka.analysis.mobile.ub.db.KakaLogEntity;
import com.dordeno.mobile.platform.httpcore.CommonParam;
import com.dordeno.mobile.platform.httpcore.PostParamsBuilder;
import com.dordeno.mobile.platform.httpcore.DordeNoHttpCore;

import app.media3.AppLogger;

import common.Md5Util;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.GZIPOutputStream;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class KakaUploadProxy {
    public static final String TAG = "KakaAnalysisApiProxy";
    /**
     * Read only by uploadLog; getAndAdd is atomic, so concurrent calls get distinct suffixes,
     * starting at 0.
     */
    public static final AtomicLong logCounter = new AtomicLong();
    /**
     * Read only by uploadMetric, with the same atomic increment as logCounter.
     */
    public static final AtomicLong metricCounter = new AtomicLong();

    public static Observable<UploadResponse> uploadMetric(LogBatch batch) {
        try {
            // The start time is used only by the two debug timings below.
            long currentTimeMillis = System.currentTimeMillis();
            JSONArray jSONArray = new JSONArray();
            for (KakaLogEntity kakaLogEntity : batch.entities) {
                // Each entity's data becomes one array element, so an empty batch serializes to
                // "[]"; a null entities list throws here and ends up as an error Observable.
                jSONArray.put(kakaLogEntity.data);
            }

            JSONObject jsonObject = new JSONObject();
            String jsonBody = jSONArray.toString();

            AppLogger.debug("KakaAnalysisApiProxy",
                    "upload-> jsonArray = " + (System.currentTimeMillis() - currentTimeMillis) + "ms");
            // The compressed text replaces the JSON, so only gzip bytes, carried as an ISO-8859-1
            // string, go out under dataGzip.
            jsonBody = gzipCompress(jsonBody, "UTF-8");
            AppLogger.debug("KakaAnalysisApiProxy",
                    "upload-> jsonArray compress= " + (System.currentTimeMillis() - currentTimeMillis) + "ms");
            jsonObject.put("dataGzip", jsonBody);

            // Metric ids hash the identifier before the counter, e.g. md5(id) + "_0" for the first
            // metric upload since class load, while uploadLog sends the raw identifier.
            jsonObject.put("requestId", Md5Util.md5(KakaAnalysisManager.getInstance().getIdentifier()) + "_" + metricCounter.getAndAdd(1));
            jsonObject.put("requestAmount", batch.entities.size());
            CommonParam commonParam = new CommonParam();
            commonParam.isPrivacy = true;
            RequestBody requestBody = PostParamsBuilder.buildRequestBody("api/rest/metric/log",
                    jsonObject, commonParam);
            // The service is looked up by the same path as the body; subscribeOn means the network
            // call runs on an io thread once subscribed, not during this method.
            return DordeNoHttpCore.getServiceInstance(KakaAnalysisApi.class, "api/rest/metric/log")
                    .apiUpload(requestBody)
                    .subscribeOn(Schedulers.io());
        } catch (Exception e) {
            AppLogger.error(TAG, "KakaAnalysisApiProxy->e=" + e.getMessage());
            return Observable.error(e);
        } catch (OutOfMemoryError e) {
            return Observable.error(e);
        }
    }

    /**
     * Gzips text, encoded with charset charsetName, and returns the bytes as an ISO-8859-1 string. That
     * charset maps each byte to exactly one char, so the receiver can recover the bytes. Null or
     * empty input returns "".
     */
    public static String gzipCompress(String text, String charsetName) {
        if (text == null || text.length() == 0) {
            return "";
        }

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            GZIPOutputStream gZIPOutputStream = new GZIPOutputStream(byteArrayOutputStream);
            gZIPOutputStream.write(text.getBytes(charsetName));
            // close writes the gzip trailer into the buffer; reading the buffer before closing
            // would give an incomplete stream.
            gZIPOutputStream.close();
        } catch (Exception e) {
            // A compression failure is only printed, and whatever bytes reached the buffer are
            // still converted below.
            e.printStackTrace();
        }

        try {
            text = byteArrayOutputStream.toString("ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // Java platforms must support ISO-8859-1, so in practice this path does not run; if it
            // did, the method would return null.
            text = null;
        }

        return text;
    }


    /**
     * Same pipeline as uploadMetric, but posts to the log path, uses logCounter with the unhashed
     * identifier, passes false to the builder instead of a CommonParam, and calls upload rather
     * than apiUpload.
     */
    public static Observable<UploadResponse> uploadLog(LogBatch batch) {
        try {
            long currentTimeMillis = System.currentTimeMillis();
            JSONArray jSONArray = new JSONArray();
            for (KakaLogEntity kakaLogEntity : batch.entities) {
                jSONArray.put(kakaLogEntity.data);
            }

            JSONObject jsonObject = new JSONObject();
            String jsonBody = jSONArray.toString();

            AppLogger.debug("KakaAnalysisApiProxy",
                    "upload-> jsonArray = " + (System.currentTimeMillis() - currentTimeMillis) + "ms");
            jsonBody = gzipCompress(jsonBody, "UTF-8");
            AppLogger.debug("KakaAnalysisApiProxy",
                    "upload-> jsonArray compress= " + (System.currentTimeMillis() - currentTimeMillis) + "ms");
            jsonObject.put("dataGzip", jsonBody);

            jsonObject.put("requestId", KakaAnalysisManager.getInstance().getIdentifier() + "_" + logCounter.getAndAdd(1));
            jsonObject.put("requestAmount", batch.entities.size());
            RequestBody requestBody = PostParamsBuilder.buildRequestBody("api/rest/log/upload",
                    jsonObject, false);
            return DordeNoHttpCore.getServiceInstance(KakaAnalysisApi.class, "api/rest/log/upload")
                    .upload(requestBody).subscribeOn(Schedulers.io());
        } catch (Exception e) {
            AppLogger.error(TAG, "KakaAnalysisApiProxy->e=" + e.getMessage());
            return Observable.error(e);
        } catch (OutOfMemoryError e) {
            return Observable.error(e);
        }
    }
}
