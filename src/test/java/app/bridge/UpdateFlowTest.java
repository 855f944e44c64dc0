/*
 * Drives the app's update path under Robolectric against a local portal server that serves a
 * version JSON and an APK file. MainActivity's version check turns the JSON into a dialog. The
 * update click either opens the unknown-sources setting or starts UpdateDownloadService, and the
 * service downloads the archive, then offers it for install or rejects it. Each test gets a fresh
 * portal in a new temp directory, started before the test and stopped after it. The AppCertificate
 * shadow accepts only CERT for the app's own package, so download tests choose a matching or
 * mismatching archive through the package name and certificate they pass in.
 */
package app.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ApplicationPackageManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Looper;
import android.view.View;

import com.telnenia.app.MainActivity;
import com.telnenia.app.UpdateDownloadService;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import portal.PortalServer;

// A8 version check and A9 update download against the portal stand-in (stubs/portal) on 127.0.0.1:443.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UpdateFlowTest.AppCertificate.class)
public class UpdateFlowTest {
    /**
     * The only signing certificate the shadow accepts for the app's own package; download passes
     * it, or another array, as the archive's signer.
     */
    static final byte[] CERT = {1, 2, 3};
    static final String URL = "https://coursehub.example/app/update.apk";
    final Context context = RuntimeEnvironment.getApplication();
    /**
     * Replaced before every test by startPortal; tests write its versionFile and apkFile to
     * control what the app receives.
     */
    PortalServer portal;

    // The platform asks its package service (absent here) for the installed app's certificate: CERT.
    @Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
    public static class AppCertificate extends ShadowApplicationPackageManager {
        @Implementation
        protected boolean hasSigningCertificate(String packageName, byte[] certificate, int type) {
            // True only when the package name is this app's and the certificate bytes equal CERT;
            // the type argument is not checked, so any certificate type matches.
            return packageName.equals(RuntimeEnvironment.getApplication().getPackageName()) && Arrays.equals(certificate, CERT);
        }
    }

    @Before
    public void startPortal() throws Exception {
        // A new temp directory per test keeps one test's version file or APK out of the next test.
        File dir = Files.createTempDirectory("portal").toFile();
        portal = PortalServer.start(new File(dir, "version_check.json").toPath(), new File(dir, "update.apk").toPath());
    }

    @After
    public void stopPortal() {
        // sameVersionBadBodyOrFailedRequestShowNothing also stops the portal in its own body, so
        // stop runs a second time after that test.
        portal.stop();
    }

    /**
     * Writes the version JSON the portal serves, with latest_version_code set to the installed
     * versionCode plus delta. If the installed code were 1, delta 1 writes 2 and offers a newer
     * version, while delta 0 writes 1 and offers nothing.
     */
    void answer(long delta, boolean mandatory) throws Exception {
        long installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
        Files.writeString(portal.versionFile, "{\"latest_version_code\": " + (installed + delta)
                + ", \"update_url\": \"" + URL + "\", \"mandatory\": " + mandatory + "}");
    }

    // OkHttp answers on its own thread; then the UI thread runs what it posted.
    static AlertDialog settle(MainActivity activity) throws Exception {
        // Polls every 10 ms, at most 1000 times (about 10 s), until OkHttp has no running call;
        // idling the main looper before the response arrives would miss the work the callback
        // posts.
        for (int i = 0; i < 1000 && activity.okHttpClient.dispatcher().runningCallsCount() > 0; i++) Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idle();
        // Null when no dialog was shown, which is what the no-update test asserts.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void newerVersionShowsUpdateDialog() throws Exception {
        // Mandatory update: the dialog must hide its negative button and refuse to be cancelled.
        answer(1, true);
        // Setting up the activity runs the first version check, so the answer has to be written
        // before this line.
        MainActivity activity = WebAppBridgeTest.online(null).get();
        AlertDialog dialog = settle(activity);
        assertEquals("Update Available", shadowOf(dialog).getTitle());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.dismiss();
        // The second round uses the same activity with mandatory false and calls checkAppVersion
        // directly.
        answer(1, false);
        activity.checkAppVersion();
        dialog = settle(activity);
        assertEquals("Later", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertTrue(shadowOf(dialog).isCancelable());
    }

    @Test
    public void sameVersionBadBodyOrFailedRequestShowNothing() throws Exception {
        // Three cases must each leave no dialog: an equal version code, a body that is not JSON,
        // and a request that fails.
        answer(0, true);
        MainActivity activity = WebAppBridgeTest.online(null).get();
        assertNull(settle(activity));
        Files.writeString(portal.versionFile, "<html>busy</html>");
        activity.checkAppVersion();
        assertNull(settle(activity));
        // With the portal stopped, the next request itself fails.
        portal.stop();
        activity.checkAppVersion();
        assertNull(settle(activity));
    }

    @Test
    public void updateNowAsksForUnknownSourcesElseStartsTheDownload() throws Exception {
        MainActivity activity = WebAppBridgeTest.online(null).get();
        // The listener is built directly instead of through the dialog, with the same URL the JSON
        // carries.
        UpdateClickListener updateNow = new UpdateClickListener(activity, URL);
        // While package installs may not be requested, the click opens the unknown-sources
        // settings screen for this package and shows a toast instead of starting the download.
        updateNow.onClick(null, DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", settings.getAction());
        assertEquals("package:" + context.getPackageName(), settings.getDataString());
        assertEquals("Please enable 'Install unknown apps' and then click Update again", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedService());
        // Once installs may be requested, the same click starts UpdateDownloadService with the URL
        // as its update_url extra.
        shadowOf(context.getPackageManager()).setCanRequestPackageInstalls(true);
        updateNow.onClick(null, DialogInterface.BUTTON_POSITIVE);
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(UpdateDownloadService.class.getName(), service.getComponent().getClassName());
        assertEquals(URL, service.getStringExtra("update_url"));
    }

    // Runs UpdateDownloadService on the stand-in's update URL until it has stopped itself, then
    // destroys it as the system does; the archive reads as archivePackage signed with archiveCert.
    UpdateDownloadService download(String archivePackage, byte[] archiveCert) throws Exception {
        PackageInfo archive = new PackageInfo();
        archive.packageName = archivePackage;
        // SigningInfo is created through the shadow and given a single signature built from
        // archiveCert.
        archive.signingInfo = Shadow.newInstanceOf(SigningInfo.class);
        shadowOf(archive.signingInfo).setSignatures(new Signature[] {new Signature(archiveCert)});
        // The package manager returns this info for the path in apk(), so the service's check sees
        // the given package name and signer for the file it saved.
        shadowOf(context.getPackageManager()).setPackageArchiveInfo(apk().getAbsolutePath(), archive);
        // Creates the service and sends it one start command with start id 1; the loop below then
        // polls every 10 ms, for up to about 10 s, until the service has stopped itself.
        var controller = Robolectric.buildService(UpdateDownloadService.class, new Intent().putExtra("update_url", URL)).create().startCommand(0, 1);
        for (int i = 0; i < 1000 && !shadowOf(controller.get()).isStoppedBySelf(); i++) Thread.sleep(10);
        return controller.destroy().get();
    }

    File apk() {
        // The file in the app's files dir that the tests check for the saved archive.
        return new File(context.getFilesDir(), "update.apk");
    }

    String title() {
        // Reads the notification posted under id 1001; a null title means nothing was posted.
        Notification n = shadowOf(context.getSystemService(NotificationManager.class)).getNotification(1001);
        return n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    @Test
    public void matchingDownloadIsOfferedForInstall() throws Exception {
        // 50,000 zero bytes, so the saved file must have exactly that length for the whole body to
        // have been written.
        Files.write(portal.apkFile, new byte[50_000]);
        UpdateDownloadService service = download(context.getPackageName(), CERT);
        assertEquals(50_000, apk().length());
        assertEquals("Update Downloaded", title());
        // The install prompt is an activity started with the package-archive MIME type.
        assertEquals("application/vnd.android.package-archive", shadowOf(service).getNextStartedActivity().getType());
    }

    @Test
    public void mismatchingDownloadIsDeletedAndAFailedOneReported() throws Exception {
        Files.write(portal.apkFile, new byte[1000]);
        // Two rejections: pass 0 has the right certificate but another package, and pass 1 has the
        // right package but certificate {9}. Each must delete the file, post no notification and
        // start no activity.
        String[] packages = {"com.other.app", context.getPackageName()};
        byte[][] certs = {CERT, {9}};
        for (int i = 0; i < 2; i++) {
            UpdateDownloadService service = download(packages[i], certs[i]);
            assertFalse(apk().exists());
            assertNull(title());
            assertNull(shadowOf(service).getNextStartedActivity());
        }
        // Deleting the served file makes the next download fail, which must be reported as
        // Download Failed.
        Files.delete(portal.apkFile);
        download(context.getPackageName(), CERT);
        assertEquals("Download Failed", title());
    }
}
