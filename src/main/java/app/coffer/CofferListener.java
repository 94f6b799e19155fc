/*
 * Defines a listener that pairs a primary and a secondary product type, each with an update
 * receiver and a data requester, plus one shared reporter. Callers assemble one through the nested
 * Builder. Its build step creates a CofferListenerImpl and hands it every collected part before
 * returning it, and getMessage exposes the object that starts the requests.
 */
package app.coffer;

import com.dordeno.jallarix.vivaiap.base.CofferMessage;
import com.dordeno.jallarix.vivaiap.base.ReceiverUpdateRes;
import com.dordeno.jallarix.vivaiap.coffer.CofferReporter;
import com.dordeno.jallarix.vivaiap.coffer.RequesterRes;

import product.Product;

/**
 * T is the primary product type and R the secondary one; the reporter is typed on both because it
 * receives results of either kind.
 */
public abstract class CofferListener<T extends Product, R extends Product> {

    public CofferReporter<T, R> reporter;

    /**
     * These four abstract on-methods take the parts to use rather than events; the only subclass
     * shown stores each argument in a field.
     */
    public abstract void onPrimaryUpdate(ReceiverUpdateRes<T> receiver);
    public abstract void onSecondaryUpdate(ReceiverUpdateRes<R> receiver);
    public abstract void onPrimaryRequest(RequesterRes<T> requester);
    public abstract void onSecondaryRequest(RequesterRes<R> requester);

    public abstract CofferMessage getMessage();
    public CofferReporter<T, R> getReporter() {
        return reporter;
    }

    public void setReporter(CofferReporter<T, R> reporter) {
        this.reporter = reporter;
    }

    /**
     * Fields left unset stay null and are passed on as null, since build checks none of them.
     */
    public static class Builder<T extends Product, R extends Product> {

        public ReceiverUpdateRes<T> primaryReceiver;
        public ReceiverUpdateRes<R> secondaryReceiver;
        public RequesterRes<T> primaryRequester;
        public RequesterRes<R> secondaryRequester;
        public CofferReporter<T, R> reporter;

        public Builder<T, R> setPrimaryReceiver(ReceiverUpdateRes<T> primaryReceiver) {
            this.primaryReceiver = primaryReceiver;
            return this;
        }

        public Builder<T, R> setSecondaryReceiver(ReceiverUpdateRes<R> secondaryReceiver) {
            this.secondaryReceiver = secondaryReceiver;
            return this;
        }

        public Builder<T, R> setPrimaryRequester(RequesterRes<T> requester) {
            this.primaryRequester = requester;
            return this;
        }

        public Builder<T, R> setSecondaryRequester(RequesterRes<R> requester) {
            this.secondaryRequester = requester;
            return this;
        }

        public Builder<T, R> setReporter(CofferReporter<T, R> reporter) {
            this.reporter = reporter;
            return this;
        }

        /**
         * Each part goes through the on-methods instead of direct assignment, so the subclass
         * decides where it is kept.
         */
        public CofferListener<T, R> build() {
            CofferListener<T, R> impl = new CofferListenerImpl<>();
            impl.onPrimaryUpdate(primaryReceiver);
            impl.onSecondaryUpdate(secondaryReceiver);
            impl.onPrimaryRequest(primaryRequester);
            impl.onSecondaryRequest(secondaryRequester);
            impl.setReporter(reporter);
            return impl;
        }
    }
}
