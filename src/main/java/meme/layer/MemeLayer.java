package meme.layer;

import androidx.annotation.NonNull;

import com.valmenix.zoo.base.meme.MemeModel;

/**
 * 梗图层数据模型 (Meme Layer Data Model)
 * <p>
 * 每个图层包含一个MemeModel（模板数据）和图层顺序（层级信息）。
 * 支持Cloneable接口，可深拷贝图层数据。
 */
public class MemeLayer implements Cloneable {

    /**
     * 梗图数据模型
     */
    public MemeModel model;
    /**
     * 图层的层级顺序
     */
    public int layerOrder;

    /**
     * 构造函数：创建梗图图层
     *
     * @param model      梗图数据模板
     * @param layerOrder 图层的层级顺序
     */
    public MemeLayer(MemeModel model, int layerOrder) {
        this.model = model;
        this.layerOrder = layerOrder;
    }

    /**
     * 深拷贝梗图图层
     * <p>
     * 执行：
     * 1 调用Object.clone()进行浅拷贝（复制基本类型字段）
     * 2 调用model.clone()进行深拷贝（复制MemeModel引用类型）
     *
     * @return 深拷贝后的图层
     * @throws CloneNotSupportedException 若类未实现Cloneable接口
     */
    @NonNull
    @Override
    public MemeLayer clone() throws CloneNotSupportedException {
        MemeLayer clone = (MemeLayer) super.clone();
        // super.clone() copies layerOrder and the model reference. That reference is then replaced
        // with model.clone(), so the copy does not hold the original's reference. model must be
        // non-null here, or a NullPointerException is thrown.
        clone.model = model.clone();
        return clone;
    }

    /**
     * 获取图层的层级顺序
     *
     * @return 图层的层级顺序
     */
    public int getLayerOrder() {
        return layerOrder;
    }

    /**
     * 获取当前MemeLayer图层的MemeModel数据
     *
     * @return 当前MemeLayer图层数据
     */
    public MemeModel getModel() {
        return model;
    }

    /**
     * 设置图层的层级顺序
     *
     * @param layerOrder 图层的层级顺序
     */
    public void setLayerOrder(int layerOrder) {
        this.layerOrder = layerOrder;
    }

    /**
     * 设置当前MemeLayer图层的MemeModel数据
     *
     * @param model 图层数据
     */
    public void setModel(MemeModel model) {
        this.model = model;
    }
}
