/*
 * Receives the detail map for getMergeData and merges it with the package list on an io thread
 * through MergeFunction, then reports via MergeObserver. The chain has no observeOn to the main
 * thread, so the caller's callback runs on the io scheduler thread.
 */
package template;

import com.valmenix.zoo.base.template.db.QETemplateInfo;
import com.valmenix.zoo.module_template.listener.TemplateListener;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.LinkedHashMap;
import java.util.List;

public class MergeMapListener implements TemplateListener<LinkedHashMap<String, LinkedHashMap<String, QETemplateInfo>>> {
    public final PackageMergeListener owner;
    public final List packages;

    public MergeMapListener(PackageMergeListener owner, List packages) {
        this.owner = owner;
        this.packages = packages;
    }

    @Override
    public void onSuccess(TemplateListener.ResultType type, LinkedHashMap<String, LinkedHashMap<String, QETemplateInfo>> stringLinkedHashMapLinkedHashMap) {
        Observable.just(true)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(new MergeFunction(this, stringLinkedHashMapLinkedHashMap))
                .subscribe(new MergeObserver(this, type));
    }

    @Override
    public void onError(int code, String msg) {
        // Fetch errors bypass the Rx chain and keep their original code and message.
        if (owner.listener != null) {
            owner.listener.onError(code, msg);
        }
    }
}
