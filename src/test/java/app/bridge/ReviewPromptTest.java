/*
 * Checks when the rating prompt is asked for, by backdating install_time in app_prefs and starting
 * the activity online. Robolectric has no Play Store, so the review request fails and only logs
 * under "PlayCore". A log line that mentions the store therefore shows the flow was asked.
 * has_rated is read back to see whether a run counted as rated.
 */
package app.bridge;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.android.gms.tasks.Tasks;
import com.telnenia.app.MainActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import review.ReviewInfo;
import review.ReviewManager;
import review.ReviewService;

// A7: the rating prompt from the 3rd day of use; no Play Store here.
@RunWith(RobolectricTestRunner.class)
public class ReviewPromptTest {

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("app_prefs", 0);
    }

    // Starts MainActivity online after the given days of use; true when the review flow was asked.
    static boolean reviewAsked(int days, boolean rated) {
        // Backdates the install by the given number of days; commit writes synchronously, so the
        // activity sees the new values.
        prefs().edit().putLong("install_time", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days))
                .putBoolean("has_rated", rated).commit();
        ShadowLog.clear();
        MainActivity activity = WebAppBridgeTest.online(null).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        // Drains every started activity and requires that none is the review dialog's wrapper.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertFalse(String.valueOf(i.getComponent()).contains("PlayCoreDialogWrapperActivity"));
        }
        return ShadowLog.getLogsForTag("PlayCore").stream().anyMatch(l -> l.msg.contains("Play Store app is"));
    }

    @Test
    public void thirdDayNotRatedEndsWithoutAPrompt() {
        assertTrue(reviewAsked(3, false));
        // The failed request does not mark the app as rated.
        assertFalse(prefs().getBoolean("has_rated", false));
    }

    @Test
    public void beforeTheThirdDayOrOnceRatedNothing() {
        assertFalse(reviewAsked(2, false));
        assertFalse(reviewAsked(5, true));
    }

    @Test
    public void aCompletedFlowSavesHasRated() {
        ReviewManager manager = new ReviewManager(new ReviewService(RuntimeEnvironment.getApplication()));
        // A completed review task goes straight to the callback, which saves has_rated once the
        // main looper runs.
        new MultiTaskCallback(manager, null, prefs(), 0).onComplete(Tasks.forResult(new ReviewInfo(null, true)));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs().getBoolean("has_rated", false));
    }
}
