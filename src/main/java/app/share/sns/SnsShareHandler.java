/*
 * Defines the contract for one social-network share implementation. share, shareInApp and
 * shareExternal start a share for the given snsSource and report through the listener, each
 * returning a boolean whose meaning subclasses decide. onActivityResult and handleIntent pass
 * results back to the handler, and release frees its resources. handleIntent does nothing unless a
 * subclass overrides it.
 */
package app.share.sns;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.dordeno.sns.base.share.SnsShareData;
import com.dordeno.sns.base.share.SnsShareListener;

public abstract class SnsShareHandler {


    public abstract boolean share(FragmentActivity activity, int snsSource, SnsShareData
            shareData, SnsShareListener callback);

    public abstract boolean shareInApp(FragmentActivity activity, int snsSource, SnsShareData
            shareData, SnsShareListener callback);

    public abstract boolean shareExternal(FragmentActivity activity, int snsSource, SnsShareData
            shareData, SnsShareListener callback);

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void release();

    public void handleIntent(Intent intent) {
    }

}
