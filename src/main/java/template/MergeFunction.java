/*
 * Map step of MergeMapListener's chain that pairs each kept package with the template infos of its
 * group.
 */
package template;

import com.valmenix.zoo.base.template.db.QETemplateInfo;
import com.valmenix.zoo.base.template.db.QETemplatePackage;

import io.reactivex.functions.Function;

import java.util.LinkedHashMap;
import java.util.List;

public class MergeFunction implements Function<Boolean, LinkedHashMap<QETemplatePackage, List<QETemplateInfo>>> {
    public final MergeMapListener mapListener;
    public final LinkedHashMap map;

    public MergeFunction(MergeMapListener mapListener, LinkedHashMap map) {
        this.mapListener = mapListener;
        this.map = map;
    }

    @Override
    public LinkedHashMap<QETemplatePackage, List<QETemplateInfo>> apply(Boolean aBoolean) throws Exception {
        // Unlike DetailMergeFunction, no model is passed and the infos stay as QETemplateInfo
        // rather than being wrapped.
        return mapListener.owner.merge.mapInfosByPackage(mapListener.packages, map);
    }
}
