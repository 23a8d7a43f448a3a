/*
 * Runs two checks. First, a component named under the app's package resolves through an alias to a
 * class in another package, and that class finishes as soon as it starts. Second, the emoji
 * package check reports new packages on its first call, an error on a repeat call to the same
 * base, and an IOException when the base cannot be reached. check() blocks on a latch until one of
 * its callbacks fires.
 */
package com.talsabex.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixdetec.bqmmplugin.rc.sop.api.a.a.a.g.CheckPackageNew;
import com.ixdetec.bqmmplugin.rc.sop.api.a.q;
import com.ixdetec.bqmmplugin.rc.sop.api.models.a;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos.NewEmojiTip;
import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The WeChat entry under the app's package; the emoji package check. */
@RunWith(RobolectricTestRunner.class)
public class EntryAndEmojiTest {

    @Test
    @SuppressWarnings("unchecked")
    public void wechatEntryResolvesThroughTheAlias() throws Exception {
        Intent intent = new Intent().setClassName("com.talsabex.xmglportal", "com.talsabex.xmglportal.wxapi.WXEntryActivity");
        // The resolved info belongs to the alias; targetActivity names the class that actually
        // runs.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        Class<? extends Activity> target = (Class<? extends Activity>) Class.forName(info.activityInfo.targetActivity);
        assertEquals("com.talsabex.portal.wxapi.WXEntryActivity", target.getName());
        // Started with no extras, the target finishes during setup.
        assertTrue(Robolectric.buildActivity(target, intent).setup().get().isFinishing());
    }

    /** Asks {@code <base>/checkpackage/new} with the API base set to base; what the callback got. */
    private static Object check(String base) throws InterruptedException {
        // A one-element array lets the anonymous callback hand its value back to this method.
        Object[] got = new Object[1];
        CountDownLatch done = new CountDownLatch(1);
        // The API base goes in through a system property and is cleared in finally, so it cannot
        // leak into the next check.
        System.setProperty("bqmm.api.base", base);
        try {
            // Whichever of the two overrides runs stores its value and releases the latch.
            new CheckPackageNew().a(new q<NewEmojiTip>() {
                @Override
                public void a(a<NewEmojiTip> result) {
                    got[0] = result.c();
                    done.countDown();
                }

                @Override
                public void a(Throwable exception) {
                    got[0] = exception;
                    done.countDown();
                }
            });
            // Fails if neither callback ran within ten seconds.
            assertTrue(done.await(10, TimeUnit.SECONDS));
        } finally {
            System.clearProperty("bqmm.api.base");
        }
        return got[0];
    }

    @Test
    public void checksNewEmojiPackagesThenNothingNewThenNetworkError() throws Exception {
        TestSupport.startPortal();
        // a base of its own, so no other test's check counts as the previous one
        String base = "http://open.portal.example/bqmm/" + UUID.randomUUID();
        JsonObject tip = new Gson().toJsonTree((NewEmojiTip) check(base)).getAsJsonObject();
        assertEquals(3, tip.get("newEmojiCount").getAsInt());
        assertTrue(Long.parseLong(tip.get("newEmojiCountTimestamp").getAsString()) > 0);

        // A second check on the same base finds nothing new and comes back as an exception with
        // this message.
        assertEquals("response is empty or not right", ((Exception) check(base)).getMessage());
        // Port 1 has no listener, so the request fails at the connection with an IOException.
        assertTrue(check("http://open.portal.example:1/bqmm") instanceof IOException);
    }
}
