/*
 * Holds one share-source record: a sourceType plus a single payload picked by constructor, which
 * is extra parameters, text, a Uri, or a key/value pair, leaving the other payload fields null.
 * The extraParams constructor takes its type from Attribution.Lme instead of an argument. All
 * fields are public and can be changed after construction.
 */
package app.link3;

import android.net.Uri;

import com.dordeno.mobile.platform.mediasource.model.Attribution;

import java.util.HashMap;

public class ShareSourceInfo {
    public int sourceType;
    public String text;
    public Uri uri;
    public String key;
    public String value;
    public HashMap<String,String> extraParams ;

    public ShareSourceInfo(HashMap<String,String> extraParams) {
        this.sourceType = Attribution.Lme.getMediaSourceType();
        this.extraParams = extraParams;
    }
    public ShareSourceInfo(int type, String text) {
        this.sourceType = type;
        this.text = text;
    }
    public ShareSourceInfo(int type, Uri uri) {
        this.sourceType = type;
        this.uri = uri;
    }
    public ShareSourceInfo(int type, String extraKey, String extraValue) {
        this.sourceType = type;
        this.key = extraKey;
        this.value = extraValue;
    }
}
