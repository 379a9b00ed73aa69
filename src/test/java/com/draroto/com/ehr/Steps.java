package com.draroto.com.ehr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;


import com.draroto.com.common.Logon;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Shared steps of the tests: the stand-in server, waiting for background work, the next screen. */
final class Steps {
    static final String ACME = "http://ehr.acme.example/";

    static C_Global app() {
        return (C_Global) RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return app().getSharedPreferences("EHR", Context.MODE_PRIVATE);
    }

    /** Waits for the stand-in server that the build starts beside the tests. */
    static void server() throws Exception {
        for (int i = 0; ; i++) {
            try (Socket socket = new Socket("127.0.0.1", 80)) {
                return;
            } catch (Exception e) {
                if (i > 200) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    /** Runs the main looper until the condition holds: background threads and HTTP answer on it. */
    static void until(Callable<Boolean> condition) throws Exception {
        for (int i = 0; !condition.call(); i++) {
            if (i > 500) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Points the app at a company server that answers each request with the reply after the first
     * key its query holds (pairs of key and reply), in forms the stand-in does not use; counts them.
     */
    static AtomicInteger answer(String... keysAndReplies) throws IOException {
        AtomicInteger answered = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String reply = "";
            for (int i = 0; reply.isEmpty() && i < keysAndReplies.length; i += 2) {
                reply = exchange.getRequestURI().getQuery().contains(keysAndReplies[i]) ? keysAndReplies[i + 1] : "";
            }
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            answered.incrementAndGet();
        });
        server.start();
        prefs().edit().putString("qydz", "http://127.0.0.1:" + server.getAddress().getPort() + "/").commit();
        return answered;
    }

    /** Waits until that server has given count answers, and the app has had time to take them. */
    static void answered(AtomicInteger answered, int count) throws Exception {
        until(() -> answered.get() >= count);
        long end = System.currentTimeMillis() + 500;
        until(() -> System.currentTimeMillis() > end);
    }

    /** Logs in through the app's own login call, as Login does after the company code. */
    static void login(String code, String user, String password) {
        prefs().edit().putString("qydm", code).putString("qydz", "http://ehr." + code.toLowerCase() + ".example/")
                .commit();
        String result = Logon.UserLogon(app(), user, password);
        if (!result.startsWith("0:")) {
            throw new AssertionError(result);
        }
    }

    /** The main screen of zhangsan of ACME. */
    static A0 main() {
        login("ACME", "zhangsan", "zs123456");
        return Robolectric.buildActivity(A0.class).setup().get();
    }

    /** The message of the dialog shown last. */
    static String message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Starts the activity that the given one started last. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + ", started " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true).get();
    }
}
