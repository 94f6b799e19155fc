/*
 * Activity launched by a notification tap. On a background thread it waits until PushFacade
 * reports initialization, then back on the main thread it reads the "extra" query parameter of the
 * intent's data URI. It passes that value to the registered PushClientListener as an opened
 * message for the detected vendor, and reports the click with that vendor's token. The activity
 * finishes whether handling succeeds or polling gives up.
 */
package com.dordeno.mobile.component.push;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.push.log.PushLog;
import push.control.BasePushChannel;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class NotifyOpenActivity extends Activity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //handled later
        Observable.just(true).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
            .map(new Function<Boolean, Boolean>() {
                @Override
                public Boolean apply(Boolean aBoolean) throws Exception {
                    // Each failed check throws and retry(100) resubscribes, so there are 101
                    // attempts about 50 ms apart (roughly 5 s); after that onError finishes
                    // without handling the intent.
                    Thread.sleep(50);
                    if (PushFacade.isInitialized()) {
                        return true;
                    } else {
                        throw Exceptions.propagate(new Exception());
                    }
                }
            }).retry(100)
            .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Boolean value) {
                // Runs on the main thread, so listeners are called there; finish follows in every
                // case.
                processAndFinish(NotifyOpenActivity.this);
                finish();
            }

            @Override
            public void onError(Throwable e) {
                finish();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    public static void processAndFinish(NotifyOpenActivity activity) {
        activity.handleOpenIntent();
    }


    public final void handleOpenIntent() {
        String uriStr = getIntent().getDataString();
        PushLog.verbose("open push notify: parseURI uriStr = " + uriStr);

        if (TextUtils.isEmpty(uriStr)) {
            return;
        }

        Uri uri = Uri.parse(uriStr);
        if (uri == null) {
            return;
        }

        String extras = null;

        // getQueryParameter throws for opaque URIs, and extras then stays null but is still
        // reported.
        try {
            extras = uri.getQueryParameter("extra");
        } catch (Throwable e) {
            //ignored
        }

        PushLog.verbose("open push notify: parseURI extras = " + extras);

        int vendorType = VendorDetector.detectVendor();
        PushClientListener pushClientListener = PushClientManager.getInstance().getClientListener();
        // Nothing is reported unless a vendor is detected and a client listener is set.
        if (vendorType != -1 && pushClientListener != null) {
            pushClientListener.onMessageOpened(getApplicationContext(), new PushMessage(2, vendorType, "", "", extras));
            BasePushChannel pushClient = PushClientManager.getInstance().getPushClient(vendorType);
            if (pushClient != null) {
                // The click report needs the vendor's registered client for its token; without
                // one, only the listener is told.
                PushClientManager.getInstance().reportDevClick(PushTypeMapper.map(vendorType), extras,
                    pushClient.token);
            }
        }
    }
}
