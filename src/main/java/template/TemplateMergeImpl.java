/*
 * Builds merged template data for one or more models from an ITemplateCenter, with listener
 * classes in this package chaining the callbacks. Package groups come from getPackageGroup or
 * getPackageGroups, and template lists come from getPackageDetail. Template lists are grouped into
 * a map keyed by group code and then template code. Each package is then paired with the group
 * matching its groupCode. Heavy steps run on the io scheduler, and results return on the Android
 * main thread except in getMergeData, whose merge result stays on the io thread.
 */
package template;

import android.util.Log;

import com.valmenix.zoo.base.template.db.QETemplateInfo;
import com.valmenix.zoo.base.template.db.QETemplatePackage;
import com.valmenix.zoo.module_template.TemplateChild;
import com.valmenix.zoo.module_template.TemplateModel;
import com.valmenix.zoo.module_template.center.ITemplateCenter;
import com.valmenix.zoo.module_template.center.ITemplateMerge;
import com.valmenix.zoo.module_template.listener.TemplateListener;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;

public class TemplateMergeImpl implements ITemplateMerge {

    public static final String logTag = "TemplateMergeImpl";

    /**
     * Source of all package and template data; not final, and only refreshModel and refreshAll
     * guard against null.
     */
    public ITemplateCenter center;

    public TemplateMergeImpl(ITemplateCenter center) {
        this.center = center;
    }

    @Override
    public void refreshModel(TemplateModel mode) {
        if (center != null) {
            center.clearTemplateCache(mode);
        }
    }

    @Override
    public void getMergeData(TemplateModel model, TemplateListener<LinkedHashMap<QETemplatePackage, List<QETemplateInfo>>> callback) {
        // Chain: package group, then the detail map via getMergeDetailMap, then mapInfosByPackage;
        // see PackageMergeListener and MergeMapListener.
        center.getPackageGroup(model, new PackageMergeListener(this, model, callback));
    }

    @Override
    public void refreshAll() {
        if (center == null) {
            return;
        }
        // Clears the cache of every TemplateModel constant, one call per value.
        for (TemplateModel mode : TemplateModel.values()) {
            center.clearTemplateCache(mode);
        }
    }

    @Override
    public void getMergeDetailMap(TemplateModel model, TemplateListener<LinkedHashMap<String, LinkedHashMap<String, QETemplateInfo>>> callback) {
        Log.d(logTag, model + " getMergeData Detail");
        // The package list fetched here is not read; the call only gates loadDetailMap. A package
        // group failure stops the detail fetch and goes to the callback with its code.
        center.getPackageGroup(model, new TemplateListener<List<QETemplatePackage>>() {
            @Override
            public void onSuccess(ResultType type, List<QETemplatePackage> packages) {
                // callback is passed on without a null check; MapFetchListener and MapObserver
                // check it before use.
                loadDetailMap(model, callback);
            }

            @Override
            public void onError(int code, String msg) {
                if (callback != null) {
                    callback.onError(code, msg);
                }
            }
        });
    }

    /**
     * Fetches the raw template list and groups it through MapFetchListener, MapBuildFunction and
     * MapObserver.
     */
    public final void loadDetailMap(TemplateModel model, TemplateListener<LinkedHashMap<String, LinkedHashMap<String, QETemplateInfo>>> callback) {
        center.getPackageDetail(model, new MapFetchListener(this, model, callback));
    }

    @Override
    public void getMergeDataList(List<TemplateModel> models, TemplateListener<LinkedHashMap<QETemplatePackage, List<QETemplateInfo>>> callback) {
        // Drops repeated models while keeping first-seen order, e.g. [A, B, A] becomes [A, B], so
        // each model's detail map is fetched once.
        List<TemplateModel> unique = new ArrayList<>(new LinkedHashSet<>(models));

        center.getPackageGroups(unique, new TemplateListener<List<QETemplatePackage>>() {
            private LinkedHashMap<QETemplatePackage, List<QETemplateInfo>> mergeWithPackages(List list, LinkedHashMap map) throws Exception {
                return mapInfosByPackage(list, map);
            }

            // Later maps overwrite earlier ones per group code. If two models both have group G,
            // only the inner map from the later model in unique order survives.
            private LinkedHashMap combineMaps(Object[] objects) throws Exception {
                LinkedHashMap combined = new LinkedHashMap();
                for (Object map : objects) combined.putAll((LinkedHashMap) map);
                return combined;
            }

            @Override
            public void onSuccess(ResultType type, List<QETemplatePackage> value) {
                // One Single per model, each running the full getMergeDetailMap path, including
                // its own getPackageGroup call.
                List<Single<LinkedHashMap<String, LinkedHashMap<String, QETemplateInfo>>>> singles = new ArrayList<>();
                for (TemplateModel mode : unique) {
                    singles.add(detailSingleOf(mode));
                }

                // zip waits for every Single, and if any fails the whole merge fails and is
                // reported as -999 below. The packages from the single getPackageGroups call then
                // decide which groups are kept and in what order.
                Single
                        .zip(singles, objects -> combineMaps(objects))
                        .subscribeOn(Schedulers.io())
                        .map(map -> mergeWithPackages(value, map))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SingleObserver<LinkedHashMap<QETemplatePackage, List<QETemplateInfo>>>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                            }

                            @Override
                            public void onSuccess(LinkedHashMap<QETemplatePackage, List<QETemplateInfo>> result) {
                                if (callback != null) {
                                    callback.onSuccess(type, result);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                e.printStackTrace();
                                if (callback != null) {
                                    // The original error, including any EmitterListener message,
                                    // is only printed; the callback gets a fixed code and text.
                                    callback.onError(-999, "Error occurred during merging.");
                                }
                            }
                        });
            }

            @Override
            public void onError(int code, String msg) {
                if (callback != null) {
                    callback.onError(code, msg);
                }
            }
        });
    }

    @Override
    public void getMergeChildren(TemplateModel model, TemplateListener<LinkedHashMap<QETemplatePackage, List<TemplateChild>>> callback) {
        Log.d(logTag, model + " getMergeData Detail");

        // center.getPackageGroup runs twice on this path: once in getMergePackages and again inside
        // getMergeDetailMap.
        getMergePackages(model, new PackageDetailListener(this, model, callback));
    }

    @Override
    public void getMergePackages(TemplateModel model, TemplateListener<List<QETemplatePackage>> callback) {
        center.getPackageGroup(model, new TemplateListener<List<QETemplatePackage>>() {

            @Override
            public void onSuccess(ResultType type, List<QETemplatePackage> packages) {

                // The map step returns the list unchanged; the chain only routes delivery through
                // io onto the main thread.
                Observable.just(true)
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .map(new Function<Boolean, List<QETemplatePackage>>() {
                            @Override
                            public List<QETemplatePackage> apply(Boolean aBoolean) throws Exception {
                                return packages;
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<List<QETemplatePackage>>() {

                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(List<QETemplatePackage> qeTemplatePackages) {
                                if (callback != null) {
                                    callback.onSuccess(type, qeTemplatePackages);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                if (callback != null) {
                                    // Code -1 with the exception message, matching MapObserver.
                                    callback.onError(-1, e.getMessage());
                                }
                            }

                            @Override
                            public void onComplete() {

                            }
                        });

            }

            @Override
            public void onError(int code, String msg) {
                if (callback != null) {
                    callback.onError(code, msg);
                }
            }
        });
    }

    public final LinkedHashMap<QETemplatePackage, List<TemplateChild>> mapChildrenByPackage(List<QETemplatePackage> packageList,
                                                                                       LinkedHashMap<String, LinkedHashMap<String, QETemplateInfo>> detailMap,
                                                                                       TemplateModel model) {
        LinkedHashMap<QETemplatePackage, List<TemplateChild>> result = new LinkedHashMap<>();
        // Result order follows packageList, not detailMap. A package whose groupCode has no group
        // is skipped, so the result may hold fewer entries than packageList.
        for (QETemplatePackage pkg : packageList) {
            // Created before the lookup, so a skipped package just discards an empty list.
            List<TemplateChild> children = new ArrayList<>();
            LinkedHashMap<String, QETemplateInfo> infoMap = detailMap.get(pkg.groupCode);
            if (infoMap == null) continue;
            for (QETemplateInfo info : infoMap.values()) {
                // Each info becomes one TemplateChild, in the group's insertion order.
                children.add(new TemplateChild(info));
            }
            result.put(pkg, children);
        }
        return result;
    }

    public final LinkedHashMap<QETemplatePackage, List<QETemplateInfo>> mapInfosByPackage(List<QETemplatePackage> packageList,
                                                                                     LinkedHashMap<String, LinkedHashMap<String, QETemplateInfo>> detailMap) {
        LinkedHashMap<QETemplatePackage, List<QETemplateInfo>> result = new LinkedHashMap<>();
        for (QETemplatePackage pkg : packageList) {
            // Same lookup as mapChildrenByPackage. For example, packages [P1 with group G1, P2
            // with group G9] and a map holding only G1 give one entry: P1 mapped to G1's infos.
            LinkedHashMap<String, QETemplateInfo> infoMap = detailMap.get(pkg.groupCode);
            if (infoMap != null) {
                // A new list per package, so adding to or removing from it leaves detailMap's
                // inner map unchanged.
                result.put(pkg, new ArrayList<>(infoMap.values()));
            }
        }
        return result;
    }

    public final Single<LinkedHashMap<String, LinkedHashMap<String, QETemplateInfo>>> detailSingleOf(TemplateModel model) {
        // The fetch starts only when the Single is subscribed, once per subscription; zip
        // subscribes to each.
        return Single.create(emitter -> emitDetailMap(model, emitter));
    }

    private void emitDetailMap(TemplateModel mode, SingleEmitter<LinkedHashMap<String, LinkedHashMap<String, QETemplateInfo>>> emitter) throws Exception {
        getMergeDetailMap(mode, new EmitterListener(this, emitter));
    }

    public final LinkedHashMap<String, LinkedHashMap<String, QETemplateInfo>> groupByGroupAndCode(List<QETemplateInfo> infos, TemplateModel model) {
        LinkedHashMap<String, LinkedHashMap<String, QETemplateInfo>> grouped = new LinkedHashMap<>();
        for (QETemplateInfo info : infos) {
            // templates without the edit flag are left out
            if (info.showEditFlag == 0) {
                continue;
            }

            // Groups keep the first-seen order of groupCode; templates within a group are keyed by
            // templateCode.
            LinkedHashMap<String, QETemplateInfo> group = grouped.get(info.groupCode);
            if (group == null) {
                group = new LinkedHashMap<>();
                grouped.put(info.groupCode, group);
            }
            // A repeated templateCode in the same group replaces the earlier info but keeps its
            // original position, since re-inserting a key does not change LinkedHashMap insertion
            // order.
            group.put(info.templateCode, info);
        }
        return grouped;
    }


}
