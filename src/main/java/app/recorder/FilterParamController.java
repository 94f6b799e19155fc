/*
 * Drives one fixed filter template on the recorder engine: enabling passes its template name, and
 * each value change looks up the template's first property to get its id and maximum before
 * sending a clamped value.
 */
package app.recorder;

import com.pririvex.engine.QFilterParam;
import com.dordeno.mobile.engine.camera.MediaRecorderEngine;

import app.TemplateListenerHelper;
import app.effects.BubbleSubtypes;
import jallarix.engine.base.QStyle;

/**
 * Applies the recorder filter template and sets its parameter value.
 */

public class FilterParamController {

    /**
     * Set as a side effect of queryValueRange; keeps its last value, 0 at first, when no property
     * info is found.
     */
    public int filterId = 0;

    public void enableFilter(MediaRecorderEngine engine, int value) {
        engine.D0(TemplateListenerHelper.getTemplateName(4899916394580672513L));
        applyFilterValue(value, engine);
    }

    public final int[] queryValueRange() {
        int maxValue;
        int minValue;
        try {
            QStyle.QEffectPropertyInfo[] infos = BubbleSubtypes.getEffectPropertyInfos(4899916394580672513L);
            if (infos != null && infos.length > 0) {
                QStyle.QEffectPropertyInfo qEffectPropertyInfo = infos[0];
                maxValue = qEffectPropertyInfo.max_value;
                minValue = qEffectPropertyInfo.min_value;
                filterId = qEffectPropertyInfo.id;
                return new int[]{minValue, maxValue};
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null, empty or failing lookups give {0, 0}.
        return new int[2];
    }

    public final void applyFilterValue(int value, MediaRecorderEngine engine) {
        int[] arr = queryValueRange();
        QFilterParam param = new QFilterParam();
        param.id = this.filterId;

        int maxVal = arr[1];
        // Only the upper bound is enforced: with range {0, 100}, 150 becomes 100 and -5 stays -5;
        // with the {0, 0} fallback any positive value becomes 0.
        param.value = value > maxVal ? maxVal : value;
        engine.L0(param, 1);
    }

    public void disableFilter(MediaRecorderEngine engine) {
        engine.D0(null);
    }

    public void setFilterValue(int value, MediaRecorderEngine engine) {
        applyFilterValue(value, engine);
    }
}
