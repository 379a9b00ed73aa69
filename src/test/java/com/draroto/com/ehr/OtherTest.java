/*
 * Covers the SOAP helper Logon.SoapPost against the test server, the G0 test screen's title, and
 * the local database's version and file name. The SOAP tests pick a server table and filter it
 * through map properties. An unknown table gives null.
 */
package com.draroto.com.ehr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import com.draroto.com.common.DBOpenHelper;
import com.draroto.com.common.Logon;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J19 SOAP calls, J20 test screen, J21 local database. */
@RunWith(RobolectricTestRunner.class)
public class OtherTest {
    @Test
    public void soapPostAnswersTheTablePickedByItsProperties() throws Exception {
        Steps.server();
        Steps.prefs().edit().putString("qydz", Steps.ACME).commit();
        Map<String, String> pick = new LinkedHashMap<>();
        pick.put("table", "employees");
        pick.put("dept", "121");
        String answer = Logon.SoapPost(Steps.app(), pick).toString();
        // The answer is passed as the assertion message, so a failure prints the whole response.
        // The dept filter must leave out rows from other departments.
        assertTrue(answer, answer.startsWith("GPIBJsonTableResponse{GPIBJsonTableResult=[{\"id\":\"1004\",\"name\":\"赵六\""));
        assertTrue(answer, answer.contains("钱七") && !answer.contains("张三"));

        pick.put("table", "nosuch");
        assertNull(Logon.SoapPost(Steps.app(), pick));
    }

    @Test
    public void testScreenShowsItsTitle() {
        G0 g0 = Robolectric.buildActivity(G0.class).setup().get();
        assertEquals("测试", ((TextView) g0.findViewById(R.id.G_title)).getText().toString());
    }

    @Test
    public void databaseOpensAtVersion3() {
        // getWritableDatabase creates or upgrades the file, so the version read back reflects the
        // helper's declared schema version.
        SQLiteDatabase db = new DBOpenHelper(Steps.app()).getWritableDatabase();
        assertEquals(3, db.getVersion());
        assertTrue(db.getPath().endsWith("EHRAndroid.db"));
        db.close();
    }
}
