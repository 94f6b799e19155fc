package app.clip.operate;

import app.effect.shift.EffectLayerOperate;

/**
 * Only getOperateType() differs from EffectLayerOperate. It returns 69.
 */
public final class TypedClipOperate extends EffectLayerOperate {
    @Override
    public int getOperateType() {
        return 69;
    }
}
