/*
 * Robolectric tests that all six ToastUtils show methods work when called off the main thread, and
 * that DialogUtil's progress dialog can be shown again after cancel. Each toast call runs on a
 * worker that must end within two seconds without throwing. The main looper is then run so queued
 * work completes before the latest toast's text is compared.
 */
package com.brileza.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

/** What the app shows: toasts asked for from any thread, and the update's progress dialog. */
@RunWith(RobolectricTestRunner.class)
public class ToastAndDialogTest {

    @Test
    public void toastFromAWorkerThreadIsShownAndTheThreadGoesOn() throws Exception {
        List<Consumer<String>> shows = Arrays.asList(ToastUtils::showShortToast, ToastUtils::showShortToastCenter,
                ToastUtils::showShortToastTop, ToastUtils::showLongToast, ToastUtils::showLongToastCenter, ToastUtils::showLongToastTop);
        for (int i = 0; i < shows.size(); i++) {
            String text = "分享失败" + i;
            // A one-slot array lets the handler lambda record an exception thrown on the worker.
            Throwable[] failure = new Throwable[1];
            Consumer<String> show = shows.get(i);
            Thread worker = new Thread(() -> show.accept(text));
            // Daemon, so a call that blocks forever cannot keep the test JVM running after the
            // join times out.
            worker.setDaemon(true);
            worker.setUncaughtExceptionHandler((t, e) -> failure[0] = e);
            worker.start();
            worker.join(2000);
            // A worker still alive after the two-second join means the show call blocked it.
            assertFalse(text, worker.isAlive());
            assertNull(text, failure[0]);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(text, ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void progressDialogShowsAgainAfterCancel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DialogUtil.showDialog(activity);
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        // cancel takes no argument, so it acts on the dialog DialogUtil itself holds; showing
        // again afterwards must still give a visible dialog.
        DialogUtil.cancel();
        assertFalse(first.isShowing());
        DialogUtil.showDialog(activity);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        DialogUtil.cancel();
    }
}
