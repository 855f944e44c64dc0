package app.bridge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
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
    Typeface loaded;
    Throwable failure;
    final ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
    final FailureCallback callback = new FailureCallback() {
        @Override public void onLoaded(Typeface typeface) { loaded = typeface; }
        @Override public void onFailure(Throwable t) { failure = t; }
    };

    /** The test's stand-in for a system app's font provider: one font, a file the machine has. */
    public static final class FontProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "file_id", "font_ttc_index", "font_weight", "font_italic", "result_code"});
            cursor.addRow(new Object[] {1, -1, 0, 400, 0, 0});
            return cursor;
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(new File("/usr/share/fonts/truetype/dejavu/DejaVuSerif.ttf"), ParcelFileDescriptor.MODE_READ_ONLY);
        }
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
        fonts.applicationInfo.packageName = fonts.packageName;
        fonts.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        fonts.signatures = new Signature[] {new Signature(new byte[] {1, 2, 3})};
        ProviderInfo provider = new ProviderInfo();
        provider.authority = "com.example.fonts.emoji";
        provider.packageName = fonts.packageName;
        provider.name = FontProvider.class.getName();
        provider.applicationInfo = fonts.applicationInfo;
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.installPackage(fonts);
        packages.addOrUpdateProvider(provider);
        packages.addIntentFilterForProvider(
                new ComponentName(fonts.packageName, provider.name), new IntentFilter("androidx.content.action.LOAD_EMOJI_FONT"));
        Robolectric.setupContentProvider(FontProvider.class, provider.authority);

        new BridgeRunnable(new EmojiInitTask(RuntimeEnvironment.getApplication()), callback, executor, 3).run();
        assertTrue(executor.awaitTermination(10, TimeUnit.SECONDS));
        assertNull(failure);
        assertNotNull(loaded);
    }

    @Test
    public void noProviderReportsFailureAndShutsExecutorDown() {
        new BridgeRunnable(new EmojiInitTask(RuntimeEnvironment.getApplication()), callback, executor, 3).run();
        assertEquals("EmojiCompat font provider not available on this device.", failure.getMessage());
        assertTrue(executor.isShutdown());
    }
}
