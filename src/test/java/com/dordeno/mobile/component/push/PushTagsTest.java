/*
 * Checks how push aliases and tags are built. With one FCM client registered and no tags,
 * applyAliasAndTags still records an entry for the PUSH_FCM channel, with an empty tag value, in
 * PushPrefs. The tag test sets the default locale to en_US and checks the local and remote tags
 * added from the locale, the 8-character key and the device. A key of another length adds no key
 * tags.
 */
package com.dordeno.mobile.component.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Locale;

import app.push.fcm.FcmPushClient;
import push.control.PushPrefs;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // until BaseApplication is in the build
public class PushTagsTest {

    @Test
    public void anAliasWithNoTagsStillReachesTheChannels() {
        Application app = RuntimeEnvironment.getApplication();
        // PushPrefs is given the application so its preferences can be read below.
        PushPrefs.setAppContext(app);
        PushClientManager manager = new PushClientManager();
        manager.registerPushClient(6, new FcmPushClient());
        manager.applyAliasAndTags(app, "DUID42", null);
        // The stored value maps each registered channel name to its tags, which here is an empty
        // string.
        assertEquals("{\"PUSH_FCM\":\"\"}", PushPrefs.getPrefs().getString("pushclient_key_last_tag_list", ""));
    }

    @Test
    public void tagsComeFromTheLocaleTheAppKeyAndTheDevice() {
        // The default locale is JVM-wide, so it is restored in finally even when an assertion
        // fails.
        Locale saved = Locale.getDefault();
        Locale.setDefault(new Locale("en", "US"));
        try {
            PushTokenReportConfig config = new PushTokenReportConfig(new PushTokenReportConfig.PushConfigBuilder("2", "12345678", "42", "US", null));
            PushFacade.addLocaleTags(config);
            PushFacade.addDeviceTags(config);

            assertTrue(config.localTags.containsAll(java.util.Arrays.asList(
                    "en_US", "US", "Android", "12345678", "PLT1", "123456", "CHANNEL_78", "DUID42")));
            // remoteTags is read in order here: its first element is the bare DUID42, and its
            // locale-suffixed form comes later.
            assertEquals("DUID42", config.remoteTags.iterator().next());
            assertTrue(config.remoteTags.contains("DUID42_en_US"));

            // a key that is not 8 characters long adds no key tags
            PushTokenReportConfig shortKey = new PushTokenReportConfig(new PushTokenReportConfig.PushConfigBuilder("2", "1234", "42", null, null));
            // Only the locale step runs for the 4-character key.
            PushFacade.addLocaleTags(shortKey);
            assertFalse(shortKey.localTags.contains("1234"));
        } finally {
            Locale.setDefault(saved);
        }
    }
}
