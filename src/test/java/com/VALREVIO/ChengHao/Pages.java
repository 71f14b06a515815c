package com.VALREVIO.ChengHao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayDeque;
import java.util.Deque;

import diffuser.Diffuser;

/** The pages a test walks through, top first: each opens over the last one, which is paused and stopped as on a device. */
final class Pages {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

    // Opens the page that `from` started, for tests that hold their pages themselves.
    static <T extends Activity> ActivityController<T> next(ActivityController<?> from, Class<T> type) {
        assertTrue(Diffuser.await(() -> shadowOf(from.get()).peekNextStartedActivity() != null, 5000));
        Intent intent = shadowOf(from.get()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        from.pause();
        ActivityController<T> to = Robolectric.buildActivity(type, intent).setup();
        from.stop();
        return to;
    }

    Activity top() {
        return stack.peek().get();
    }

    // Opens a page over the top one; pages the app finished are closed.
    <T extends Activity> T open(Class<T> c, Intent intent) {
        if (!stack.isEmpty()) stack.peek().pause().stop();
        for (ActivityController<? extends Activity> p : stack.toArray(new ActivityController<?>[0])) {
            if (p.get().isFinishing()) stack.remove(p.destroy());
        }
        ActivityController<T> controller = Robolectric.buildActivity(c, intent).setup();
        stack.push(controller);
        return controller.get();
    }

    // Opens the page the app started last.
    <T extends Activity> T follow(Class<T> c) {
        assertTrue(Diffuser.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5000));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(c.getName(), next.getComponent().getClassName());
        return open(c, next);
    }

    // Closes the pages the app finished; the one below comes back.
    void settle() {
        assertTrue(Diffuser.await(() -> top().isFinishing(), 5000));
        stack.pop().pause().stop().destroy();
        while (top().isFinishing()) stack.pop().destroy();
        stack.peek().restart().resume();
        Diffuser.await(() -> false, 100);
    }

    void closeAll() {
        while (!stack.isEmpty()) stack.pop().destroy();
    }
}
