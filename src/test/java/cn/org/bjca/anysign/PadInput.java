package cn.org.bjca.anysign;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;

/**
 * What a person does on the signing pads: open the screen started, find a view, write, tap.
 */
public final class PadInput {
    private PadInput() {
    }

    /** The screen the last one started, built and shown. */
    public static Activity nextScreen(Activity from) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The first view of the type under root whose text (or description) is the given one; any text when null. */
    public static <T extends View> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && (text == null || text.equals(String.valueOf(root instanceof TextView ? ((TextView) root).getText() : root.getContentDescription())))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** One stroke across the view. */
    public static void stroke(View pad) {
        touch(pad, MotionEvent.ACTION_DOWN, 20, 20);
        for (int i = 1; i <= 5; i++) {
            touch(pad, MotionEvent.ACTION_MOVE, 20 + i * 12, 20 + i * 8);
        }
        touch(pad, MotionEvent.ACTION_UP, 80, 60);
    }

    public static void tap(View button) {
        touch(button, MotionEvent.ACTION_DOWN, 1, 1);
        touch(button, MotionEvent.ACTION_UP, 1, 1);
    }
}
