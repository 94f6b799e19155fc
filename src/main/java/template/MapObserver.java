/*
 * Final stage of the detail map fetch: logs the number of groups and forwards the grouped map on
 * the main thread to the listener given to loadDetailMap.
 */
package template;

import android.util.Log;

import com.valmenix.zoo.base.template.db.QETemplateInfo;
import com.valmenix.zoo.module_template.listener.TemplateListener;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.LinkedHashMap;

public class MapObserver implements Observer<LinkedHashMap<String, LinkedHashMap<String, QETemplateInfo>>> {
    public final MapFetchListener owner;
    public final TemplateListener.ResultType type;

    public MapObserver(MapFetchListener owner, TemplateListener.ResultType type) {
        this.owner = owner;
        this.type = type;
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(LinkedHashMap<String, LinkedHashMap<String, QETemplateInfo>> stringLinkedHashMapLinkedHashMap) {
        // keySet().size() counts groups, not templates; a group holding three templates adds one.
        Log.d("TemplateMergeImpl", String.valueOf(owner.model) + " getMerge Data end mergeData.group=" + stringLinkedHashMapLinkedHashMap.keySet().size());
        if (owner.listener != null) {
            owner.listener.onSuccess(type, stringLinkedHashMapLinkedHashMap);
        }
    }

    @Override
    public void onError(Throwable e) {
        if (owner.listener != null) {
            // Failures here carry code -1 and the exception message, which may be null.
            owner.listener.onError(-1, e.getMessage());
        }
    }

    @Override
    public void onComplete() {
    }
}
