/*
 * Delivers the package-to-infos map from MergeFunction to the callback passed to getMergeData,
 * reusing the result type from the detail fetch.
 */
package template;

import com.valmenix.zoo.base.template.db.QETemplateInfo;
import com.valmenix.zoo.base.template.db.QETemplatePackage;
import com.valmenix.zoo.module_template.listener.TemplateListener;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.LinkedHashMap;
import java.util.List;

public class MergeObserver implements Observer<LinkedHashMap<QETemplatePackage, List<QETemplateInfo>>> {
    public final MergeMapListener mapListener;
    public final TemplateListener.ResultType type;

    public MergeObserver(MergeMapListener mapListener, TemplateListener.ResultType type) {
        this.mapListener = mapListener;
        this.type = type;
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(LinkedHashMap<QETemplatePackage, List<QETemplateInfo>> groupListLinkedHashMap) {
        // With a null callback the merged result is computed and then dropped.
        if (mapListener.owner.listener != null) {
            mapListener.owner.listener.onSuccess(type, groupListLinkedHashMap);
        }
    }

    @Override
    public void onError(Throwable e) {
        // Any exception in the merge step is printed and reported as code -999 with a fixed
        // message, so the original cause is not passed to the callback.
        e.printStackTrace();
        if (mapListener.owner.listener != null) {
            mapListener.owner.listener.onError(-999, "onError");
        }
    }

    @Override
    public void onComplete() {
    }
}
