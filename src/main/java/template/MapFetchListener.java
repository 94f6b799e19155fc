/*
 * Receives the raw template list for a model from getPackageDetail and groups it on an io thread
 * through MapBuildFunction. The grouped nested map is delivered on the main thread through
 * MapObserver. The caller's listener is shared with MapObserver through the public fields.
 */
package template;

import com.valmenix.zoo.base.template.db.QETemplateInfo;
import com.valmenix.zoo.module_template.TemplateModel;
import com.valmenix.zoo.module_template.listener.TemplateListener;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class MapFetchListener implements TemplateListener<List<QETemplateInfo>> {
    public final TemplateMergeImpl merge;
    public final TemplateModel model;
    /**
     * May be null; every use here and in MapObserver checks for it first.
     */
    public final TemplateListener listener;

    public MapFetchListener(TemplateMergeImpl merge, TemplateModel model, TemplateListener listener) {
        this.merge = merge;
        this.model = model;
        this.listener = listener;
    }

    @Override
    public void onSuccess(TemplateListener.ResultType type, List<QETemplateInfo> value) {
        Observable.just(true)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(new MapBuildFunction(this, value))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MapObserver(this, type));
    }

    @Override
    public void onError(int code, String msg) {
        if (listener != null) {
            listener.onError(code, msg);
        }
    }
}
