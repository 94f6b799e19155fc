/*
 * Meme project: an ordered list of layers plus an export-crop flag, with a clone that copies each
 * layer deeply.
 */
package com.valmenix.zoo.base.meme;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.ArrayList;
import java.util.List;

@Keep
public class MemeModel implements Cloneable {
    /**
     * Can be null, for example when parseMemeModel finds no "layerModelList" key.
     */
    private List<LayerModel> layerModelList;
    private boolean exportCrop;

    public List<LayerModel> getLayerModelList() {
        return layerModelList;
    }

    public void setLayerModelList(List<LayerModel> layerModelList) {
        this.layerModelList = layerModelList;
    }

    public boolean isExportCrop() {
        return exportCrop;
    }

    public void setExportCrop(boolean exportCrop) {
        this.exportCrop = exportCrop;
    }

    /**
     * super.clone shares the list between copy and original. This replaces it with a new list of
     * each layer's own clone(), so editing the copy's layers leaves the original alone. A null
     * list stays null.
     */
    @Override
    public @NonNull MemeModel clone() throws CloneNotSupportedException {
        MemeModel memeModel = (MemeModel) super.clone();
        List<LayerModel> cloneLayerModels = new ArrayList<>();
        if (layerModelList != null) {
            for (LayerModel layerModel : layerModelList) {
                cloneLayerModels.add(layerModel.clone());
            }
            memeModel.setLayerModelList(cloneLayerModels);
        }
        return memeModel;
    }

    /**
     * Source-only int constants for layer element types. MemeJson uses them to pick the model
     * class when decoding a layer.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.PARAMETER, ElementType.FIELD, ElementType.METHOD})
    public @interface EleType {
        int TYPE_STICKER = 0,
                TYPE_TEXT = 1,
                TYPE_PAINT = 2;
    }
}
