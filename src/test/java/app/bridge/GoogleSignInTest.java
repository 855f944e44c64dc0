/*
 * Drives the sign-in path from the page to native code and back in a Robolectric activity.
 * signIn() saves an "account" entry, asks the bridge to start sign-in, drains the main looper and
 * captures the intent started for a result. Each test then feeds a result back through
 * receiveResult and reads the script the activity ran on the page. It also checks whether the
 * entry under GoogleSignInHelper.PREFS survived.
 */
package app.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.telnenia.app.MainActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import auth.GoogleSignInHelper;

// B1: triggerGoogleSignIn -> the sign-in screen's intent; its result -> the page.
@RunWith(RobolectricTestRunner.class)
public class GoogleSignInTest {

    /**
     * JUnit builds a new instance for each test, so each test gets its own online activity and its
     * own queue of started activities.
     */
    MainActivity activity = WebAppBridgeTest.online(null).get();
    SharedPreferences kept = activity.getSharedPreferences(GoogleSignInHelper.PREFS, 0);

    Intent signIn() {
        // The seeded entry lets the success test see the store emptied and the cancel test see it
        // left alone.
        kept.edit().putString("account", "kept").commit();
        WebAppBridgeTest.bridge(activity).triggerGoogleSignIn();
        // The bridge call may post its work to the main thread, so idling runs that work before
        // the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", intent.getAction());
        return intent;
    }

    @Test
    public void anAccountReachesThePageThenSignsOut() {
        Intent intent = signIn();
        assertEquals("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com", intent.getStringExtra("serverClientId"));
        assertTrue(Arrays.asList(intent.getStringArrayExtra("scopes")).containsAll(Arrays.asList("email", "openid")));
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", new GoogleSignInAccount("tok", "a@b.c")));
        String page = WebAppBridgeTest.page(activity);
        assertTrue(page, page.contains("onGoogleSignInSuccess") && page.contains("\"idToken\":\"tok\"") && page.contains("\"email\":\"a@b.c\""));
        // getAll().isEmpty() requires every entry, the seeded one included, to be gone once the
        // account has reached the page.
        assertTrue(kept.getAll().isEmpty());
    }

    @Test
    public void aCancelledSignInReportsAnError() {
        shadowOf(activity).receiveResult(signIn(), Activity.RESULT_CANCELED, null);
        assertTrue(WebAppBridgeTest.page(activity).contains("onGoogleSignInError"));
        // A cancel reports the error to the page but leaves the seeded entry in place.
        assertEquals("kept", kept.getString("account", null));
    }
}
