package com.master.bordercrossing;

import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.lang.invoke.VarHandle;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import processing.core.PImage;
import processing.core.PVector;

/**
 * Starts MainActivity as Android does and plays the game by touches on the sketch's view; reads
 * back what the game stored in its SQLite database.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-hdpi")
public abstract class GameTest {
    ActivityController<MainActivity> controller;
    Game game;
    View view;

    void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.windowFocusChanged(true);
        game = controller.get().game;
        view = ((ViewGroup) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        run(200);
    }

    /** Starts, then taps through the tutorial to the main menu. */
    void startAtMenu() {
        start();
        while (game.gameState == Game.GameState.RunningTutorial) tap(600, 360);
    }

    void restart() {
        controller.pause().stop().destroy();
        start();
    }

    @After
    public void close() {
        if (controller != null) controller.pause().stop().destroy();
    }

    /**
     * Runs the game an update at a time until the condition holds, for at most the given game
     * seconds. Traffic spawns on a thread of the game's own; it is given the (real) time to finish
     * before each update, as on a device, where it finishes well within a frame.
     */
    boolean until(BooleanSupplier condition, int seconds) {
        for (int i = 0; i < seconds * 62 && !condition.getAsBoolean(); i++) {
            long deadline = System.nanoTime() + 1_000_000_000L;
            while (game.vehicleManager.spawningTraffic && System.nanoTime() < deadline) VarHandle.acquireFence();
            run(16);
        }
        return condition.getAsBoolean();
    }

    static void run(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        run(50);
    }

    void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    void drag(float x, float y, float toX, float toY) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 5; i++) touch(MotionEvent.ACTION_MOVE, x + (toX - x) * i / 5, y + (toY - y) * i / 5);
        touch(MotionEvent.ACTION_UP, toX, toY);
    }

    /** Taps the named button of the page on screen, or of the game's own buttons. */
    void tap(String name) {
        Game.Button b = button(name);
        if (b == null) throw new AssertionError("no button " + name + " in " + game.gameState);
        tap(b.position.x + b.size.x / 2, b.position.y + b.size.y / 2);
    }

    Game.Button button(String name) {
        for (Game.GUIPage page : game.gui.pages) {
            if (page.forGameState != game.gameState || page.buttons == null) continue;
            for (Game.Button b : page.buttons) if (b.name.equals(name)) return b;
        }
        for (Game.Button b : game.gui.gameButtons) if (b.state == game.gameState && b.name.equals(name)) return b;
        return null;
    }

    Game.GUIPage page() {
        for (Game.GUIPage p : game.gui.pages) if (p.forGameState == game.gameState) return p;
        throw new AssertionError("no page for " + game.gameState);
    }

    /** Taps the icon button, toggle or game button of the screen on show that fires this event. */
    void tapEvent(String event) {
        List<Object[]> found = new ArrayList<>();
        for (Game.GUIPage p : game.gui.pages) {
            if (p.forGameState != game.gameState) continue;
            if (p.iconButtons != null) for (Game.IconButton b : p.iconButtons) if (b.event.equals(event)) found.add(new Object[] {b.position, b.size});
            if (p.toggleButtons != null) for (Game.ToggleButton b : p.toggleButtons) if (b.event.equals(event)) found.add(new Object[] {b.position, b.size});
        }
        for (Game.Button b : game.gui.gameButtons) if (b.state == game.gameState && b.event.equals(event)) found.add(new Object[] {b.position, b.size});
        for (Game.ToggleButton b : game.gui.gameToggleButtons) if (b.state == game.gameState && b.event.equals(event)) found.add(new Object[] {b.position, b.size});
        if (found.isEmpty()) throw new AssertionError("no " + event + " in " + game.gameState);
        PVector pos = (PVector) found.get(0)[0], size = (PVector) found.get(0)[1];
        tap(pos.x + size.x / 2, pos.y + size.y / 2);
    }

    /** Drags a document by its middle, as drawn at pos with the given image. */
    void drag(PVector pos, PImage drawn, float toX, float toY) {
        drag(pos.x + drawn.width / 2f, pos.y + drawn.height / 2f, toX, toY);
    }

    /** Arranges a precondition in the game's own database. */
    void write(String... statements) {
        try (SQLiteDatabase db = controller.get().openOrCreateDatabase(controller.get().getPackageName(), 0, null)) {
            for (String s : statements) db.execSQL(s);
        }
    }

    /** The first column of the first row that the query gives, from the game's database. */
    long sql(String query) {
        try (SQLiteDatabase db = controller.get().openOrCreateDatabase(controller.get().getPackageName(), 0, null);
             Cursor c = db.rawQuery(query, null)) {
            return c.moveToFirst() ? c.getLong(0) : -1;
        }
    }
}
