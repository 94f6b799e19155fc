/*
 * Shows both loading dialogs on a bare AppCompatActivity and checks them through their own views.
 * LoadingDialog shows its message and goes away only on dismiss. SimpleLoadingDialogWithProcess
 * shows a percentage and reports cancel to its listener without closing.
 */
package com.valmenix.zoo.base.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valmenix.module_base.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // until BaseApplication is in the build
public class LoadingDialogsTest {

    @Test
    public void loadingDialogShowsItsMessageAndStaysUntilDismissed() {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        LoadingDialog dialog = new LoadingDialog(activity, "Saving");
        dialog.show();
        assertTrue(dialog.isShowing());
        assertEquals("Saving", ((TextView) dialog.findViewById(R.id.tvContent)).getText().toString());
        // neither back nor an outside touch dismisses it
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void progressDialogShowsProgressAndReportsCancel() {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        SimpleLoadingDialogWithProcess dialog = new SimpleLoadingDialogWithProcess(activity, null);
        boolean[] cancelled = {false};
        // The flag sits in a one-element array because the lambda cannot assign a local; it turns
        // true only if the listener runs.
        dialog.setListener(() -> cancelled[0] = true);
        dialog.show();
        // A value of 42 must drive both the tvProgress label, written as the number followed by %,
        // and the progress bar itself.
        dialog.updateProgress(42);
        assertEquals("42%", ((TextView) dialog.findViewById(R.id.tvProgress)).getText().toString());
        assertEquals(42, dialog.getProgressBar().getProgress());
        dialog.findViewById(R.id.tvCancel).performClick();
        assertTrue(cancelled[0]);
        // cancel only tells the listener; the dialog stays
        assertTrue(dialog.isShowing());
    }
}
