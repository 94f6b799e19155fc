package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import app.billing.BillingManager;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.StandInPlayStore;

import backend.BackendStandIn;

/**
 * Starts the program as a device would: the manifest's Application, the backend stand-in, then the
 * launcher activity; follows each activity that a screen starts (through ARouter or an Intent),
 * first for a new user who hasn't paid, then for a user who pays (the billing stand-in's test purchase),
 * printing each screen's class and texts and saving a picture of it to target/screens.
 * Run with: mvn -B test -Dtest=ProgramStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgramStart {

    @Test
    public void start() throws Exception {
        BackendStandIn backend = BackendStandIn.shared();
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application " + app.getClass().getName() + ", backend stand-in at " + backend.url());

        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
        Intent launcher = main.setClassName(app, launchers.get(0).activityInfo.name);
        File dir = new File("target/screens");
        dir.mkdirs();
        System.out.println("A new user who hasn't paid:");
        int n = follow(app, new Intent(launcher), dir, 1);

        // A returning user who pays: the purchase is the billing stand-in's test purchase, set here.
        System.out.println("A user who pays:");
        AwaitKt.await("the billing client", 10_000, BillingManager::isPaymentSupported);
        StandInPlayStore.setPurchaseForTest(BillingClient.ProductType.SUBS, new Purchase(
                "{\"orderId\":\"GPA.1\",\"productId\":\"319_annually_subscription_v1\",\"purchaseTime\":"
                        + System.currentTimeMillis() + ",\"purchaseState\":0,\"purchaseToken\":\"token-1\","
                        + "\"autoRenewing\":true,\"acknowledged\":true}", "sig"));
        BillingManager.restorePurchases(true, false);
        AwaitKt.await("the purchase", 10_000, () -> BillingManager.isPurchased(true));
        follow(app, new Intent(launcher), dir, n);
    }

    /** Launches the intent and follows each activity a screen starts; returns the next screen number. */
    private static int follow(Application app, Intent next, File dir, int n) throws Exception {
        for (int step = 0; next != null && step < 10; step++, n++) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, next).setup().get();
            next = nextStarted(app, activity);
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("Screen " + n + ": " + type.getName());
            printTexts(activity.getWindow().getDecorView());
            File png = new File(dir, n + "-" + type.getSimpleName() + ".png");
            save(activity.getWindow().getDecorView(), png);
            System.out.println("  picture: " + png.getPath());
        }
        return n;
    }


    /** ARouter starts from its own threads and posts to the main thread: waits a moment for it. */
    private static Intent nextStarted(Application app, Activity activity) throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started == null) started = shadowOf(app).getNextStartedActivity();
            if (started != null) return started;
            Thread.sleep(50);
        }
        return null;
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) System.out.println("  text: " + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }

    private static void save(View view, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
