/*
 * Adapts the callback-style detail map fetch to an RxJava Single, so getMergeDataList can zip one
 * fetch per model.
 */
package template;

import com.valmenix.zoo.base.template.db.QETemplateInfo;
import com.valmenix.zoo.module_template.listener.TemplateListener;

import io.reactivex.SingleEmitter;

import java.util.LinkedHashMap;

public class EmitterListener implements TemplateListener<LinkedHashMap<String, LinkedHashMap<String, QETemplateInfo>>> {
    public final TemplateMergeImpl merge;
    public final SingleEmitter emitter;

    public EmitterListener(TemplateMergeImpl merge, SingleEmitter emitter) {
        this.merge = merge;
        this.emitter = emitter;
    }

    @Override
    public void onSuccess(TemplateListener.ResultType type, LinkedHashMap<String, LinkedHashMap<String, QETemplateInfo>> value) {
        // The result type is dropped because a Single carries only the value.
        emitter.onSuccess(value);
    }

    @Override
    public void onError(int code, String msg) {
        // Wraps the message in an Exception; the numeric code is lost.
        emitter.onError(new Exception("Error retrieving detail map: " + msg));
    }
}
