/*
 * Tests of the pages that the main screen's side menu opens in the kqjl WebView screen, and of
 * changing the avatar. The helpers find that screen's WebView and play the image picker: they tap
 * the avatar, write a small PNG and build the result intent. Uploads are checked by fetching the
 * stored photo back from the test server and by watching the progress dialog and failure message.
 */
package com.draroto.com.ehr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J6 settings, information and feedback pages, J7 change avatar. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {
    @Before
    public void server() throws Exception {
        Steps.server();
    }

    static WebView web(Activity page) {
        return page.findViewById(R.id.web_kqjl);
    }

    @Test
    public void sideMenuOpensSettingsInformationAndFeedback() {
        A0 a0 = Steps.main();
        // The token is read from the echoStr preference, so the expected URLs end in ?e= plus that
        // stored value.
        String e = "?e=" + Steps.prefs().getString("echoStr", "");
        // Each row holds a view id, the expected header title and the page path. The ids come in
        // pairs, and both members of a pair open the same page.
        Object[][] entries = {{R.id.sz, "系统设置", "app/Settings.aspx"}, {R.id.sz1, "系统设置", "app/Settings.aspx"},
                {R.id.xx, "信息", "app/Information.aspx"}, {R.id.xx1, "信息", "app/Information.aspx"},
                {R.id.fk, "问题反馈", "app/Feedback.aspx"}, {R.id.fk1, "问题反馈", "app/Feedback.aspx"}};
        for (Object[] entry : entries) {
            a0.findViewById((Integer) entry[0]).performClick();
            kqjl page = Steps.next(a0, kqjl.class);
            assertEquals(entry[1], ((TextView) page.findViewById(R.id.sub_tv_head)).getText().toString());
            assertEquals(Steps.ACME + entry[2] + e, shadowOf(web(page)).getLastLoadedUrl());
        }
    }

    @Test
    public void resetAutoLoginLinkTurnsAutoLoginOffOtherLinksStay() {
        A0 a0 = Steps.main();
        // zddl is set after A0 is built, so any reset seen afterwards comes from the link and not
        // from setup.
        Steps.prefs().edit().putInt("zddl", 1).commit();
        a0.findViewById(R.id.sz).performClick();
        WebView web = web(Steps.next(a0, kqjl.class));
        // The reset link is handled by the app (true is returned): it clears zddl to 0 and shows a
        // confirmation dialog.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, Steps.ACME + "app/resetAutoLogin.aspx"));
        assertEquals(0, Steps.prefs().getInt("zddl", 1));
        assertEquals("取消自动登录成功！", Steps.message());

        // Any other link also returns true but is loaded into the same WebView, so it stays inside
        // the app screen.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, Steps.ACME + "app/About.aspx"));
        assertEquals(Steps.ACME + "app/About.aspx", shadowOf(web).getLastLoadedUrl());
    }

    /** Taps the avatar and gives the picker's request and a picked image. */
    static Intent[] pick(A0 a0) throws Exception {
        a0.findViewById(R.id.tx).performClick();
        // The avatar tap must start an ACTION_GET_CONTENT picker for a result. Its intent is kept
        // so the result can be matched to that request.
        Intent pick = shadowOf(a0).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File photo = new File(a0.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // An 80×80 blank bitmap written as PNG to the cache directory stands in for the picked
            // photo.
            Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return new Intent[] {pick, new Intent().setData(Uri.fromFile(photo))};
    }

    @Test
    public void pickedAvatarIsShownAndKeptByTheServer() throws Exception {
        A0 a0 = Steps.main();
        Intent[] pick = pick(a0);
        shadowOf(a0).receiveResult(pick[0], Activity.RESULT_OK, pick[1]);
        assertTrue(((ImageView) a0.findViewById(R.id.tx)).getDrawable() instanceof BitmapDrawable);
        // The upload is taken as finished once the progress dialog is no longer showing.
        Steps.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The path is relative to the test run's working directory. The stored photo must differ
        // from this placeholder, which shows the upload replaced it.
        byte[] placeholder = Files.readAllBytes(Paths.get("stubs/server/avatar.png"));
        try (InputStream kept = new URL(Steps.ACME + "photo/1001.png").openStream()) {
            assertFalse(Arrays.equals(placeholder, kept.readAllBytes()));
        }
    }

    @Test
    public void pickWithoutImageIsIgnoredAndFailedUploadIsReported() throws Exception {
        A0 a0 = Steps.main();
        Intent[] pick = pick(a0);
        // A result without data must be handled without error before the real pick is delivered.
        shadowOf(a0).receiveResult(pick[0], Activity.RESULT_OK, null);
        // Pointing qydz at an address that cannot be reached makes the upload fail.
        Steps.prefs().edit().putString("qydz", "http://ehr.gone.example/").commit();
        shadowOf(a0).receiveResult(pick[0], Activity.RESULT_OK, pick[1]);
        Dialog progress = ShadowDialog.getLatestDialog();
        Steps.until(() -> "头像上传失败，请检查网络!".equals(Steps.message()));
        // The progress dialog taken just after the pick must be dismissed once the failure message
        // appears.
        assertFalse(progress.isShowing());
    }
}
