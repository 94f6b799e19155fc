/*
 * First stage of getMergeChildren: once the package list for the model arrives, it asks
 * TemplateMergeImpl for the detail map and hands the packages on to DetailMapListener, which later
 * merges the two.
 */
package template;

import com.valmenix.zoo.base.template.db.QETemplatePackage;
import com.valmenix.zoo.module_template.TemplateModel;
import com.valmenix.zoo.module_template.listener.TemplateListener;

import java.util.List;

public class PackageDetailListener implements TemplateListener<List<QETemplatePackage>> {
        public final TemplateMergeImpl merge;
        public final TemplateModel model;
        /**
         * Final callback for the merged children; may be null, and every use is checked.
         */
        public final TemplateListener listener;

        public PackageDetailListener(TemplateMergeImpl merge, TemplateModel model, TemplateListener listener) {
        this.merge = merge;
            this.model = model;
            this.listener = listener;
        }

        @Override
        public void onSuccess(TemplateListener.ResultType type, List<QETemplatePackage> value) {
        merge.getMergeDetailMap(model, new DetailMapListener(this, value));
        }

        @Override
        public void onError(int code, String msg) {
        if (listener != null) {
            listener.onError(code, msg);
        }
    }
}
