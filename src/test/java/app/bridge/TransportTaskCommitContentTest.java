/*
 * Checks that commitContent turns an IME's content info into a ContentInfo delivered to the target
 * view's onReceiveContent. The view only records what it receives. The framework InputContentInfo
 * inside the wrapper is pulled out so that its URI token can be made to fail.
 */
package app.bridge;

import static org.junit.Assert.*;

import android.content.ClipDescription;
import android.net.Uri;
import android.os.RemoteException;
import android.view.inputmethod.InputContentInfo;
import android.widget.EditText;
import com.android.internal.inputmethod.IInputContentUriToken;
import compat.InputConnectionInfo;
import content.ContentInfo;
import inputmethod.InputContentInfoImpl;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import widget.CommitTarget;

// C6: IME content reaches the target view; a failed permission request rejects it.
@RunWith(RobolectricTestRunner.class)
public class TransportTaskCommitContentTest {
    static final class TargetView extends EditText implements CommitTarget {
        ContentInfo received;
        TargetView() { super(RuntimeEnvironment.getApplication()); }
        /**
         * Records the payload and nothing else.
         */
        @Override public ContentInfo onReceiveContent(ContentInfo payload) { received = payload; return null; }
    }

    @Test
    public void commitReachesTheViewUnlessPermissionFails() {
        TargetView view = new TargetView();
        Uri gif = Uri.parse("content://kb/1.gif");
        InputConnectionInfo info = new InputConnectionInfo(gif, new ClipDescription("gif", new String[] {"image/gif"}), null);
        // The framework object is unwrapped so the test can swap its URI token later and compare
        // identity.
        InputContentInfo framework = (InputContentInfo) ((InputContentInfoImpl) info.inputContentInfo).getContentInfo();
        // The call returns true once the view has been handed the content.
        assertTrue(new TransportTask(0, view).commitContent(info, 1, null));
        assertEquals(gif, view.received.clip.getItemAt(0).getUri());
        // The original framework object travels in the extras under the androidx key.
        assertSame(framework, view.received.extras.getParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO"));

        view.received = null;
        // A token whose take() throws makes the permission request fail.
        framework.setUriToken(new IInputContentUriToken.Default() {
            @Override public void take() throws RemoteException { throw new RemoteException(); }
        });
        // On that failure the call returns false and the view is never called.
        assertFalse(new TransportTask(0, view).commitContent(info, 1, null));
        assertNull(view.received);
    }
}
