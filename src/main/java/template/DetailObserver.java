/*
 * Receives the package-to-children map on the main thread and passes it to the caller's listener
 * held by PackageDetailListener, together with the result type first received by
 * DetailMapListener.
 */
package template;

import com.valmenix.zoo.base.template.db.QETemplatePackage;
import com.valmenix.zoo.module_template.TemplateChild;
import com.valmenix.zoo.module_template.listener.TemplateListener;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.LinkedHashMap;
import java.util.List;

public class DetailObserver implements Observer<LinkedHashMap<QETemplatePackage, List<TemplateChild>>> {
    public final DetailMapListener mapListener;
    public final TemplateListener.ResultType type;

    public DetailObserver(DetailMapListener mapListener, TemplateListener.ResultType type) {
        this.mapListener = mapListener;
        this.type = type;
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(LinkedHashMap<QETemplatePackage, List<TemplateChild>> groupListLinkedHashMap) {
        if (mapListener.owner.listener != null) {
            mapListener.owner.listener.onSuccess(type, groupListLinkedHashMap);
        }
    }

    @Override
    public void onError(Throwable e) {
        // Any exception from the merge step ends here. The caller sees only code -999 with a fixed
        // message, so the printed stack trace is the only record of the cause.
        e.printStackTrace();
        if (mapListener.owner.listener != null) {
            mapListener.owner.listener.onError(-999, "onError");
        }
    }

    @Override
    public void onComplete() {
    }
}
