/*
 * Tests of the main screen A0: user details, side menu rows and their badges, and the module pages
 * loaded into the web_kqjl WebView. The helpers read a TextView, read the WebView's last loaded
 * URL, and click a menu row by building its view from the adapter. The back-key test turns
 * System.exit into an exception with a SecurityManager and always removes it again.
 */
package com.draroto.com.ehr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.security.Permission;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** J4 main screen and side menu, J5 module pages, J17 other menu pages. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
    @Before
    public void server() throws Exception {
        Steps.server();
    }

    static String text(A0 a0, int id) {
        return ((TextView) a0.findViewById(id)).getText().toString();
    }

    static String url(A0 a0) {
        // getLastLoadedUrl is null while nothing has been loaded, which the empty-menu test relies
        // on.
        return shadowOf((WebView) a0.findViewById(R.id.web_kqjl)).getLastLoadedUrl();
    }

    static void choose(A0 a0, int position) {
        ListView menu = a0.findViewById(R.id.menu_list);
        // The row view is built fresh from the adapter and passed with the position as both
        // position and id, the way a real tap would reach the click listener.
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
    }

    @Test
    public void mainScreenShowsUserMenuAndFirstModule() throws Exception {
        A0 a0 = Steps.main();
        assertEquals("张三", text(a0, R.id.xm));
        assertEquals("人事专员", text(a0, R.id.gw));
        // The avatar becomes a BitmapDrawable only once its image has arrived, so the test waits
        // rather than asserting at once.
        Steps.until(() -> ((ImageView) a0.findViewById(R.id.tx)).getDrawable() instanceof BitmapDrawable);
        ListView menu = a0.findViewById(R.id.menu_list);
        assertEquals(5, menu.getAdapter().getCount());
        View row = menu.getAdapter().getView(3, null, menu);
        assertEquals("待办审批", ((TextView) row.findViewById(R.id.menu_title)).getText().toString());
        // Row 3 shows its badge and row 4 keeps its space hidden (INVISIBLE rather than GONE).
        assertEquals(View.VISIBLE, row.findViewById(R.id.menu_ts).getVisibility());
        assertEquals(View.INVISIBLE, menu.getAdapter().getView(4, null, menu).findViewById(R.id.menu_ts).getVisibility());
        // The first module URL is the server base plus m.aspx, the session token from getechoStr
        // and menu=20.
        assertEquals(Steps.ACME + "m.aspx?e=" + Steps.app().getechoStr() + "&menu=20", url(a0));
    }

    @Test
    public void emptyOrUnreadableMenuKeepsPlainScreen() {
        Steps.login("ACME", "zhangsan", "zs123456");
        // "[]" is an empty menu and "{" cannot be parsed. Both must still show the user's name and
        // load no page.
        for (String menu : new String[] {"[]", "{"}) {
            Steps.prefs().edit().putString("jsomenu", menu).commit();
            A0 a0 = Robolectric.buildActivity(A0.class).setup().get();
            assertEquals("张三", text(a0, R.id.xm));
            assertNull(url(a0));
        }
    }

    @Test
    public void backOpensMenuAndASecondBackWithinTwoSecondsExits() {
        A0 a0 = Steps.main();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        a0.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出系统", ShadowToast.getTextOfLatestToast());
        // checkExit turns System.exit into a SecurityException that carries the status, so the JVM
        // running the tests survives the exit. The empty checkPermission lets every other check
        // pass, including the later call that removes this manager.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission permission) {
            }
        });
        try {
            a0.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            fail("a second back within 2 s ends the app");
        } catch (SecurityException e) {
            // The message "exit 0" proves the second back called System.exit with status 0.
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Removing the manager in finally keeps later tests from having their exits blocked.
            System.setSecurityManager(null);
        }
    }

    @Test
    public void sessionSurvivesRecreation() {
        Steps.login("ACME", "zhangsan", "zs123456");
        ActivityController<A0> controller = Robolectric.buildActivity(A0.class).setup();
        String token = Steps.app().getechoStr();
        Bundle state = new Bundle();
        // The state is saved before the app-wide token and title are wiped. Recreating from that
        // bundle must bring both back and put the token into the reloaded page's URL.
        controller.saveInstanceState(state);
        Steps.app().setechoStr(null);
        Steps.app().setAppInfo_Title(null);
        A0 again = Robolectric.buildActivity(A0.class).setup(state).get();
        assertEquals(token, Steps.app().getechoStr());
        assertEquals("示例移动APP", Steps.app().getAppInfo_Title());
        assertTrue(url(again).contains("e=" + token));
    }

    @Test
    public void webModuleOpensItsPageWithTitleAndIcon() throws Exception {
        A0 a0 = Steps.main();
        choose(a0, 3);
        // Tapping row 3 loads that module's page with menu=21 and the same session token.
        assertEquals(Steps.ACME + "m.aspx?e=" + Steps.app().getechoStr() + "&menu=21", url(a0));
        assertEquals("示例移动APP", text(a0, R.id.tv_head));
        Steps.until(() -> ((ImageView) a0.findViewById(R.id.tv_left)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void otherMenuEntryShowsItsTitle() {
        A0 a0 = Steps.main();
        choose(a0, 4);
        // A non-web entry (row 4) must at least set the header title.
        assertEquals("通讯录", text(a0, R.id.tv_head));
    }
}
