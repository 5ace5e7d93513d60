/*
 * Walks the menu screens by touch and checks the game state, the page contents and the rows in
 * SQLite. Database preconditions are written before a restart, since the game reads them when it
 * starts. Restarts also show that settings, the tutorial flag and the reset survive a relaunch.
 * Music objects are checked for null or looping to follow what focus changes, toggles and quitting
 * do to playback.
 */
package com.master.bordercrossing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Tutorial, menus, stats, settings, reset, pause and quit, played by touches. */
public class MenuTest extends GameTest {

    @Test
    public void tutorialTakesATapPerStepIsStoredAndReplaysFromSettings() {
        // The test uses start rather than startAtMenu so it can count every tutorial tap itself.
        start();
        int taps = 0;
        while (game.gameState == Game.GameState.RunningTutorial && taps < 100) {
            tap(600, 360);
            taps++;
        }
        assertEquals(40, taps);
        assertEquals(Game.GameState.MainMenu, game.gameState);
        assertEquals(1, sql("SELECT viewed_tutorial FROM player_stats"));

        // The stored viewed_tutorial flag makes the restart open on the main menu.
        restart();
        assertEquals(Game.GameState.MainMenu, game.gameState);
        tap("Settings");
        tap("Tutorial");
        assertEquals(Game.GameState.RunningTutorial, game.gameState);
        assertEquals(Game.TutorialStep.Welcome, game.tutorialManager.tutorial.currentStep);
    }

    @Test
    public void menuButtonsLeadToTheirPagesBackReturnsAndCardRowsScroll() {
        startAtMenu();
        // Pairs of button name and GameState constant name, resolved with valueOf.
        String[][] pages = {{"Stats", "Stats"}, {"Settings", "Settings"}, {"Store", "Store"},
                {"Theme Shop", "ThemeShopWorkspace"}, {"Achievements", "ViewAchievements"},
                {"Collectables", "ViewCollectedItems"}};
        for (String[] p : pages) {
            tap(p[0]);
            assertEquals(p[0], Game.GameState.valueOf(p[1]), game.gameState);
            if (p[0].equals("Store")) {
                Game.GUIPage page = page();
                Game.ScrollableSpace row = page.scrollableSpaces.get(0);
                float y = row.position.y + row.size.y / 3;
                // Held still, the row stays under the finger: it flings only after release.
                touch(MotionEvent.ACTION_DOWN, row.size.x * 0.8f, y);
                for (int i = 1; i <= 3; i++) touch(MotionEvent.ACTION_MOVE, row.size.x * (0.8f - 0.02f * i), y);
                // This is the scroll amount after three small leftward moves of 2% of the row
                // width.
                float held = page.scrollAmountX.get(0);
                run(500);
                assertEquals(held, page.scrollAmountX.get(0), 0);
                touch(MotionEvent.ACTION_UP, row.size.x * 0.74f, y);
                drag(row.size.x * 0.8f, y, row.size.x * 0.3f, y);
                // A drag from 80% to 30% of the row width raises scrollAmountX, so moving left
                // scrolls forward.
                assertTrue(page.scrollAmountX.get(0) > held);
            }
            tapEvent("ToMainMenu");
            assertEquals(Game.GameState.MainMenu, game.gameState);
        }
    }

    @Test
    public void statsPageShowsTheStatsTable() {
        start();
        // tutorial is marked viewed so the restart opens on the menu.
        write("UPDATE player_stats SET viewed_tutorial=1",
                "UPDATE stats SET stamps_given=7, total_denied=3, total_let_in=5, correct_answers=6,"
                        + " weight_crossed_border=1234, changed_mind=2",
                "INSERT INTO random_items_collected (index_collected) VALUES (0)",
                "INSERT INTO random_items_collected (index_collected) VALUES (3)");
        restart();
        tap("Stats");
        assertEquals(Game.GameState.Stats, game.gameState);
        List<String> labels = new ArrayList<>();
        for (Game.GUILabel l : page().labels) labels.add(l.text);
        // Several lines are derived: stamped people are 3 denied + 5 approved = 8, accuracy is 6
        // of 8 = 75.0%, and items collected counts the 2 inserted rows.
        for (String s : new String[] {"Stamps Given: 7", "Total People Stamped: 8", "Correct Answers: 6",
                "Denied: 3", "Approved: 5", "Stamp Accuracy: 75.0%", "Weight past border: 1234",
                "Changed Mind: 2", "Items collected: 2"}) {
            assertTrue(s + " in " + labels, labels.contains(s));
        }
    }

    @Test
    public void settingsTogglesAreSavedAppliedAndLoadedBack() {
        startAtMenu();
        assertTrue(game.menu_music.looping);
        tap("Settings");
        tapEvent("playMusic");
        // Turning music off leaves menu_music null.
        assertNull(game.menu_music);
        tapEvent("showStampItemZone");
        tapEvent("autoExtendStamper");
        assertEquals(0, setting("playMusic"));
        assertEquals(0, setting("showStampItemZone"));
        assertEquals(0, setting("autoExtendStamper"));
        // The settings table holds three rows, one per toggle.
        assertEquals(3, sql("SELECT count(*) FROM settings"));

        restart();
        assertFalse(game.settingsManager.playMusic);
        assertFalse(game.settingsManager.showStampItemZone);
        assertFalse(game.settingsManager.autoExtendStamper);
        assertNull(game.menu_music);
        // With music off, losing and regaining window focus does not bring the music back.
        controller.windowFocusChanged(false);
        run(100);
        controller.windowFocusChanged(true);
        run(100);
        assertNull(game.menu_music);

        tap("Settings");
        // Every toggle on the page loads as off from the saved rows.
        for (Game.ToggleButton t : page().toggleButtons) assertFalse(t.name, t.toggled);
        tapEvent("playMusic");
        assertTrue(game.menu_music.looping);
        tapEvent("autoExtendStamper");
        assertEquals(1, setting("playMusic"));
        // showStampItemZone was not touched this time, so it stays 0.
        assertEquals(0, setting("showStampItemZone"));
        assertEquals(1, setting("autoExtendStamper"));
    }

    @Test
    public void resetAllAsksFirstThenDropsAndRecreatesEveryTable() {
        start();
        // Only the game's own tables are counted, leaving out SQLite's internal tables and
        // android_metadata.
        long tables = sql("SELECT count(*) FROM sqlite_master WHERE type='table' AND name NOT LIKE 'sqlite%'"
                + " AND name != 'android_metadata'");
        // Every table is set away from its start values so the reset can be seen on each.
        write("UPDATE player_stats SET viewed_tutorial=1, coins=500, level=4",
                "UPDATE stats SET stamps_given=9, total_let_in=25",
                "UPDATE theme_gate SET _1=1, selected=1",
                "UPDATE settings SET state=0 WHERE name='playMusic'",
                "INSERT INTO random_items_collected (index_collected) VALUES (2)");
        restart();
        assertNull(game.menu_music);
        assertEquals(1, game.achievementManager.achievementsToCollectCount);
        tap("Settings");
        // Reset All first asks for confirmation. After Cancel the coins are unchanged. The second
        // pair of taps opens the prompt and then confirms it.
        tap("Reset All");
        assertEquals(Game.GameState.AreYouSure, game.gameState);
        tap("Cancel");
        assertEquals(Game.GameState.Settings, game.gameState);
        assertEquals(500, sql("SELECT coins FROM player_stats"));

        tap("Reset All");
        tap("Reset All");
        assertEquals(Game.GameState.MainMenu, game.gameState);
        // The number of tables is unchanged, so every dropped table was recreated.
        assertEquals(tables, sql("SELECT count(*) FROM sqlite_master WHERE type='table' AND name NOT LIKE 'sqlite%'"
                + " AND name != 'android_metadata'"));
        assertEquals(1, sql("SELECT count(*) FROM player_stats"));
        assertEquals(0, sql("SELECT coins FROM player_stats"));
        assertEquals(1, sql("SELECT level FROM player_stats"));
        assertEquals(0, sql("SELECT viewed_tutorial FROM player_stats"));
        assertEquals(0, sql("SELECT stamps_given FROM stats"));
        assertEquals(0, sql("SELECT selected + _1 FROM theme_gate"));
        assertEquals(0, sql("SELECT count(*) FROM random_items_collected"));
        // The playMusic setting returns to on, and the menu music is playing again.
        assertEquals(1, setting("playMusic"));
        assertEquals(0, game.databaseManager.localCoins);
        assertEquals(0, game.achievementManager.achievementsToCollectCount);
        assertTrue(game.menu_music.looping);
    }

    @Test
    public void pauseSettingsResumeBackToMenuFocusAndQuit() {
        startAtMenu();
        tap("Start");
        assertEquals(Game.GameState.RunningGame, game.gameState);
        assertTrue(game.game_music.looping);
        assertNull(game.menu_music);
        // Losing focus during play releases the game music, and regaining focus restarts it.
        controller.windowFocusChanged(false);
        run(100);
        assertNull(game.game_music);
        controller.windowFocusChanged(true);
        run(100);
        assertTrue(game.game_music.looping);

        tapEvent("PauseGame");
        assertEquals(Game.GameState.GamePaused, game.gameState);
        tap("Settings");
        // Settings opened from the pause screen has its own state, and Back returns to the pause
        // screen.
        assertEquals(Game.GameState.GamePausedSettings, game.gameState);
        tapEvent("playMusic");
        assertNull(game.game_music);
        assertEquals(0, setting("playMusic"));
        tapEvent("playMusic");
        assertTrue(game.game_music.looping);
        tap("Back");
        assertEquals(Game.GameState.GamePaused, game.gameState);
        tap("Resume");
        assertEquals(Game.GameState.RunningGame, game.gameState);
        tapEvent("PauseGame");
        // Quit from pause goes to the menu and swaps game music for menu music.
        tap("Quit");
        assertEquals(Game.GameState.MainMenu, game.gameState);
        assertTrue(game.menu_music.looping);
        assertNull(game.game_music);

        controller.windowFocusChanged(false);
        run(100);
        assertNull(game.menu_music);
        controller.windowFocusChanged(true);
        run(100);
        assertTrue(game.menu_music.looping);
        // Quit on the main menu finishes the activity and stops the menu music.
        tap("Quit");
        assertTrue(controller.get().isFinishing());
        assertNull(game.menu_music);
    }

    private long setting(String name) {
        // The result is −1 if no row has this name, because sql returns −1 for an empty result.
        return sql("SELECT state FROM settings WHERE name='" + name + "'");
    }
}
