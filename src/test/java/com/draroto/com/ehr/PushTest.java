/*
 * Sends the Baidu push library's broadcast actions to the app and checks what its receiver does. A
 * channel from start-up is saved and later posted by the main screen. An opened notification
 * starts the app, which then opens that message exactly once. Other callbacks are logged, and
 * unbind writes Utils.logStringCache and opens A0. Results are read from preferences, started
 * activities and ShadowLog entries.
 */
package com.draroto.com.ehr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.baidu.android.pushservice.PushMessageReceiver;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** J8 push channel registration, J9 notification opened, J10 other push callbacks. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    @Before
    public void server() throws Exception {
        Steps.server();
    }

    static void push(Intent intent) {
        // setPackage makes the broadcast explicit to this app, and the idle call runs the receiver
        // on the main looper before the helper returns.
        Steps.app().sendBroadcast(intent.setPackage(Steps.app().getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean logged(String tag, String text) {
        // True if any log line under the tag contains the text.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(text));
    }

    @Test
    public void channelFromStartWorkIsPostedByMainScreen() throws Exception {
        Robolectric.buildActivity(Login.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Setting up Login alone must have stored a non-empty channelId, which the main screen
        // then posts to the server.
        assertFalse(Steps.prefs().getString("channelId", "").isEmpty());
        Steps.main();
        // The server's reply is checked through a log line under the tag "ffffff" containing the
        // save-success text.
        Steps.until(() -> logged("ffffff", "保存成功"));
    }

    @Test
    public void openedNotificationStartsAppWhichOpensTheMessageOnce() {
        push(new Intent(PushMessageReceiver.CLICK).putExtra("title", "请假审批")
                .putExtra("custom_content", "{\"mid\":\"88\",\"Type\":\"2\"}"));
        // Opening the notification sets mread to 0 and starts ScreenPlash rather than a page
        // directly.
        assertEquals(0, Steps.prefs().getInt("mread", 1));
        Intent launch = shadowOf(Steps.app()).getNextStartedActivity();
        assertEquals(ScreenPlash.class.getName(), launch.getComponent().getClassName());

        A0 a0 = Steps.main();
        // The main screen then opens the message page with the custom content's mid and Type as
        // mid=88 and msgtype=2.
        kqjl page = Steps.next(a0, kqjl.class);
        assertEquals(Steps.ACME + "app/PushInformation.aspx?e=" + Steps.app().getechoStr() + "&mid=88&msgtype=2",
                shadowOf(PagesTest.web(page)).getLastLoadedUrl());
        // A second main screen starts nothing, so the pending message is opened only once.
        assertNull(shadowOf(Steps.main()).getNextStartedActivity());
    }

    @Test
    public void otherCallbacksLogAndUnbindKeepsTheLog() {
        ArrayList<String> tags = new ArrayList<>(Arrays.asList("hr"));
        push(new Intent(PushMessageReceiver.MESSAGE).putExtra("message", "hello").putExtra("custom_content", "{}"));
        push(new Intent(PushMessageReceiver.RECEIVE).putExtra("method", "method_set_tags").putExtra("success_tags", tags));
        push(new Intent(PushMessageReceiver.RECEIVE).putExtra("method", "method_del_tags").putExtra("fail_tags", tags));
        push(new Intent(PushMessageReceiver.RECEIVE).putExtra("method", "method_listtags").putExtra("tags", tags));
        assertTrue(logged(MyPushMessageReceiver.TAG, "message=\"hello\""));
        assertTrue(logged(MyPushMessageReceiver.TAG, "onSetTags errorCode=0 sucessTags=[hr]"));
        assertTrue(logged(MyPushMessageReceiver.TAG, "onDelTags errorCode=0 sucessTags=null failTags=[hr]"));
        assertTrue(logged(MyPushMessageReceiver.TAG, "onListTags errorCode=0 tags=[hr]"));

        // Cleared first because matches must cover the whole string: one timestamp of three
        // two-digit groups followed by the unbind line, and nothing else.
        Utils.logStringCache = "";
        push(new Intent(PushMessageReceiver.RECEIVE).putExtra("method", "method_unbind").putExtra("request_id", "7"));
        assertTrue(Utils.logStringCache.matches("\\d\\d-\\d\\d-\\d\\d: onUnbind errorCode=0 requestId = 7"));
        // Unbind also starts A0.
        assertEquals(A0.class.getName(), shadowOf(Steps.app()).getNextStartedActivity().getComponent().getClassName());
    }
}
