// Stand-in for the editor SDK's EffectOPTextBubble (com.dordeno.jallarix.sdk.operation.effect):
// an effect operation that edits the texts of the text (bubble) effect at an index of its group,
// writing each text of the new bubble info to the effect, and the old ones back on undo.
package com.dordeno.jallarix.sdk.operation.effect;

import com.dordeno.mobile.engine.model.EffectDataModel;
import com.dordeno.mobile.engine.model.effect.TextBubbleInfo;
import com.dordeno.mobile.engine.work.BaseOperate;
import com.dordeno.mobile.engine.work.IEngine;

import java.util.ArrayList;
import java.util.List;

import app.effect.EffectOperate;
import app.effect3.EffectDao;

public class EffectOPTextBubble extends EffectOperate {
    /** What the edit changes; the text editor changes the texts. */
    public enum OPMode {
        TEXT_EDITOR
    }

    public int index;
    public OPMode mode;
    public TextBubbleInfo newInfo;
    public TextBubbleInfo oldInfo;
    public int textIndex;

    public EffectOPTextBubble(int index, OPMode mode, EffectDataModel model, TextBubbleInfo newInfo,
                              TextBubbleInfo oldInfo, int textIndex) {
        this.index = index;
        this.mode = mode;
        this.effectDataModel = model;
        this.newInfo = newInfo;
        this.oldInfo = oldInfo;
        this.textIndex = textIndex;
    }

    @Override
    public boolean apply(IEngine engine) throws CloneNotSupportedException {
        super.apply(engine);
        return applyTexts(engine, newInfo);
    }

    @Override
    public boolean undoOn(IEngine engine) throws CloneNotSupportedException {
        return oldInfo != null && applyTexts(engine, oldInfo);
    }

    /** Writes each text of info to the effect, from textIndex on. */
    public boolean applyTexts(IEngine engine, TextBubbleInfo info) {
        if (engine == null || info == null || effectDataModel == null) {
            return false;
        }
        for (int i = textIndex; i < info.getTextListSize(); i++) {
            if (EffectDao.setEffectSubtitleText(effectDataModel, engine.getStoryboard(), getGroupId(), index, i,
                    info.getTextBubbleByIndex(i).text) != 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    public List<BaseOperate.Modify> getOperates() {
        List<BaseOperate.Modify> modifies = new ArrayList<>();
        List<EffectDataModel> models = new ArrayList<>();
        models.add(effectDataModel);
        modifies.add(new BaseOperate.EffectModify(BaseOperate.ModifyType.MODIFY_TYPE_UPDATE, getGroupId(), models));
        return modifies;
    }
}
