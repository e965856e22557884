/*
 * Checks checkNetwork's two results through GameHost: msg follows the default Locale's language,
 * and isWifi turns false once Robolectric reports no active network. The default Locale is global,
 * so it is saved when the test object is made and restored after each test.
 */
package zenveVia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    @Test
    public void checkNetworkReturnsIsWifiAndTheMessage() {
        Locale.setDefault(Locale.US);
        assertEquals("true Please check your network connection and try again.", new GameHost().checkNetwork());
    }

    @Test
    public void theMessageIsInTheUsersLanguageAndNoNetworkIsNotWifi() {
        GameHost host = new GameHost();
        // Each pair is a language and a fragment of its expected message. French, given no text of
        // its own, gets the English text.
        String[][] expected = {{"ko", "네트워크 상태를"}, {"ja", "ネットワーク状態"}, {"zh", "網路狀態"}, {"fr", "Please check"}};
        for (String[] language : expected) {
            Locale.setDefault(new Locale(language[0], "TW"));
            String result = host.checkNetwork();
            assertTrue(result, result.startsWith("true ") && result.contains(language[1]));
        }
        // Removing the active network makes isWifi false.
        shadowOf((ConnectivityManager) host.activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertTrue(host.checkNetwork().startsWith("false "));
    }
}
