/*
 * Tests the game's date and clock against the stored date table: today's date on a first start,
 * and a clock that runs and is saved during a shift. It also covers midnight rolling the day,
 * month and year, the am/pm label, and the 8:00 newspaper built from the totals table. setDate
 * writes the date row and restarts so the game loads it, and each test then runs in 100 ms steps
 * until the clock passes the moment under test. Months are stored zero-based, as Calendar keeps
 * them, and getDate shows them one-based. lines reads a headline asset so each headline can be
 * matched to its file.
 */
package com.master.bordercrossing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

/** The clock and the day, and the newspaper at 8:00, with the rules they rest on. */
public class TimeTest extends GameTest {
    /** A first start keeps today, month zero-based, through everything. */
    @Test
    public void firstStartKeepsTodayInTheShiftTheTicketAndAfterTheTutorial() {
        // The date row is read between two calendar readings, so a start that crosses midnight
        // still matches one of them.
        Calendar before = Calendar.getInstance();
        startAtMenu();
        Calendar after = Calendar.getInstance();
        int year = (int) sql("SELECT year FROM date"), month = (int) sql("SELECT month FROM date"), day = (int) sql("SELECT day FROM date");
        assertTrue("date row " + year + "-" + month + "-" + day, isDay(before, year, month, day) || isDay(after, year, month, day));
        // The stored month is zero-based, hence the + 1: June, stored as 5, prints as 6.
        String today = year + "-" + (month + 1) + "-" + day;

        tap("Start");
        assertEquals(Game.GameState.RunningGame, game.gameState);
        assertEquals(today, game.dateManager.getDate());
        assertTrue(isDay(game.dateManager.getCalendarDate(), year, month, day));
        assertTrue(until(() -> game.personManager.personAtWindow != null, 30));
        // The ticket's lines are joined and runs of whitespace collapsed, so a date split across
        // lines still matches.
        String ticket = String.join(" ", game.toolShelfManager.ticketPrinter.lines).replaceAll("\\s+", " ");
        assertTrue(ticket, ticket.contains("Date: " + today + "."));

        tap("");
        tap("Quit");
        tap("Settings");
        tap("Tutorial");
        assertEquals(Game.GameState.RunningTutorial, game.gameState);
        while (game.gameState == Game.GameState.RunningTutorial) tap(600, 360);
        tap("Start");
        // After the tutorial the same date comes back, and the clock equals the saved minutes.
        assertEquals(today, game.dateManager.getDate());
        assertEquals(sql("SELECT minutes FROM date"), game.dateManager.minutes);
    }

    /** The clock runs in a shift and is saved; midnight on 31 Jan moves the date to 1 Feb. */
    @Test
    public void clockRunsAndMidnightMovesTheSavedDateAcrossTheMonthEnd() {
        startAtMenu();
        // 23:45 on 31 January, month 0.
        setDate(2025, 0, 31, 23 * 60 + 45);
        tap("Start");
        int start = game.dateManager.minutes;
        // By the time Start returns, the clock has already passed 23:45, and the saved minutes
        // match it.
        assertTrue(start > 23 * 60 + 45);
        assertEquals(start, sql("SELECT minutes FROM date"));
        // Runs for up to 3 s until the clock drops below its start value, which happens only past
        // midnight.
        for (int i = 0; i < 30 && game.dateManager.minutes >= start; i++) run(100);
        assertEquals("2025-2-1", game.dateManager.getDate());
        assertEquals(1, sql("SELECT month FROM date"));
        assertEquals(1, sql("SELECT day FROM date"));
        assertEquals(game.dateManager.minutes, sql("SELECT minutes FROM date"));
        // After the wrap the minutes count from 0 again, so they are under an hour.
        assertTrue(game.dateManager.minutes < 60);

        restart();
        assertEquals("2025-2-1", game.dateManager.getDate());
    }

    /** Midnight within a month adds a day; on 31 Dec it moves to 1 Jan (month 0) of the next year. */
    @Test
    public void midnightAddsADayAndRollsTheYear() {
        startAtMenu();
        // Each row gives year, month and day before midnight, then the date expected after it. 28
        // Feb 2024, a leap year, goes to 29 Feb; 31 Dec 2025 goes to 1 Jan 2026.
        int[][] cases = {{2024, 1, 28, 2024, 1, 29}, {2025, 11, 31, 2026, 0, 1}};
        for (int[] c : cases) {
            // 24 * 60 - 5 is 23:55, five minutes before midnight.
            setDate(c[0], c[1], c[2], 24 * 60 - 5);
            tap("Start");
            // Stops once the minutes fall to 60 or below, which happens only after the wrap.
            for (int i = 0; i < 30 && game.dateManager.minutes > 60; i++) run(100);
            assertEquals(c[3] + "-" + (c[4] + 1) + "-" + c[5], game.dateManager.getDate());
            assertEquals(c[3], sql("SELECT year FROM date"));
            assertEquals(c[4], sql("SELECT month FROM date"));
            assertEquals(c[5], sql("SELECT day FROM date"));
        }
    }

    /** The HUD clock: half past noon reads pm, half past midnight am. */
    @Test
    public void clockShowsPmFromNoonAndAmFromMidnight() {
        startAtMenu();
        // 12:30 and 00:30 both read 12:3x on a twelve-hour clock, so the cases differ only in the
        // suffix.
        Object[][] cases = {{12 * 60 + 30, "pm"}, {30, "am"}};
        for (Object[] c : cases) {
            setDate(2025, 5, 10, (int) c[0]);
            tap("Start");
            String time = game.dateManager.getTime();
            assertTrue(time, time.startsWith("12:3") && time.endsWith((String) c[1]));
        }
    }

    /** 8:00 shows the newspaper from the day's totals; a held touch slides it away. */
    @Test
    public void newspaperAtEightFromTheDaysTotalsSlidesAwayAndResetsThem() {
        startAtMenu();
        // With the totals left as they are after startAtMenu, passing 8:00 shows no paper.
        setDate(2025, 5, 10, 8 * 60 - 10);
        tap("Start");
        for (int i = 0; i < 30 && game.dateManager.minutes < 8 * 60 + 10; i++) run(100);
        assertFalse(game.timelineManager.showingNewspaper);
        assertNull(game.timelineManager.viewingNewspaper);

        // Gives the day 3 let in and 2 denied, with one bad person let in and no good person
        // denied.
        write("UPDATE totals SET total_let_in = 3, total_denied = 2, cars_let_in = 2, trucks_let_in = 1, correct_answers = 4, wrong_answers = 1, bad_people_let_in = 1, good_people_denied = 0, weight_crossed_border = 9000");
        setDate(2025, 5, 11, 8 * 60 - 10);
        tap("Start");
        for (int i = 0; i < 30 && !game.timelineManager.showingNewspaper; i++) run(100);
        assertTrue(game.timelineManager.showingNewspaper);
        Game.Newspaper paper = game.timelineManager.viewingNewspaper;
        assertEquals(3, paper.peopleLetIn);
        assertEquals(2, paper.peopleDenied);
        // Checked is let in plus denied: 3 + 2 = 5.
        assertEquals(5, paper.totalChecked);
        assertEquals(1, paper.badPeopleLetIn);
        assertEquals(9000, paper.weightCrossedBorder);
        // 11 June: stored as month 5, shown as 6.
        assertEquals("2025-6-11", paper.date);
        // A worse count of 1 picks the almost perfect headline file.
        assertTrue(paper.headline, lines("newspaper/almost_perfect_titles.txt").contains(paper.headline));
        // Showing the paper has zeroed the totals row.
        assertEquals(0, sql("SELECT total_let_in + total_denied + bad_people_let_in + wrong_answers + weight_crossed_border FROM totals"));

        // The clock stands while the paper is up; a tap does not close it, a held touch does.
        float x = 10 * game.displayDensity + paper.size.x / 2, y = 10 * game.displayDensity + paper.size.y / 4;
        int minutes = game.dateManager.minutes;
        // A plain tap leaves the paper up, and the clock stays stopped.
        tap(x, y);
        run(1000);
        assertTrue(game.timelineManager.showingNewspaper);
        assertEquals(minutes, game.dateManager.minutes);
        touch(MotionEvent.ACTION_DOWN, x, y);
        // The touch is held while time runs, for up to 4 s, until the paper is gone.
        for (int i = 0; i < 40 && game.timelineManager.showingNewspaper; i++) run(100);
        touch(MotionEvent.ACTION_UP, x, y);
        assertFalse(game.timelineManager.showingNewspaper);
        // With the paper gone, the clock runs again.
        run(1100);
        assertTrue(game.dateManager.minutes > minutes);
        assertEquals(0, sql("SELECT total_let_in + total_denied FROM totals"));
    }

    /** The headline file is chosen by the worse of the day's two mistake counts. */
    @Test
    public void headlineFileFollowsTheWorseMistakeCount() {
        startAtMenu();
        // Each case gives good people denied, bad people let in, then the expected file. The worse
        // counts here, 0, 1, 2, 4, 6 and 8, map in turn to perfect, almost perfect, good, okay,
        // bad and terrible.
        Object[][] cases = {{0, 0, "perfect"}, {1, 1, "almost_perfect"}, {0, 2, "good"}, {4, 3, "okay"},
                {1, 6, "bad"}, {8, 0, "terrible"}};
        for (Object[] c : cases) {
            write("UPDATE totals SET total_let_in = 9, good_people_denied = " + c[0] + ", bad_people_let_in = " + c[1]);
            // 7:55, so 8:00 arrives within the 2 s the loop allows.
            setDate(2025, 5, 10, 8 * 60 - 5);
            tap("Start");
            for (int i = 0; i < 20 && !game.timelineManager.showingNewspaper; i++) run(100);
            String headline = game.timelineManager.viewingNewspaper.headline;
            assertTrue(c[2] + ": " + headline, lines("newspaper/" + c[2] + "_titles.txt").contains(headline));
        }
    }

    /** Writes the date row and restarts, so the game loads it; then it is at the main menu. */
    private void setDate(int year, int month, int day, int minutes) {
        // The month is written as given, zero-based.
        write("UPDATE date SET year = " + year + ", month = " + month + ", day = " + day + ", minutes = " + minutes);
        restart();
        assertEquals(Game.GameState.MainMenu, game.gameState);
    }

    /**
     * Calendar.MONTH is zero-based, like the stored month.
     */
    private static boolean isDay(Calendar c, int year, int month, int day) {
        return c.get(Calendar.YEAR) == year && c.get(Calendar.MONTH) == month && c.get(Calendar.DAY_OF_MONTH) == day;
    }


    private List<String> lines(String asset) {
        // Reads the asset through the app's AssetManager, one list entry per line; an I/O failure
        // fails the test.
        try (BufferedReader r = new BufferedReader(new InputStreamReader(controller.get().getAssets().open(asset)))) {
            return r.lines().collect(Collectors.toList());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
