/*
 * Wires the requesters to their result handlers. When the message object reports success the
 * primary requester is asked for data, and on failure the secondary one is. Each request gets an
 * informer that forwards successful results to the matching receiver and passes every result,
 * successful or not, to the reporter.
 */
package app.coffer;

import com.dordeno.jallarix.vivaiap.base.CofferMessage;
import com.dordeno.jallarix.vivaiap.base.ReceiverUpdateRes;
import com.dordeno.jallarix.vivaiap.coffer.InformerRes;
import com.dordeno.jallarix.vivaiap.coffer.RequesterRes;

import java.util.List;

import product.Product;

public class CofferListenerImpl<T extends Product, R extends Product> extends CofferListener<T, R> {

    public ReceiverUpdateRes<T> primaryReceiver;
    public ReceiverUpdateRes<R> secondaryReceiver;
    public RequesterRes<T> primaryRequester;
    public RequesterRes<R> secondaryRequester;
    /**
     * Forwards data to the primary receiver only when the status is non-null and successful, but
     * still reports a null or failed status to the reporter, as owned data.
     */
    public InformerRes<T> primaryInformer = new InformerRes<T>() {
        @Override
        public void notifyResult(CofferStatus status, List<T> data) {
            if (status != null && status.isSuccess() && primaryReceiver != null) {
                primaryReceiver.onUpdate(data);
            }
            if (getReporter() != null) {
                getReporter().reportOwned(status, data);
            }
        }
    };
    /**
     * Works like the primary informer for the secondary type, except the reporter sees the result
     * as unowned.
     */
    public InformerRes<R> secondaryInformer = new InformerRes<R>() {
        @Override
        public void notifyResult(CofferStatus status, List<R> data) {
            if (status != null && status.isSuccess() && secondaryReceiver != null) {
                secondaryReceiver.onUpdate(data);
            }
            if (getReporter() != null) {
                getReporter().reportUnowned(status, data);
            }
        }
    };

    /**
     * A failure does not end the flow; it switches to the secondary requester, so each callback
     * starts at most one of the two requests.
     */
    public CofferMessage message = new CofferMessage() {
        @Override
        public void onSuccess() {
            if (primaryRequester != null) {
                primaryRequester.requestData(primaryInformer);
            }
        }

        @Override
        public void onFailure() {
            if (secondaryRequester != null) {
                secondaryRequester.requestData(secondaryInformer);
            }
        }
    };

    @Override
    public CofferMessage getMessage() {
        return message;
    }

    /**
     * These overrides only store their argument, which lets the Builder inject parts; calling one
     * again replaces the earlier part.
     */
    @Override
    public void onPrimaryUpdate(ReceiverUpdateRes<T> receiver) {
        this.primaryReceiver = receiver;
    }

    @Override
    public void onSecondaryUpdate(ReceiverUpdateRes<R> receiver) {
        this.secondaryReceiver = receiver;
    }

    @Override
    public void onPrimaryRequest(RequesterRes<T> requester) {
        this.primaryRequester = requester;
    }

    @Override
    public void onSecondaryRequest(RequesterRes<R> requester) {
        this.secondaryRequester = requester;
    }
}
