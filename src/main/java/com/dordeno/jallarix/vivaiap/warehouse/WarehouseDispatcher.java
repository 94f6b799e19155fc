/*
 * Defines the dispatcher contract: a primary and a secondary product store, a receiver for each
 * that takes full lists, an appraisal callback, and an optional reporter for change events. The
 * nested builder always produces the default implementation.
 */
package com.dordeno.jallarix.vivaiap.warehouse;

import com.dordeno.jallarix.vivaiap.base.ReceiverUpdateRes;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import product.Product;

/**
 * Warehouse 的调度者；持有 Primary/Secondary ProviderRes，负责分发数据到具体目标的 Provider 中
 *
 * @see ProviderRes
 */
public abstract class WarehouseDispatcher<T extends Product, R extends Product> {

    /**
     * May be null; the default implementation checks it before each report.
     */
    public WarehouseReporter reporter;

    public abstract AppraiserWrapper getAppraiserWrapper();

    public abstract ProviderRes<T> getPrimaryProviderRes();

    public abstract ProviderRes<R> getSecondaryProviderRes();

    public abstract ReceiverUpdateRes<T> getPrimaryReceiver();

    public abstract ReceiverUpdateRes<R> getSecondaryReceiver();

    public WarehouseReporter getReporter() {
        return reporter;
    }

    public void setReporter(WarehouseReporter reporter) {
        this.reporter = reporter;
    }

    /**
     * Source retention only, so the annotation marks int variables for tooling while the values
     * remain plain int constants at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ProviderAction {
        int ACTION_NONE = 0;
        int ACTION_ADD = 1 << 0;
        int ACTION_REMOVE = 1 << 1;
        int ACTION_PRIMARY_ADD = ACTION_ADD;
        int ACTION_PRIMARY_REMOVE = ACTION_REMOVE;
        /**
         * Secondary codes are the negatives of the primary ones, -1 and -2, so the sign gives the
         * store and the magnitude the kind of change.
         */
        int ACTION_SECONDARY_ADD = -ACTION_ADD;
        int ACTION_SECONDARY_REMOVE = -ACTION_REMOVE;
    }


    public static final class DispatcherBuilder<T extends Product, R extends Product> {

        public Appraiser<R> appraiser;
        public WarehouseReporter reporter;

        public DispatcherBuilder(Appraiser<R> appraiser) {
            this.appraiser = appraiser;
        }


        /**
         * Set the reporter before calling build; later builder changes do not reach dispatchers
         * already built.
         */
        public WarehouseDispatcher<T, R> build() {
            WarehouseDispatcher<T, R> dispatcher = new DefaultWarehouseDispatcher<>(appraiser);
            dispatcher.setReporter(reporter);
            return dispatcher;
        }

        public DispatcherBuilder<T, R> setReporter(WarehouseReporter reporter) {
            this.reporter = reporter;
            return this;
        }
    }
}
