/*
 * Map step of MapFetchListener's chain, run on the io scheduler, that groups the fetched template
 * list by group code and template code.
 */
package template;

import com.valmenix.zoo.base.template.db.QETemplateInfo;

import io.reactivex.functions.Function;

import java.util.LinkedHashMap;
import java.util.List;

public class MapBuildFunction implements Function<Boolean, LinkedHashMap<String, LinkedHashMap<String, QETemplateInfo>>> {
    public final MapFetchListener owner;
    public final List infos;

    public MapBuildFunction(MapFetchListener owner, List infos) {
        this.owner = owner;
        this.infos = infos;
    }

    @Override
    public LinkedHashMap<String, LinkedHashMap<String, QETemplateInfo>> apply(Boolean aBoolean) throws Exception {
        // The Boolean is a trigger value only; the list and model come from the constructor.
        return owner.merge.groupByGroupAndCode(infos, owner.model);
    }
}
