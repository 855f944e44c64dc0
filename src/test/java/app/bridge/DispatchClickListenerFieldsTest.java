/*
 * Clicks DispatchClickListener with each kind and checks the visible effect on real Robolectric
 * widgets: the field text and icon state, the popup, the toast and the next started activity. One
 * field and one icon are reused across the clear and password steps, so each step sets the text
 * again first.
 */
package app.bridge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.*;
import com.telnenia.app.*;
import fields.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

// C7: text-field end icons (kinds 3, 4, 5) and the offline Retry to the splash (kind 0).
@RunWith(RobolectricTestRunner.class)
public class DispatchClickListenerFieldsTest {
    @Test
    public void endIconsClearTogglePasswordAndOpenDropdown() {
        Activity host = Robolectric.setupActivity(Activity.class);
        EditText field = new EditText(host);
        View icon = new View(host);
        field.setText("secret");
        // Kind 3 must empty the field; the icon then goes GONE, as
        // InputFieldHolder.refreshIconState gives for zero length.
        new DispatchClickListener(3, new InputFieldHolder(field, icon)).onClick(icon);
        assertEquals("", field.getText().toString());
        assertEquals(View.GONE, icon.getVisibility());

        field.setText("secret");
        field.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // The cursor is placed at 3 to check that revealing the password keeps the selection
        // rather than resetting it.
        field.setSelection(3);
        new DispatchClickListener(5, new PasswordToggleHolder(field, icon)).onClick(icon);
        // A null transformation shows the text, and PasswordToggleHolder.refreshIconState then
        // activates the icon.
        assertNull(field.getTransformationMethod());
        assertTrue(icon.isActivated());
        assertEquals(3, field.getSelectionEnd());

        AutoCompleteTextView menu = new AutoCompleteTextView(host);
        menu.setAdapter(new ArrayAdapter<>(host, android.R.layout.simple_list_item_1, new String[] {"One"}));
        // The menu is put in the activity's content view so it has a window for the popup to show
        // in.
        host.setContentView(menu);
        // The popup is closed at first, so ScreenController takes the branch that focuses the
        // field and shows the dropdown.
        new DispatchClickListener(4, new ScreenController(menu)).onClick(menu);
        assertTrue(menu.isPopupShowing());
    }

    @Test
    public void offlineRetryGoesToTheSplashOnlyWhenOnline() {
        NoInternetActivity activity = Robolectric.setupActivity(NoInternetActivity.class);
        StartApp.setOnline(activity, false);
        // While offline the Retry stays on this screen and only shows the toast; the view argument
        // is not needed, so null is passed.
        new DispatchClickListener(0, activity).onClick(null);
        assertEquals("Still no internet. Please check your connection.", ShadowToast.getTextOfLatestToast());

        StartApp.setOnline(activity, true);
        new DispatchClickListener(0, activity).onClick(null);
        // After going online, the intent started by the same click must target SplashActivity.
        assertEquals(SplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
