/*
 * Runs on the io scheduler as the map step of DetailMapListener's chain, turning the detail map
 * into package-to-children lists.
 */
package template;

import com.valmenix.zoo.base.template.db.QETemplatePackage;
import com.valmenix.zoo.module_template.TemplateChild;

import io.reactivex.functions.Function;

import java.util.LinkedHashMap;
import java.util.List;

public class DetailMergeFunction implements Function<Boolean, LinkedHashMap<QETemplatePackage, List<TemplateChild>>> {
    public final DetailMapListener mapListener;
    public final LinkedHashMap map;

    public DetailMergeFunction(DetailMapListener mapListener, LinkedHashMap map) {
        this.mapListener = mapListener;
        this.map = map;
    }

    @Override
    public LinkedHashMap<QETemplatePackage, List<TemplateChild>> apply(Boolean aBoolean) throws Exception {
        // The emitted Boolean is ignored; the packages, map and model all come from the listener
        // chain built in PackageDetailListener.
        return mapListener.owner.merge.mapChildrenByPackage(mapListener.packages, map, mapListener.owner.model);
    }
}
