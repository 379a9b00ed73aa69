/*
 * Sign-in flows that start from the map screen (menu row 1) once a location fix and its address
 * have arrived. They cover text sign-in, personal and group photo sign-in with upload retries,
 * choosing persons through nested department lists, and the attendance timeline. The static photo
 * field carries the last camera file between helpers and checks: once an upload has succeeded it
 * no longer exists. Saved sign-ins are checked through the app's own SOAP call on the signins
 * table.
 */
package com.draroto.com.ehr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.draroto.com.common.Logon;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** J11 map screen, J12 text, J13 personal photo and J14 group photo sign-in, J15 persons, J16 timeline. */
@RunWith(RobolectricTestRunner.class)
public class SignTest {
    /**
     * The address the test location resolves to. The coordinates checked below are 121.474,31.23.
     */
    static final String ADDRESS = "上海市黄浦区人民大道200号";

    @Before
    public void server() throws Exception {
        Steps.server();
    }

    /** The map screen from the menu, once a fix and its address have come. */
    static A0 map() throws Exception {
        A0 a0 = Steps.main();
        MainTest.choose(a0, 1);
        Steps.until(() -> !a0.LocalAddr.isEmpty());
        return a0;
    }

    static void ok() {
        // Presses the latest alert's positive button, then idles the main looper so work posted by
        // the click runs before the caller checks the screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The sign-ins the server keeps with this description, through the app's SOAP call. */
    static String kept(String description) {
        // The HashMap holds the table and description properties that pick out the sign-ins saved
        // under this description.
        Map<String, String> pick = new HashMap<>();
        pick.put("table", "signins");
        pick.put("description", description);
        return Logon.SoapPost(Steps.app(), pick).toString();
    }

    /**
     * Written by camera and read by the tests: its existence shows whether the photo is still
     * waiting for upload.
     */
    static File photo;

    /** Plays the camera: writes the photo where the intent asks, answers OK; gives the screen A0 opens. */
    static Intent camera(A0 a0, int button, Class<? extends Activity> screen) throws Exception {
        a0.findViewById(button).performClick();
        Intent shot = shadowOf(a0).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        // The file path comes from the capture intent's EXTRA_OUTPUT, and the result is sent with
        // null data, as when a camera writes straight to the requested file.
        photo = new File(((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (FileOutputStream file = new FileOutputStream(photo)) {
            // A 64×48 JPEG written there stands in for the photo.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, file);
        }
        shadowOf(a0).receiveResult(shot, Activity.RESULT_OK, null);
        Intent next = shadowOf(a0).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    static void post(Activity screen, String description) throws Exception {
        ((EditText) screen.findViewById(R.id.qdxx)).setText(description);
        screen.findViewById(R.id.btn_post).performClick();
        // String.valueOf turns a missing message into "null", so the check fails instead of
        // throwing while no dialog exists yet.
        Steps.until(() -> String.valueOf(Steps.message()).startsWith("签到成功!\n签到时间："));
        ok();
        // After the success dialog is confirmed, the sign-in screen must close itself.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void mapScreenTakesFixAndAddress() throws Exception {
        A0 a0 = Steps.main();
        MainTest.choose(a0, 1);
        a0.findViewById(R.id.ptqd).performClick();
        // Before the address arrives, the text sign-in button must start nothing.
        assertNull(shadowOf(a0).getNextStartedActivity());
        Steps.until(() -> !a0.LocalAddr.isEmpty());
        assertEquals(ADDRESS, a0.LocalAddr);
        // The value is longitude first: 121.474 lies outside the latitude range of -90 to 90.
        assertEquals("121.474,31.23", a0.LocalLW);
        assertEquals("示例移动APP", MainTest.text(a0, R.id.tv_head));
        MainTest.choose(a0, 4);
        // Switching to row 4 and then to row 2 must still produce a map view.
        MainTest.choose(a0, 2);
        assertNotNull(a0.findViewById(R.id.bmapView));
    }

    @Test
    public void switchKeepsNoAddressRefreshTakesItAgainMockLocationRefuses() throws Exception {
        A0 a0 = map();
        a0.LocalAddr = "";
        // tv_undo, with the address already cleared, must not fetch it again. tv_ref starts a new
        // fix that restores it.
        a0.findViewById(R.id.tv_undo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", a0.LocalAddr);
        a0.findViewById(R.id.tv_ref).performClick();
        Steps.until(() -> ADDRESS.equals(a0.LocalAddr));

        // With mock locations allowed, reopening row 1 (after row 4, so it is a fresh switch) must
        // be refused with a message and no map.
        Settings.Secure.putInt(a0.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, 1);
        MainTest.choose(a0, 4);
        MainTest.choose(a0, 1);
        assertEquals("请关闭手机的模拟位置功能", Steps.message());
        assertNull(a0.findViewById(R.id.bmapView));
    }

    @Test
    public void mapReleasesItsLocationClientWhenReopenedOrClosed() {
        Steps.login("ACME", "zhangsan", "zs123456");
        ActivityController<A0> shown = Robolectric.buildActivity(A0.class).setup();
        MainTest.choose(shown.get(), 1);
        LocationClient first = shown.get().mLocClient;
        // The refresh replaces mLocClient: the old client is stopped and a new one started.
        // Destroying the activity stops the new one too.
        shown.get().findViewById(R.id.tv_ref).performClick();
        assertFalse(first.isStarted());
        LocationClient second = shown.get().mLocClient;
        assertTrue(second.isStarted());
        shown.pause().stop().destroy();
        assertFalse(second.isStarted());
    }

    @Test
    public void textSignInIsKeptByTheServer() throws Exception {
        A0 a0 = map();
        a0.findViewById(R.id.ptqd).performClick();
        ptqd screen = Steps.next(a0, ptqd.class);
        assertEquals(ADDRESS, ((TextView) screen.findViewById(R.id.local_addr)).getText().toString());
        // The description contains quotes, so it must survive quoting on the way to the server and
        // still match when looked up.
        post(screen, "外出拜访\"客户\"");
        String kept = kept("外出拜访\"客户\"");
        // The saved sign-in must carry the signer's id, the coordinate string and the resolved
        // address.
        assertTrue(kept, kept.contains("\"empids\":\"1001\"") && kept.contains("\"coordinate\":\"121.474,31.23\"")
                && kept.contains("\"Location\":\"" + ADDRESS + "\""));
    }

    @Test
    public void refusedTextSignInShowsServerMessageAndStays() throws Exception {
        A0 a0 = map();
        a0.findViewById(R.id.ptqd).performClick();
        ptqd screen = Steps.next(a0, ptqd.class);
        // A stale echoStr makes the server refuse the sign-in. Its message is shown, and the
        // screen stays open after OK.
        Steps.app().setechoStr("stale");
        screen.findViewById(R.id.btn_post).performClick();
        Steps.until(() -> "登录已失效，请重新登录".equals(Steps.message()));
        ok();
        assertTrue(!screen.isFinishing());
    }

    @Test
    public void textSignInReadsSpacedCommaOrPlainReplies() throws Exception {
        A0 a0 = map();
        a0.findViewById(R.id.ptqd).performClick();
        ptqd screen = Steps.next(a0, ptqd.class);
        // Three replies in turn: JSON with spaces and a comma inside the message, plain text shown
        // as it is, and errcode "0" with spaces, which must count as success.
        Steps.answer("", "{ \"errcode\": \"2\", \"message\": \"不在考勤范围, 请靠近公司\" }");
        screen.findViewById(R.id.btn_post).performClick();
        Steps.until(() -> "不在考勤范围, 请靠近公司".equals(Steps.message()));
        Steps.answer("", "服务暂停");
        screen.findViewById(R.id.btn_post).performClick();
        Steps.until(() -> "服务暂停".equals(Steps.message()));
        Steps.answer("", "{ \"errcode\": \"0\", \"message\": \"2026-12-17 08:59:00\" }");
        post(screen, "准时");
    }

    @Test
    public void personalPhotoSignInUploadsThenPosts() throws Exception {
        ActivityController<mobileperson> shown =
                Robolectric.buildActivity(mobileperson.class, camera(map(), R.id.pzqd, mobileperson.class)).setup();
        mobileperson screen = shown.get();
        assertEquals(ADDRESS, ((TextView) screen.findViewById(R.id.local_addr)).getText().toString());
        screen.findViewById(R.id.btn_post).performClick();
        // Posting before the photo has uploaded is stopped at once with a wait-for-upload message.
        assertEquals("提交考勤图片中，请稍后再提交考勤信息....", Steps.message());
        // The first upload is answered with errcode -1. picID must stay empty and the photo must
        // stay on disk for a retry.
        AtomicInteger answered = Steps.answer("", "{\"errcode\":\"-1\",\"message\":\"登录已失效，请重新登录\"}");
        // Each window-focus gain sets off an upload attempt. The second attempt goes to the real
        // server and deletes the photo once it succeeds.
        shown.windowFocusChanged(true);
        Steps.answered(answered, 1);
        assertEquals("", screen.picID);
        assertTrue(photo.exists());
        Steps.prefs().edit().putString("qydz", Steps.ACME).commit();
        shown.windowFocusChanged(true);
        Steps.until(() -> !photo.exists());
        post(screen, "拍照签到");
        // The saved sign-in must carry the photo id the upload returned.
        assertTrue(kept("拍照签到").contains("\"photoid\":\"" + screen.picID + "\""));
    }

    @Test
    public void groupSignInTakesPlainRepliesEmptyEntriesAndRefusesTypedNames() throws Exception {
        Intent shot = camera(map(), R.id.ttqd, mobilegroup.class);
        // Both the file upload and the AttLbsSign call are answered with plain text, so the first
        // upload fails and the photo is kept.
        AtomicInteger answered = Steps.answer("file=", "服务暂停", "AttLbsSign", "服务暂停");
        ActivityController<mobilegroup> shown = Robolectric.buildActivity(mobilegroup.class, shot).setup()
                .windowFocusChanged(true);
        Steps.answered(answered, 1);
        assertTrue(photo.exists());
        Steps.prefs().edit().putString("qydz", Steps.ACME).commit();
        shown.windowFocusChanged(true);
        Steps.until(() -> !photo.exists());
        mobilegroup screen = shown.get();
        EditText persons = screen.findViewById(R.id.qdry);
        persons.setText("王五");
        screen.findViewById(R.id.btn_post).performClick();
        // A name typed without an id is refused at once, before any request, with a message naming
        // it.
        assertEquals("请通过添加人员选择签到人员：王五", Steps.message());
        Steps.answer("AttLbsSign", "服务暂停");
        persons.setText("");
        screen.findViewById(R.id.btn_post).performClick();
        Steps.until(() -> "服务暂停".equals(Steps.message()));
        Steps.prefs().edit().putString("qydz", Steps.ACME).commit();
        // Entries carry an id in parentheses, and the empty entry between the commas is skipped.
        // The signer's own id comes first, giving 1001,1002,1004.
        persons.setText("李四(1002),,赵六(1004)");
        post(screen, "补签");
        assertTrue(kept("补签").contains("\"empids\":\"1001,1002,1004\""));
    }

    static void pick(Activity list, int listId, int position) {
        ListView rows = list.findViewById(listId);
        // Clicks the list row at this position, building the row view from the adapter as a real
        // tap would.
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
    }

    @Test
    public void groupSignInPostsOwnIdThenChosenPersons() throws Exception {
        mobilegroup screen = Robolectric.buildActivity(mobilegroup.class, camera(map(), R.id.ttqd, mobilegroup.class))
                .setup().windowFocusChanged(true).get();
        screen.findViewById(R.id.btn_addperson).performClick();
        DeptList top = Steps.next(screen, DeptList.class);
        Steps.until(() -> top.data != null);
        assertEquals("总公司", ((TextView) top.findViewById(R.id.sub_tv_head)).getText().toString());
        pick(top, R.id.Dept_List, 3);
        DeptList tech = Steps.next(top, DeptList.class);
        Steps.until(() -> tech.data != null);
        pick(tech, R.id.Dept_List, 2);
        personchk persons = Steps.next(tech, personchk.class);
        Steps.until(() -> persons.data != null);
        assertEquals(2, persons.data.size());
        // Taps toggle a person: row 0 is tapped once (selected) and row 1 three times (selected,
        // cleared, selected), so both end up chosen.
        pick(persons, R.id.Person_List, 0);
        pick(persons, R.id.Person_List, 1);
        pick(persons, R.id.Person_List, 1);
        pick(persons, R.id.Person_List, 1);
        persons.findViewById(R.id.btn_post).performClick();
        // Confirming closes the person list and the department list above it, and leaves two
        // persons in the app's shared list.
        assertTrue(persons.isFinishing() && tech.isFinishing());
        assertEquals(2, Steps.app().GetPersonInfo().size());

        // Regaining focus fills qdry from that list in the form name(id), joined by commas.
        screen.onWindowFocusChanged(true);
        assertEquals("赵六(1004),钱七(1005)", ((EditText) screen.findViewById(R.id.qdry)).getText().toString());
        Steps.until(() -> !photo.exists());
        post(screen, "团体签到");
        assertTrue(kept("团体签到").contains("\"empids\":\"1001,1004,1005\""));
        // Posting empties the shared person list, so a later group sign-in starts with nobody
        // chosen.
        assertEquals(0, Steps.app().GetPersonInfo().size());
    }

    @Test
    public void departmentRowsOpenPersonsByRangeAndEmptyOnesNothing() throws Exception {
        Steps.main();
        // The top list is opened directly, with the extras A0 would pass: a department id and
        // name, and isfirst "0".
        DeptList top = Robolectric.buildActivity(DeptList.class, new Intent()
                .putExtra("deptid", "10").putExtra("deptname", "总公司").putExtra("isfirst", "0")).setup().get();
        Steps.until(() -> top.data != null);
        // Each row holds a list position, the range extra that row passes to personchk, and how
        // many persons it loads. Row 1 passes range 1 and loads nobody.
        String[][] opens = {{"0", "2", "6"}, {"1", "1", "0"}, {"2", "2", "2"}};
        for (String[] row : opens) {
            pick(top, R.id.Dept_List, Integer.parseInt(row[0]));
            personchk persons = Steps.next(top, personchk.class);
            assertEquals(row[1], persons.getIntent().getStringExtra("range"));
            Steps.until(() -> persons.data != null);
            assertEquals(Integer.parseInt(row[2]), persons.data.size());
        }
        // Row 4 is an empty department, so tapping it must start nothing.
        pick(top, R.id.Dept_List, 4);
        assertNull(shadowOf(top).getNextStartedActivity());
    }

    @Test
    public void timelineOpensAttendanceAxis() throws Exception {
        A0 a0 = map();
        // The kqjl button opens the timeline page with the session token in its URL.
        a0.findViewById(R.id.kqjl).performClick();
        kqjl page = Steps.next(a0, kqjl.class);
        assertEquals("考勤时间轴", ((TextView) page.findViewById(R.id.sub_tv_head)).getText().toString());
        assertEquals(Steps.ACME + "app/AttLogsAxis.aspx?e=" + Steps.app().getechoStr(),
                shadowOf(PagesTest.web(page)).getLastLoadedUrl());
    }
}
