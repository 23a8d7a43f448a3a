package com.talsabex.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.talsabex.portal.fragment.FragmentTabs;
import com.talsabex.xmglportal.LoginActivity;
import com.talsabex.xmglportal.R;
import com.zhy.http.okhttp.request.RequestCall;
import java.util.function.BooleanSupplier;
import okhttp3.OkHttpClient;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import portalstub.PortalServer;

/** Shared steps of the tests: the portal stand-in, waiting for async answers, logging in. */
public final class TestSupport {

    private TestSupport() {
    }

    public static void startPortal() {
        PortalServer.ensureStarted();
    }

    /** Runs the main looper until the condition holds (answers arrive on OkHttp's threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.nanoTime() + 10_000_000_000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.nanoTime() > end) {
                fail("condition not reached in 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the app's HTTP calls have answered, then runs what they handed to the main looper. */
    public static void waitForAnswers() {
        OkHttpClient client = ReflectionHelpers.getStaticField(RequestCall.class, "CLIENT");
        waitFor(() -> client.dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the step while the portal can't be reached: its hosts go through a proxy that refuses. */
    public static void offline(Runnable step) {
        String[] keys = {"http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort"};
        for (int i = 0; i < keys.length; i++) {
            System.setProperty(keys[i], i % 2 == 0 ? "localhost" : "1");
        }
        // a pooled connection would not go through the proxy: the app's next requests connect anew
        ReflectionHelpers.<OkHttpClient>getStaticField(RequestCall.class, "CLIENT").connectionPool().evictAll();
        try {
            step.run();
        } finally {
            for (String key : keys) {
                System.clearProperty(key);
            }
        }
    }

    public static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The launcher activity, after region.list, with account and password typed and 登录 pressed. */
    public static LoginActivity typeLogin(String account, String password) {
        startPortal();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.ed_loginUser)).setText(account);
        ((EditText) login.findViewById(R.id.ed_loginpassword)).setText(password);
        login.findViewById(R.id.blogin).performClick();
        return login;
    }

    /** Logs in through LoginActivity and returns FragmentTabs started from the Intent it sends. */
    public static FragmentTabs login(String account, String password) {
        LoginActivity login = typeLogin(account, password);
        waitFor(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(FragmentTabs.class.getName(), next.getComponent().getClassName());
        return start(FragmentTabs.class, next).get();
    }

    public static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The activity that {@code from} started last, built and shown. */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type =
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return start(type, intent).get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Hands the result of the finished {@code child} back to {@code from}, which started it for a result. */
    public static void returnTo(Activity from, Activity child) {
        shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Position of the first row the list's adapter builds that shows text (in nested lists too), -1 if none. */
    public static int find(ListView list, String text) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (shows(list.getAdapter().getView(i, null, list), text)) {
                return i;
            }
        }
        return -1;
    }

    private static boolean shows(View view, String text) {
        if (view instanceof ListView) {
            return find((ListView) view, text) >= 0;
        }
        if (view instanceof TextView) {
            return text.equals(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
