/*
 * Checks that values written through AppPrefs survive a second AppPrefs.init on the same context,
 * as a new app start would. Strings, booleans and longs are written after the first init and read
 * back after the second.
 */
package app.kv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppPrefsTest {
    @Test
    public void settingsSurviveANewStart() {
        Context context = ApplicationProvider.getApplicationContext();
        AppPrefs.init(context);
        AppPrefs.putString("PLAY_TAB_KEY", "like");
        AppPrefs.putBoolean("KEY_REQUEST_NOTIFICATION", false);
        AppPrefs.putLong(PrefKeys.firstOpenApp, 42L);

        // A new start opens the store again and reads what was written.
        AppPrefs.init(context);
        assertEquals("like", AppPrefs.getString("PLAY_TAB_KEY", ""));
        // The default true is the opposite of what was stored, so this passes only if false was
        // really read back.
        assertFalse(AppPrefs.getBoolean("KEY_REQUEST_NOTIFICATION", true));
        assertEquals(42L, AppPrefs.getLong(PrefKeys.firstOpenApp, 0L));
        // A key never written yields the default passed in; 7 cannot be mistaken for an int's
        // zero.
        assertEquals(7, AppPrefs.getInt("never written", 7));
    }
}
