/*
 * Keeps two keyed product stores, primary and secondary, each refilled from a full list by its
 * receiver, and remembers yes-or-no appraisals of secondary items by id. Each receiver replaces
 * its store's contents and then notifies the reporter, if one is set. Each store reports
 * single-item changes through an informer that tags the action code with the store it came from.
 * The appraisal cache is shared by the caching appraiser, which fills it, and the secondary store,
 * which drops results whenever items are put, removed or cleared, so stale answers are recomputed.
 */
package com.dordeno.jallarix.vivaiap.warehouse;

import com.dordeno.jallarix.vivaiap.base.ReceiverUpdateRes;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import product.Product;

public class DefaultWarehouseDispatcher<T extends Product, R extends Product>
        extends WarehouseDispatcher<T, R> {

    public final Appraiser<R> appraiser;
    /**
     * Keyed by item id; false results are stored too, so a negative appraisal is also reused until
     * that item changes.
     */
    public final Map<String, Boolean> appraisalCache = new ConcurrentHashMap<>();
    public final ProviderRes<T> primaryProviderRes;
    public final ProviderRes<R> secondaryProviderRes;

    /**
     * Answers ids against the secondary store through the caching appraiser built in the
     * constructor.
     */
    public final AppraiserWrapper appraiserWrapper = new AppraiserWrapper() {
        @Override
        public boolean accept(String id) {
            if (appraiser == null) return false;
            return appraiser.appraise(secondaryProviderRes, id);
        }
    };

    public final ReceiverUpdateRes<T> primaryReceiver = new ReceiverUpdateRes<T>() {
        @Override
        public void onUpdate(List<T> resources) {
            // Clearing first drops items missing from the new list, and clear itself reports
            // nothing; the refill then sends one add notification per item before the bulk update
            // is reported.
            primaryProviderRes.clear();
            primaryProviderRes.putAll(resources);
            if (getReporter() != null)
                getReporter().onPrimaryUpdated();
        }
    };
    public final ReceiverUpdateRes<R> secondaryReceiver = new ReceiverUpdateRes<R>() {
        @Override
        public void onUpdate(List<R> resources) {
            secondaryProviderRes.clear();
            secondaryProviderRes.putAll(resources);
            if (getReporter() != null)
                getReporter().onSecondaryUpdated();
        }
    };


    public DefaultWarehouseDispatcher(Appraiser<R> appraiser) {
        InformerProviderAction<T> primaryInformer = new InformerProviderAction<T>() {
            @Override
            public void notifyChange(int action, T data) {
                if (getReporter() == null) return;

                // For the primary store the mapping is the identity, since ACTION_PRIMARY_ADD
                // equals ACTION_ADD (1) and ACTION_PRIMARY_REMOVE equals ACTION_REMOVE (2); any
                // other code passes through unchanged.
                @ProviderAction int warehouseAction = action;
                if (action == ProviderAction.ACTION_ADD) {
                    warehouseAction = ProviderAction.ACTION_PRIMARY_ADD;
                } else if (action == ProviderAction.ACTION_REMOVE) {
                    warehouseAction = ProviderAction.ACTION_PRIMARY_REMOVE;
                }
                getReporter().onItemRemoved(warehouseAction, data);
            }
        };
        this.primaryProviderRes = new MapProviderRes<>(primaryInformer);
        InformerProviderAction<R> secondaryInformer = new InformerProviderAction<R>() {
            @Override
            public void notifyChange(int action, R data) {
                if (getReporter() == null) return;

                // Secondary codes are negated: ACTION_ADD 1 becomes -1 and ACTION_REMOVE 2 becomes
                // -2, so the sign tells the reporter which store changed.
                @ProviderAction int warehouseAction = action;
                if (action == ProviderAction.ACTION_ADD) {
                    warehouseAction = ProviderAction.ACTION_SECONDARY_ADD;
                } else if (action == ProviderAction.ACTION_REMOVE) {
                    warehouseAction = ProviderAction.ACTION_SECONDARY_REMOVE;
                }
                getReporter().onItemRemoved(warehouseAction, data);
            }
        };
        // The cache-invalidating store is used here so any change to secondary items discards the
        // matching appraisal results.
        this.secondaryProviderRes = new CachedProviderRes(secondaryInformer);
        this.appraiser = new CachedAppraiser(appraiser);
    }

    @Override
    public AppraiserWrapper getAppraiserWrapper() {
        return appraiserWrapper;
    }

    @Override
    public ProviderRes<T> getPrimaryProviderRes() {
        return primaryProviderRes;
    }

    @Override
    public ProviderRes<R> getSecondaryProviderRes() {
        return secondaryProviderRes;
    }

    @Override
    public ReceiverUpdateRes<T> getPrimaryReceiver() {
        return primaryReceiver;
    }

    @Override
    public ReceiverUpdateRes<R> getSecondaryReceiver() {
        return secondaryReceiver;
    }

    /**
     * 缓存鉴定的结果
     */
    public class CachedAppraiser implements Appraiser<R> {

        public final Appraiser<R> delegate;

        public CachedAppraiser(Appraiser<R> delegate) {
            this.delegate = delegate;
        }

        @Override
        public boolean appraise(ProviderRes<R> provider, String key) {
            final boolean appraisalResult;

            // A hit returns the stored answer without calling the delegate; a miss delegates once
            // and stores the result. Example: the first appraise of "a" calls the delegate and
            // caches true, and later calls return true directly until "a" is put or removed again.
            // The provider argument is not part of the cache key.
            if (appraisalCache.containsKey(key)) {
                Boolean value = appraisalCache.get(key);
                appraisalResult = value != null && value;
            } else {
                appraisalResult = delegate.appraise(provider, key);
                appraisalCache.put(key, appraisalResult);
            }
            return appraisalResult;
        }
    }

    /**
     * 处理提供者的 Cache 问题，同 {@link CachedAppraiser}，当数据更新时，需要对鉴定结果进行重新计算
     */
    public class CachedProviderRes extends MapProviderRes<R> {

        public CachedProviderRes(InformerProviderAction<R> informer) {
            super(informer);
        }

        /**
         * Only this id's cached result is dropped before the base class stores the entry and
         * reports it.
         */
        @Override
        public void put2(R entry) {
            // 更新时清理之前的鉴定结果，以进行重新计算
            appraisalCache.remove(entry.getId());
            super.put2(entry);
        }

        @Override
        public void putAll(List<R> list) {
            // 更新时清理之前的鉴定结果，以进行重新计算
            appraisalCache.clear();
            super.putAll(list);
        }

        @Override
        public void clear() {
            appraisalCache.clear();
            super.clear();
        }

        @Override
        public R remove(String key) {
            appraisalCache.remove(key);
            return super.remove(key);
        }
    }
}
