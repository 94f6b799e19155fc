/*
 * Receives the group-to-template detail map for a model, then pairs it on an io thread with the
 * package list held here via DetailMergeFunction. The result goes to DetailObserver on the Android
 * main thread. Errors from the detail fetch skip that chain and go straight to the owner's
 * listener.
 */
package template;

import com.valmenix.zoo.base.template.db.QETemplateInfo;
import com.valmenix.zoo.module_template.listener.TemplateListener;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.LinkedHashMap;
import java.util.List;

public class DetailMapListener implements TemplateListener<LinkedHashMap<String, LinkedHashMap<String, QETemplateInfo>>> {
    public final PackageDetailListener owner;
    /**
     * Package list from PackageDetailListener.onSuccess, kept so the merge step can order its
     * results by it.
     */
    public final List packages;

    public DetailMapListener(PackageDetailListener owner, List packages) {
        this.owner = owner;
        this.packages = packages;
    }

    @Override
    public void onSuccess(TemplateListener.ResultType type, LinkedHashMap<String, LinkedHashMap<String, QETemplateInfo>> stringLinkedHashMapLinkedHashMap) {
        Observable.just(true)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(new DetailMergeFunction(this, stringLinkedHashMapLinkedHashMap))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DetailObserver(this, type));
    }

    @Override
    public void onError(int code, String msg) {
        if (owner.listener != null) {
            owner.listener.onError(code, msg);
        }
    }
}
