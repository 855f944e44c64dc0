/*
 * Runs BridgeRunnable kind 3 with an EmojiInitTask and reads the outcome from the fields the
 * callback sets. The first test installs a fake system package whose content provider answers the
 * emoji font intent, then expects a Typeface and no failure once the executor has terminated. The
 * second installs nothing and expects the "not available" failure and a shut-down executor as soon
 * as run returns. Both share one executor and callback per test instance.
 */
package app.bridge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.content.pm.*;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import emoji.EmojiInitTask;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.concurrent.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import util.FailureCallback;

// C5: BridgeRunnable kind 3 loads the emoji font through the device's font provider, or reports that there is none.
@RunWith(RobolectricTestRunner.class)
public class BridgeRunnableEmojiTest {
    final Context context = RuntimeEnvironment.getApplication();
    Typeface loaded;
    Throwable failure;
    /**
     * No core threads, at most one worker and a one-second keep-alive; awaitTermination in the
     * first test only returns true if the executor was shut down after the load.
     */
    final ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
    final FailureCallback callback = new FailureCallback() {
        @Override public void onLoaded(Typeface typeface) { loaded = typeface; }
        @Override public void onFailure(Throwable t) { failure = t; }
    };

    /** Stands for a system app's font provider: one font, a file the machine has. */
    public static final class FontProvider extends ContentProvider {
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // One row with _id 1 gives the font query a single result to open.
            return new MatrixCursor(new String[] {"_id"}) {{ addRow(new Object[] {1}); }};
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // openFile ignores the uri and mode, so every font uri opens this same read-only file.
            return ParcelFileDescriptor.open(new File("/usr/share/fonts/truetype/dejavu/DejaVuSerif.ttf"), ParcelFileDescriptor.MODE_READ_ONLY);
        }
        /**
         * Returning true reports that the provider started.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void loadsTheFontThroughTheSystemProvider() throws Exception {
        PackageInfo fonts = new PackageInfo();
        fonts.packageName = "com.example.fonts";
        fonts.applicationInfo = new ApplicationInfo();
        // FLAG_SYSTEM is needed because FontProviderLoader skips providers of non-system apps.
        fonts.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        // One signature, which the loader copies into the FontRequest certificate list.
        fonts.signatures = new Signature[] {new Signature(new byte[] {1})};
        ProviderInfo provider = new ProviderInfo();
        // The authority equals the package name, so one string names both the provider and its
        // package.
        provider.authority = provider.packageName = fonts.packageName;
        provider.name = FontProvider.class.getName();
        // The provider is registered three ways: in the package, as a match for the
        // LOAD_EMOJI_FONT intent that queryIntentContentProviders searches, and as a live
        // Robolectric provider under its authority so font queries reach FontProvider.
        ShadowPackageManager packages = shadowOf(context.getPackageManager());
        packages.installPackage(fonts);
        packages.addOrUpdateProvider(provider);
        packages.addIntentFilterForProvider(provider.getComponentName(), new IntentFilter("androidx.content.action.LOAD_EMOJI_FONT"));
        Robolectric.setupContentProvider(FontProvider.class, provider.authority);

        // run is called on the test thread; the assertions after it expect the load to finish and
        // the executor to shut down within 10 seconds.
        new BridgeRunnable(new EmojiInitTask(context), callback, executor, 3).run();
        assertTrue(executor.awaitTermination(10, TimeUnit.SECONDS));
        assertNull(failure);
        assertNotNull(loaded);
    }

    @Test
    public void noProviderReportsFailureAndShutsExecutorDown() {
        // Nothing is installed, so the failure must already be set and the executor shut down when
        // run returns; no waiting is done.
        new BridgeRunnable(new EmojiInitTask(context), callback, executor, 3).run();
        assertEquals("EmojiCompat font provider not available on this device.", failure.getMessage());
        assertTrue(executor.isShutdown());
    }
}
