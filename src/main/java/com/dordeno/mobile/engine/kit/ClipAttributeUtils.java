/*
 * Stores a KitClipAttribute on an engine clip as JSON in user-data property 12296, followed by a
 * zero byte. Saving writes those bytes and, when a ClipDataService can be routed, also a
 * serialized copy under KIT_CLIP_ATTRIBUTE. Reading uses that service copy when the stored JSON
 * contains that key, and otherwise parses the bytes itself. Missing data or a failure gives an
 * empty KitClipAttribute. The effect-attribute pair returns a new empty object and stores nothing.
 */
package com.dordeno.mobile.engine.kit;

import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.dordeno.mobile.engine.service.ClipDataService;

import java.util.Arrays;

import org.json.JSONObject;

import app.attribute.keys.AttributeKeys;

import jallarix.engine.clip.QClip;
import jallarix.engine.clip.QEffect;
import jallarix.engine.clip.QUserData;

public class ClipAttributeUtils {
    public static KitClipAttribute getClipAttribute(QClip clip) {
        Object property = clip.getProperty(12296);
        if (property instanceof QUserData) {
            QUserData prop = (QUserData) property;
            if (prop.getUserDataLength() > 0) {
                byte[] userData = prop.getUserData();
                if (userData != null) {
                    byte[] originData = Arrays.copyOf(userData, prop.dataLen);
                    String attr = new String(userData);
                    if (TextUtils.isEmpty(attr)) {
                        return new KitClipAttribute();
                    }
                    // Any exception from the JSON check, the service lookup or Gson ends in an
                    // empty attribute, not an error.
                    try {
                        JSONObject jsonObject = new JSONObject(attr);
                        if (jsonObject.has(AttributeKeys.KIT_CLIP_ATTRIBUTE)) {
                            // When the key is present, the attribute comes from the routed
                            // service, not the bytes. If no service is registered, control falls
                            // through to the empty default at the end.
                            ClipDataService dataService = ARouter.getInstance().navigation(ClipDataService.class);
                            if (dataService != null) {
                                String serializable = dataService.getSeriable(clip, AttributeKeys.KIT_CLIP_ATTRIBUTE);
                                return new Gson().fromJson(serializable, KitClipAttribute.class);
                            }
                        } else {
                            // Drops the last character, matching the zero terminator that
                            // saveClipAttribute appends, before Gson parses the text.
                            attr = attr.substring(0, attr.length() - 1);
                            KitClipAttribute fromJson = new Gson().fromJson(attr, KitClipAttribute.class);
                            return fromJson == null ? new KitClipAttribute() : fromJson;
                        }
                    } catch (Exception ignored) {
                        return new KitClipAttribute();
                    }

                }
            }
        }
        return new KitClipAttribute();
    }

    public static void saveClipAttribute(KitClipAttribute kitClipAttribute,
                                         QClip clip) {
        String attr = new Gson().toJson(kitClipAttribute);
        QUserData clipSource = new QUserData(1);
        //最后加一个'\0'
        byte[] srcBytes = attr.getBytes();
        int oldLen = srcBytes.length;
        // Copies into an array one byte longer, so the added slot can hold the zero terminator
        // that the reader strips.
        byte[] destBytes = Arrays.copyOf(srcBytes, oldLen + 1);
        destBytes[oldLen] = 0;
        clipSource.setUserData(destBytes);
        clip.setProperty(12296, clipSource);
        // The service copy is written after the property and uses the same key that
        // getClipAttribute checks for.
        ClipDataService dataService = ARouter.getInstance().navigation(ClipDataService.class);
        if (dataService != null) {
            dataService.putSeriable(clip, AttributeKeys.KIT_CLIP_ATTRIBUTE, kitClipAttribute);
        }
    }

    public static KitEffectAttribute getEffectAttribute(QEffect qEffect) {

        // Always a new default; nothing is read from the effect.
        return new KitEffectAttribute();
    }

    public static void setEffectAttribute(KitEffectAttribute kitEffectAttribute, QEffect qEffect) {

    }

}
