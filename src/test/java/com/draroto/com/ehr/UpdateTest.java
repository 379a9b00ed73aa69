package com.draroto.com.ehr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.widget.ProgressBar;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** J18 software update, checked when a module page opens (J5). */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    @Before
    public void server() throws Exception {
        // Polls port 80 about 200 times at 100 ms intervals, and rethrows the connection error if
        // the server never answers.
        Steps.server();
    }

    static A0 main() throws Exception {
        Steps.login("DEMO", "wangwu", "ww654321");
        A0 a0 = Robolectric.buildActivity(A0.class).setup().get();
        // until idles the main looper in 20 ms steps, up to about 500 rounds, so the update
        // check's answer can post its dialog.
        Steps.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return a0;
    }

    static String title() {
        // String.valueOf turns a missing title into "null", so the equality checks fail instead of
        // throwing.
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void laterKeepsTheVersionSoItIsNotOfferedAgain() throws Exception {
        main();
        assertEquals("软件更新", title());
        assertEquals("新版本：修正考勤签到问题", Steps.message());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing later stores the offered version under "version" in the shared preferences.
        assertEquals("1.1", Steps.prefs().getString("version", ""));
        // Clears the latest dialog, so a dialog found after this point comes from the second A0.
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(A0.class).setup();
        // No dialog is expected, so there is no condition to wait on; a fixed 50 rounds of about
        // 20 ms give the check time to answer.
        for (int i = 0; i < 50; i++) { // time for the check's answer
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        // Passes when the second A0 shows no dialog at all, or shows one with a different title.
        assertTrue(latest == null || !"软件更新".equals(String.valueOf(shadowOf(latest).getTitle())));
    }

    /** Downloads the update offered; the installed app and the downloaded APK are signed by the given keys. */
    static Intent download(String installedKey, String apkKey) throws Exception {
        PackageManager pm = Steps.app().getPackageManager();
        File apk = new File(Environment.getExternalStorageDirectory(), "download/tttt.apk");
        PackageInfo archive = new PackageInfo();
        archive.packageName = Steps.app().getPackageName();
        archive.signatures = new Signature[] {new Signature(apkKey)};
        // the host parses no APK: the test gives what the device's parser reads from it
        shadowOf(pm).setPackageArchiveInfo(apk.getPath(), archive);
        // Signature(String) reads hex text, so "cafe" and "beef" are two distinct keys. Equal
        // arguments make the installed app and the APK look signed alike.
        shadowOf(pm).getInternalMutablePackageInfo(archive.packageName).signatures =
                new Signature[] {new Signature(installedKey)};
        // External storage must read as mounted for the download to be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        A0 a0 = main();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the positive click the newest dialog is the progress dialog, which is held here
        // for the wait below.
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("正在更新", title());
        Steps.until(() -> !progress.isShowing());
        assertEquals(100, ((ProgressBar) progress.findViewById(R.id.update_progress)).getProgress());
        assertEquals(new File("stubs/server/update.apk").length(), apk.length());
        // This is null when A0 started no activity after the download.
        return shadowOf(a0).getNextStartedActivity();
    }

    @Test
    public void updateNowDownloadsAndInstallsOnlyWhenTheSignatureMatches() throws Exception {
        Intent install = download("cafe", "cafe");
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // With installed key "cafe" and APK key "beef" the download still completes, but no
        // install activity is started.
        assertNull(download("cafe", "beef"));
    }
}
