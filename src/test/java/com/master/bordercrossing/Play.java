package com.master.bordercrossing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The start, as the README runs it: MainActivity launched the way Android launches it, in
 * landscape with window focus, its frames run for -Dseconds (5), with taps from -Dtaps="x,y;x,y".
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-hdpi")
public class Play {
    @Test
    public void play() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.windowFocusChanged(true);
        View view = ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        view = ((ViewGroup) view).getChildAt(0);
        run(Integer.getInteger("seconds", 5) * 1000);
        Game game = controller.get().game;
        System.out.println("state: " + game.gameState);
        for (String tap : System.getProperty("taps", "").split(";")) {
            if (tap.isEmpty()) continue;
            String[] xy = tap.split(",");
            long t = SystemClock.uptimeMillis();
            float x = Float.parseFloat(xy[0]), y = Float.parseFloat(xy[1]);
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            run(100);
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
            run(500);
            System.out.println("tap " + tap + " -> state: " + game.gameState);
        }
        controller.pause().stop().destroy();
    }

    static void run(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
