/*
 * Robolectric tests of the splash auto-login, the company-code lookup and the login form, each run
 * against the test server set up before every test. Login data is seeded or read through the
 * shared preferences. Outcomes are checked through the activity that gets started next and the
 * text of the latest dialog.
 */
package com.draroto.com.ehr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** J1 splash and auto-login, J2 company code, J3 log in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Before
    public void server() throws Exception {
        Steps.server();
    }

    /**
     * Stores an enabled zddl flag, the test server address, a user name and the given password,
     * then builds the splash. The splash is returned only once it has started another activity, so
     * callers can inspect where it went.
     */
    private static Activity splash(String password) throws Exception {
        Steps.prefs().edit().putInt("zddl", 1).putString("qydz", Steps.ACME).putString("yhmc", "zhangsan")
                .putString("yhmm", password).commit();
        ScreenPlash splash = Robolectric.buildActivity(ScreenPlash.class).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Steps.until(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return splash;
    }

    @Test
    public void autoLoginOpensMainScreen() throws Exception {
        // With the correct password the splash must open A0, the main screen.
        Steps.next(splash("zs123456"), A0.class);
    }

    @Test
    public void refusedAutoLoginShowsServerMessageAndOpensLogin() throws Exception {
        // A wrong stored password must show the server's refusal text, and the splash must fall
        // back to Login instead of A0.
        Activity splash = splash("wrong");
        assertEquals("用户名或密码错误", Steps.message());
        assertEquals(Login.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    private static Login login() {
        // windowFocusChanged(true) is delivered as well, because some of the screen's setup may
        // run only once it has focus.
        return Robolectric.buildActivity(Login.class).setup().windowFocusChanged(true).get();
    }

    @Test
    public void companyCodeGivesServerAddressOrDialog() throws Exception {
        // Pressing Done on the company code field starts the lookup. There is no button press
        // involved.
        EditText code = login().findViewById(R.id.e_qydm);
        code.setText("ACME");
        code.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The test moves on once qydz becomes non-empty, then checks the stored address and that
        // the typed code was kept under qydm.
        Steps.until(() -> !Steps.prefs().getString("qydz", "").isEmpty());
        assertEquals(Steps.ACME, Steps.prefs().getString("qydz", ""));
        assertEquals("ACME", Steps.prefs().getString("qydm", ""));

        code.setText("NOSUCH");
        code.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Steps.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // An unknown code must bring up an alert dialog with this exact text, line break included.
        assertEquals("企业代码不合法！\n，请重新输入!", Steps.message());
    }

    @Test
    public void loginButtonOpensMainScreenAndKeepsChoices() throws Exception {
        // Seeds the server address so the login can reach the test server without a company-code
        // lookup first.
        Steps.prefs().edit().putString("qydz", Steps.ACME).commit();
        Login login = login();
        ((EditText) login.findViewById(R.id.e_username)).setText("zhangsan");
        ((EditText) login.findViewById(R.id.e_pwd)).setText("zs123456");
        ((CheckBox) login.findViewById(R.id.jzmm)).setChecked(true);
        ((CheckBox) login.findViewById(R.id.zddl)).setChecked(true);
        login.findViewById(R.id.btn_login).performClick();
        Steps.until(() -> shadowOf(login).peekNextStartedActivity() != null);
        A0 main = Steps.next(login, A0.class);
        assertEquals("张三", ((TextView) main.findViewById(R.id.xm)).getText().toString());

        // A fresh Login must come up with the user name, the password and the zddl box restored,
        // because both checkboxes were ticked when this login succeeded.
        Login again = login();
        assertEquals("zhangsan", ((EditText) again.findViewById(R.id.e_username)).getText().toString());
        assertEquals("zs123456", ((EditText) again.findViewById(R.id.e_pwd)).getText().toString());
        assertTrue(((CheckBox) again.findViewById(R.id.zddl)).isChecked());
    }

    @Test
    public void wrongPasswordOrNoServerShowsDialog() throws Exception {
        Login login = login();
        EditText password = login.findViewById(R.id.e_pwd);
        // With no server address stored, the message is asserted at once, without waiting, so this
        // check comes before any request is sent.
        password.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("网络不通或者服务器地址获取错误\n请检查配置信息", Steps.message());

        Steps.prefs().edit().putString("qydz", Steps.ACME).commit();
        ((EditText) login.findViewById(R.id.e_username)).setText("zhangsan");
        password.setText("wrong");
        password.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Steps.until(() -> "用户名或密码错误".equals(Steps.message()));
        // A refused password must leave the user on Login, with no activity started.
        assertTrue(shadowOf(login).peekNextStartedActivity() == null);

        // A host under the reserved .example domain never resolves, which forces the
        // connection-failure message.
        Steps.prefs().edit().putString("qydz", "http://ehr.gone.example/").commit();
        password.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Steps.until(() -> "服务器连接失败\n请重新登录!".equals(Steps.message()));
    }

    @Test
    public void passwordWithUrlCharactersLogsIn() {
        // The password contains a space, &, + and #, which would break a request if sent
        // unencoded. The stored session JSON must still name the matching user.
        Steps.login("ACME", "lisi", "ls 12&34+56#");
        assertTrue(Steps.app().getjsob().contains("李四"));
    }
}
