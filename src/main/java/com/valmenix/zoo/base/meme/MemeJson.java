/*
 * Converts meme projects between JSON and MemeModel and checks models for NaN or infinite
 * floating-point values. parseMemeModel reads the layer list by hand with org.json. It creates one
 * LayerModel for each entry that has elementType and layerOrder, then decodes that entry's "model"
 * text with Gson into the class the element type selects. Six-value affine matrices are padded out
 * to a 3x3 matrix. toJsonString serializes with Gson. checkInfiniteNumbers walks object fields by
 * reflection and logs an analytics event for each bad value it finds.
 */
package com.valmenix.zoo.base.meme;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import analytics2.EventHelper;

public class MemeJson {
    /**
     * Reads only the fields declared on the object's runtime class, not inherited ones. It
     * recurses into List elements and into any field value whose class lies outside java.lang.
     * Strings and boxed numbers other than Double and Float are therefore skipped. Float values
     * are reported under the key "doubleValue" too.
     */
    public static void checkInfiniteNumbers(Object obj, String className) {
        Field[] fields = obj.getClass().getDeclaredFields();
        for (Field field : fields) {
            // Needed so that private fields can be read.
            field.setAccessible(true);
            try {
                Object value = field.get(obj);
                if (value instanceof Double) {
                    Double doubleValue = (Double) value;
                    if (doubleValue.isNaN() || doubleValue.isInfinite()) {
                        HashMap<String, String> dataMap = new HashMap<>();
                        dataMap.put("className", className);
                        dataMap.put("field", field.getName());
                        dataMap.put("doubleValue", doubleValue.toString());
                        EventHelper.logEvent("MEME_ZOO_INFINITE_REPORT", dataMap);
                    }
                } else if (value instanceof Float) {
                    Float floatValue = (Float) value;
                    if (floatValue.isNaN() || floatValue.isInfinite()) {
                        HashMap<String, String> dataMap = new HashMap<>();
                        dataMap.put("className", className);
                        dataMap.put("field", field.getName());
                        dataMap.put("doubleValue", floatValue.toString());
                        EventHelper.logEvent("MEME_ZOO_INFINITE_REPORT", dataMap);
                    }
                } else if (value instanceof float[]) {
                    // Example: {1f, NaN, Infinity} logs a single event, for NaN, and the break
                    // stops the scan, so each array yields at most one report.
                    for (float f : (float[]) value) {
                        if (Float.isNaN(f) || Float.isInfinite(f)) {
                            HashMap<String, String> dataMap = new HashMap<>();
                            dataMap.put("className", className);
                            dataMap.put("field", field.getName());
                            dataMap.put("doubleValue", Float.toString(f));
                            EventHelper.logEvent("MEME_ZOO_INFINITE_REPORT", dataMap);
                            break;
                        }
                    }
                } else if (value instanceof List) {
                    List<?> list = (List<?>) value;
                    for (Object item : list) {
                        // Each element is checked against its own simple class name rather than
                        // the field's name.
                        checkInfiniteNumbers(item, item.getClass().getSimpleName());
                    }
                } else if (value != null && !value.getClass().isPrimitive() && !value.getClass().getName().startsWith("java.lang")) {
                    checkInfiniteNumbers(value, value.getClass().getSimpleName());
                }
            } catch (IllegalAccessException e) {
                // A field that cannot be read is only printed, and the loop goes on to the next
                // field.
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null if the JSON, or any layer's Gson model, fails to parse. If "layerModelList" is
     * missing, the model comes back with a null layer list. exportCrop is never read here, so it
     * keeps its default of false.
     */
    public static MemeModel parseMemeModel(String jsonStr) {
        try {
            MemeModel memeModel = new MemeModel();
            JSONObject jsonObject = new JSONObject(jsonStr);
            JSONArray jsonArray;
            if (jsonObject.has("layerModelList")) {
                // getString coerces the value to text before it is parsed again. The list is
                // accepted whether it is stored as a nested array or as a string that holds one.
                String layerListJson = jsonObject.getString("layerModelList");
                jsonArray = new JSONArray(layerListJson);
                List<LayerModel> layerModelList = new ArrayList<>();
                memeModel.setLayerModelList(layerModelList);
                int layerCount = jsonArray.length();
                for (int i = 0; i < layerCount; i++) {
                    LayerModel layerModel = new LayerModel();
                    JSONObject object = jsonArray.getJSONObject(i);
                    // Entries without elementType or layerOrder are skipped silently and never
                    // reach the list.
                    if (object.has("elementType") && object.has("layerOrder")) {
                        if (object.has("locked")) {
                            layerModel.setLocked(object.getBoolean("locked"));
                        }
                        if (object.has("alpha")) {
                            // Optional keys: when locked or alpha is missing, the LayerModel keeps
                            // its own default.
                            layerModel.setAlpha(object.getInt("alpha"));
                        }
                        layerModel.elementType = object.getInt("elementType");
                        layerModel.layerOrder = object.getInt("layerOrder");
                        // The layer is added before its model is decoded, so an entry with an
                        // unknown elementType stays in the list with no model set.
                        layerModelList.add(layerModel);
                        int type = object.getInt("elementType");
                        if (type == MemeModel.EleType.TYPE_STICKER) {
                            String model = object.getString("model");
                            // A missing "model" key throws JSONException, and malformed model text
                            // throws JsonParseException. Either one makes the whole parse return
                            // null.
                            StickerModel stickerModel = new Gson().fromJson(model, StickerModel.class);
// 6 位矩阵补全为 3*3 矩阵
                            if (stickerModel.matrix.length == 6) {
                                float[] newMatrix = new float[9];
                                for (int j = 0; j < 6; j++) {
                                    newMatrix[j] = stickerModel.matrix[j];
                                }
                                // Example: [a,b,c,d,e,f] becomes [a,b,c,d,e,f,0,0,1]. The added
                                // bottom row 0,0,1 is the last row of an affine transform.
                                newMatrix[6] = 0;
                                newMatrix[7] = 0;
                                newMatrix[8] = 1;
                                stickerModel.matrix = newMatrix;
                            }
                            layerModel.setModel(stickerModel);
                        } else if (type == MemeModel.EleType.TYPE_PAINT) {
                            String model = object.getString("model");
                            PaintModel paintModel = new Gson().fromJson(model, PaintModel.class);
                            layerModel.setModel(paintModel);
                        } else if (type == MemeModel.EleType.TYPE_TEXT) {
                            String model = object.getString("model");
                            TextModel textModel = new Gson().fromJson(model, TextModel.class);
                            layerModel.setModel(textModel);
                            if (textModel.getMatrix().length == 6) { // 6 位矩阵补全为 3*3 矩阵
                                float[] newMatrix = new float[9];
                                for (int k = 0; k < 6; k++) {
                                    newMatrix[k] = textModel.getMatrix()[k];
                                }
                                newMatrix[6] = 0;
                                newMatrix[7] = 0;
                                newMatrix[8] = 1;
                                // textModel is already attached to the layer, so replacing its
                                // matrix here still reaches that layer.
                                textModel.setMatrix(newMatrix);
                            }
                        }
                    }
                }
            }
            return memeModel;
        } catch (JSONException | JsonParseException e) {
            return null;
        }
    }

    /**
     * Returns an empty string if Gson throws. Gson writes a null model as the text "null".
     */
    public static String toJsonString(MemeModel projectModel) {
        String json = "";
        try {
            Gson gson = new Gson();
            json = gson.toJson(projectModel);
        } catch (Exception ignored) {

        }
        return json;
    }
}
