/*
 * Plays whole decisions by touch and checks what the game scores and stores. The traveller helper
 * waits for a ready traveller clear of the 8:00 newspaper. faults lists the messages the documents
 * should produce, and decide hands everything back with the passport stamped, then collects the
 * new verdict notifications. The tests compare those against the stats and player_stats rows, read
 * before and after each call.
 */
package com.master.bordercrossing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

/** Stamping and the decision, then the scoring, difficulty and level-up rules under them. */
public class DecisionTest extends GameTest {

    @Test
    public void stampingThePassportInTheStampZoneCountsStampsAndChangesOfMind() {
        startAtMenu();
        tap("Start");
        Game.Person p = traveller();
        // Only the passport stays on the desk, as it does in decide.
        handBackAllButPassport(p);
        Game.Stamper s = game.toolShelfManager.stamper;
        Game.Passport pass = p.passport;
        // The tap lands halfway between the stamper's left edge and the screen's right edge, which
        // extends the bar. The 1500 ms run lets it settle at extendedPositionX.
        tap(s.position.x + (game.width - s.position.x) / 2, s.position.y + s.size.y / 2);
        run(1500);
        assertTrue(s.extended);
        assertEquals(s.extendedPositionX, s.position.x, 0);
        // On the desk but left of the stamp zone: nothing is stamped.
        drag(pass.passportPOS, pass.backgroundItem, 560, 620);
        assertFalse(pass.itemMode || pass.canBeStamped);
        press(false);
        assertFalse(pass.isStamped);
        assertEquals(0, stat("stamps_given"));
        assertTrue(texts(null).contains("Nothing to stamp"));
        // In the zone: approved, then denied (a change of mind), then denied again (no change).
        drag(pass.passportPOS, pass.backgroundFull, 800, 620);
        assertTrue(pass.canBeStamped);
        press(true);
        assertTrue(pass.isStamped && pass.isApproved);
        assertEquals(1, stat("stamps_given"));
        assertEquals(0, stat("changed_mind"));
        // Changing the verdict from approved to denied counts as a change of mind, while a
        // repeated denial does not. Every press adds a stamp and a stamp location, so the total is
        // three.
        press(false);
        assertFalse(pass.isApproved);
        assertEquals(2, stat("stamps_given"));
        assertEquals(1, stat("changed_mind"));
        press(false);
        assertEquals(3, stat("stamps_given"));
        assertEquals(1, stat("changed_mind"));
        assertEquals(3, pass.stampLocations.size());
    }

    @Test
    public void lettingATravellerInIsScored() {
        startAtMenu();
        tap("Start");
        Game.Person p = traveller();
        // The call is correct only if the documents carry no fault.
        List<String> faults = faults(p);
        List<String> said = decide(p, true);
        boolean correct = faults.isEmpty();
        // Scoring starts from a fresh database, so after one let-in the running totals and the
        // stats row match exactly. The weight crossed equals this one vehicle's weight.
        for (String table : new String[] {"totals", "stats"}) {
            assertEquals(1, sql("SELECT total_let_in FROM " + table));
            assertEquals(p.insideVehicle.weight, sql("SELECT weight_crossed_border FROM " + table));
            assertEquals(1, sql("SELECT " + (p.insideVehicle.isTruck ? "trucks" : "cars") + "_let_in FROM " + table));
            assertEquals(correct ? 1 : 0, sql("SELECT correct_answers FROM " + table));
            assertEquals(correct ? 0 : 1, sql("SELECT wrong_answers FROM " + table));
        }
        assertEquals(correct, player("experience") > 0);
        assertEquals(correct, player("coins") > 0);
        assertTrue(correct ? player("reputation") >= 0 : player("reputation") <= 0);
        assertEquals(correct ? List.of("The decision was correct") : faults, said);
        // A ticket is printed only for a wrong call.
        assertEquals(!correct, game.toolShelfManager.ticketPrinter.ticketBeingPrinted);
        // The gate is polled for up to 5 s (50 × 100 ms).
        for (int i = 0; i < 50 && !game.gateManager.trafficGate.isOpen(); i++) run(100);
        assertTrue(game.gateManager.trafficGate.isOpen());
    }

    /**
     * Every combination of let in / denied and clean / faulty documents, scored against the faults
     * the documents carry; from 199 of 200 experience the first correct call levels up.
     */
    @Test
    public void decisionsAreScoredAgainstTheFaultsTheDocumentsCarry() {
        startAtMenu();
        write("UPDATE player_stats SET reputation = 60, experience = 199");
        restart();
        tap("Start");
        // The first index is 1 for let in, and the second is 1 for faulty documents.
        boolean[][] seen = new boolean[2][2];
        for (int n = 0; n < 25 && !(seen[0][0] && seen[0][1] && seen[1][0] && seen[1][1]); n++) {
            Game.Person p = traveller();
            List<String> faults = faults(p);
            int faulty = faults.isEmpty() ? 0 : 1;
            // Each kind of traveller (clean or faulty) is let in the first time it appears and
            // denied the next, so both verdicts for both kinds are met within 25 travellers.
            boolean letIn = !seen[1][faulty];
            seen[letIn ? 1 : 0][faulty] = true;
            boolean correct = letIn == faults.isEmpty();
            float rep = game.databaseManager.localReputation;
            // Experience resets at each level, so levels already passed are added back: 200 × (1 +
            // … + (L−1)) = 100·L·(L−1). For example, level 2 with 10 xp gives 10 + 200 = 210.
            long xp = player("experience") + 100 * player("level") * (player("level") - 1);
            long coins = player("coins"), right = stat("correct_answers"), wrong = stat("wrong_answers");
            long bad = stat("bad_people_let_in"), good = stat("good_people_denied");
            long in = stat("total_let_in"), out = stat("total_denied");

            List<String> said = decide(p, letIn);

            String msg = "let in " + letIn + ", faults " + faults;
            // A let-in lists every fault. A correct call then adds the correct message, and a
            // clean traveller wrongly denied gets "no reason to deny". A faulty traveller let in
            // gets only the faults.
            List<String> expected = letIn ? new ArrayList<>(faults) : new ArrayList<>();
            if (correct) expected.add("The decision was correct");
            else if (!letIn) expected.add("There was no reason to deny them");
            assertEquals(msg, expected, said);
            assertEquals(msg, in + (letIn ? 1 : 0), stat("total_let_in"));
            assertEquals(msg, out + (letIn ? 0 : 1), stat("total_denied"));
            assertEquals(msg, right + (correct ? 1 : 0), stat("correct_answers"));
            assertEquals(msg, wrong + (correct ? 0 : 1), stat("wrong_answers"));
            assertEquals(msg, bad + (letIn && !correct ? 1 : 0), stat("bad_people_let_in"));
            assertEquals(msg, good + (!letIn && !correct ? 1 : 0), stat("good_people_denied"));
            assertEquals(msg, !correct, game.toolShelfManager.ticketPrinter.ticketBeingPrinted);
            long gainedXp = player("experience") + 100 * player("level") * (player("level") - 1) - xp;
            long gainedCoins = player("coins") - coins;
            // The float reputation is truncated to compare with the whole number stored.
            long repChange = player("reputation") - (long) rep;
            assertEquals(200 * player("level"), player("level_up_experience"));
            if (correct) {
                // The limits grow linearly with reputation. At 60, xp lies in [20, 82), since
                // map(60, 0, 40) = 32. Coins may reach 20.2 for a let-in and 40.2 for a denial.
                assertTrue(msg + " xp " + gainedXp, gainedXp >= 20 && gainedXp < 50 + map(rep, 0, 40));
                assertTrue(msg + " coins " + gainedCoins, gainedCoins >= 1 && gainedCoins <= map(rep, 1, letIn ? 25 : 50));
                // At reputation 60 the gain is below map(60, 10, 1) = 2.8, and on a wrong call the
                // loss is below map(60, 5, 25) = 21.
                assertTrue(msg + " rep " + repChange, repChange >= 0 && repChange < map(rep, 10, 1));
                assertTrue(player("level") >= 2);
            } else {
                assertEquals(msg, 0, gainedXp);
                assertEquals(msg, 0, gainedCoins);
                assertTrue(msg + " rep " + repChange, repChange <= 0 && repChange > -map(rep, 5, 25));
            }
        }
        assertTrue(seen[0][0] && seen[0][1] && seen[1][0] && seen[1][1]);
        // Each kind is let in before it is denied, so the last call was a denial after two let-ins:
        // the gate they opened is closing or closed.
        Game.Gate gate = game.gateManager.trafficGate;
        assertTrue(gate.closingGate || gate.currentImageIndex == 0);
    }

    /** Reputation -100..100 maps (floored) onto difficulty 1..6, which sets the documents carried. */
    @Test
    public void reputationSetsTheDocumentsTravellersCarry() {
        startAtMenu();
        // Pairs of reputation and expected difficulty. Taking difficulty as 1 + 5·(r+100)/200
        // floored, 0 gives 3.5 → 3, −61 gives 1.975 → 1, 40 gives 4.5 → 4, and 100 gives 6.
        int[][] cases = {{0, 3}, {-61, 1}, {40, 4}, {100, 6}};
        for (int[] c : cases) {
            // Reputation 0 uses the database as startAtMenu left it. The other cases write the
            // value and restart, which lands on the menu because the tutorial is already marked
            // viewed.
            if (c[0] != 0) {
                write("UPDATE player_stats SET reputation = " + c[0]);
                restart();
            }
            tap("Start");
            boolean trailerSeen = false;
            for (int n = 0; n < 40 && !trailerSeen; n++) {
                Game.Person p = traveller();
                // Every vehicle in the traffic queue is checked, not just the one at the window.
                for (int i = 0; i < game.vehicleManager.traffic.size(); i++) {
                    Game.Person q = game.vehicleManager.traffic.get(i).person;
                    String msg = "reputation " + c[0] + ", trailer " + q.insideVehicle.hasTrailer;
                    // A driver's license from difficulty 2, a vehicle permit from 4, and a trailer
                    // permit only at 6 and only with a trailer.
                    assertEquals(msg, c[1] >= 2, q.driversLicense != null);
                    assertEquals(msg, c[1] >= 4, q.vehiclePermit != null);
                    assertEquals(msg, c[1] >= 6 && q.insideVehicle.hasTrailer, q.trailerPermit != null);
                    trailerSeen |= q.insideVehicle.hasTrailer;
                }
                // Below difficulty 6 one traveller is enough. At 6, up to 40 travellers are
                // decided correctly until a trailer shows up.
                if (c[1] < 6) break;
                // Correct calls keep reputation at 100; the trailer permit rules score them so.
                assertEquals(List.of("The decision was correct"), decide(p, faults(p).isEmpty()));
            }
            if (c[1] == 6) assertTrue(trailerSeen);
        }
    }

    // --- helpers -------------------------------------------------------------------------------

    /**
     * Waits for the next traveller at the window with every document out, at a time clear of the
     * 8:00 newspaper for the next 100 game minutes (10 s, more than a decision takes): the newspaper
     * freezes the shift, so a decision under way would neither move the passport nor be scored.
     * When travellers arrive depends on the game's own spawning thread, so this goes by the clock.
     */
    private Game.Person traveller() {
        // Up to 600 rounds of 100 ms, about 60 game seconds.
        for (int i = 0; i < 600; i++) {
            Game.Person p = game.personManager.personAtWindow;
            // 8·60 − 100 is 380 game minutes (6:20). Once the newspaper has been shown, the clock
            // no longer matters.
            boolean clockClear = game.dateManager.minutes < 8 * 60 - 100 || game.timelineManager.shownNewspaper;
            if (p != null && !p.driveAway && p.passportOut && (!p.hasDriversLicense || p.driversLicenseOut)
                    && (!p.hasVehiclePermit || p.vehiclePermitOut) && (!p.hasTrailerPermit || p.trailerPermitOut)
                    && (p.randomItem == null || p.randomItemOut) && !game.toolShelfManager.ticketPrinter.ticketBeingPrinted
                    && clockClear && !game.timelineManager.showingNewspaper) {
                return p;
            }
            if (game.timelineManager.showingNewspaper) { // 8:00: hold the newspaper until it slides away
                // The touch is held down through the newspaper's slide and released once it has
                // gone, waiting up to 10 s.
                touch(MotionEvent.ACTION_DOWN, 600, 120);
                for (int j = 0; j < 100 && game.timelineManager.showingNewspaper; j++) run(100);
                touch(MotionEvent.ACTION_UP, 600, 120);
            }
            run(100);
        }
        throw new AssertionError("no traveller at the window");
    }

    /** The fault messages checkForIssues owes this traveller, from what the documents carry. */
    private static List<String> faults(Game.Person p) {
        // The order of the list matters, because the result is compared with assertEquals against
        // the notifications.
        List<String> f = new ArrayList<>();
        String type = p.insideVehicle.type;
        add(f, p.age < 18, "The person was under 18");
        add(f, p.passport.expired, "The passport was expired");
        add(f, p.passport.nameIsIncorrect, "The passport name was incorrect");
        add(f, p.passport.fakeImage, "The passport image was fake");
        Game.DriversLicense d = p.driversLicense;
        if (d != null) {
            add(f, d.expired, "The drivers license was expired");
            add(f, d.fakeImage, "The drivers license image was fake");
            add(f, d.nameIsIncorrect, "The drivers license name was incorrect");
            // A truck needs a commercial license.
            add(f, type.equals("Truck") && !d.commercial, "The drivers license should be commercial");
        }
        Game.VehiclePermit v = p.vehiclePermit;
        if (v != null) {
            add(f, v.expired, "The vehicle permit was expired");
            add(f, v.nameIsIncorrect, "The vehicle permit name was incorrect");
            add(f, !v.vehicleType.equals(type), "The vehicle permit was not for the correct vehicle");
            // Both permit ID checks read d.licenseID, which needs a license whenever a permit is
            // carried. Permits start at difficulty 4, which already includes the license from 2.
            add(f, !v.vehiclePermitID.equals(d.licenseID), "The vehicle permit was not for the correct license ID");
            add(f, p.insideVehicle.weight > v.allowedWeight, "The vehicle was over the max allowed weight");
        }
        Game.TrailerPermit t = p.trailerPermit;
        if (t != null) {
            add(f, t.expired, "The trailer permit was expired");
            add(f, t.incorrectImage, "The trailer permit image was incorrect");
            add(f, t.nameIsIncorrect, "The trailer permit name was incorrect");
            add(f, !t.vehicleType.equals(type), "The trailer permit was not for the correct vehicle");
            add(f, !t.trailerPermitID.equals(d.licenseID), "The trailer permit was not for the correct license ID");
        }
        return f;
    }

    private static void add(List<String> f, boolean fault, String text) {
        if (fault) f.add(text);
    }

    /** Hands every document back, with the passport stamped; returns the verdict notifications. */
    private List<String> decide(Game.Person p, boolean letIn) {
        handBackAllButPassport(p);
        // Point (800, 620) is inside the stamp zone, as the first test shows.
        drag(p.passport.passportPOS, p.passport.backgroundItem, 800, 620);
        press(letIn);
        assertTrue(p.passport.isStamped);
        // The notifications are captured before the hand-back, so only the verdicts that the
        // hand-back produces are returned.
        Set<Object> before = new HashSet<>(game.notificationManager.notifications);
        // Handing the stamped passport back at (200, 360) ends the decision. The traveller is
        // given up to 2 s (40 × 50 ms) to drive away.
        drag(p.passport.passportPOS, p.passport.backgroundFull, 200, 360);
        for (int i = 0; i < 40 && !p.driveAway; i++) run(50);
        assertTrue(p.driveAway);
        return texts(before);
    }

    private void handBackAllButPassport(Game.Person p) {
        // Point (200, 360) is the spot where documents are handed back to the traveller.
        if (p.driversLicense != null) drag(p.driversLicense.licensePOS, p.driversLicense.backgroundItem, 200, 360);
        if (p.vehiclePermit != null) drag(p.vehiclePermit.vehiclePermitPOS, p.vehiclePermit.backgroundItem, 200, 360);
        if (p.trailerPermit != null) drag(p.trailerPermit.trailerPermitPOS, p.trailerPermit.backgroundItem, 200, 360);
        if (p.randomItem != null) drag(p.randomItem.randomItemPOS, p.randomItem.backgroundItem, 200, 360);
        assertTrue(p.passportOut && (p.driversLicense == null || p.receivedDriversLicense)
                && (p.vehiclePermit == null || p.receivedVehiclePermit) && (p.trailerPermit == null || p.receivedTrailerPermit));
    }


    /** Presses the green (approve) or red (deny) stamper, extending the bar first if needed. */
    private void press(boolean approve) {
        Game.Stamper s = game.toolShelfManager.stamper;
        // The tap is made only when the bar is neither out nor already moving out.
        if (!s.extended && !s.moveOut) tap(s.position.x + (game.width - s.position.x) / 2, s.position.y + s.size.y / 2);
        for (int i = 0; i < 40 && !s.extended; i++) run(50);
        // Green is tapped at 1/6 of the bar's width and red at 3/6. On a bar 300 wide that is x +
        // 50 and x + 150.
        tap(s.position.x + s.size.x * (approve ? 1 : 3) / 6, s.position.y + s.size.y / 2);
        run(600);
    }

    /** Texts of the notifications on screen: all, or the verdicts (positive/negative) not in before. */
    private List<String> texts(Set<Object> before) {
        List<String> texts = new ArrayList<>();
        for (Game.Notification n : game.notificationManager.notifications) {
            // With no snapshot, every text is returned, including normal notifications.
            if (before == null) texts.add(n.text);
            else if (!before.contains(n) && n.type != Game.NotificationType.Normal) texts.add(n.text);
        }
        return texts;
    }

    private static float map(float reputation, float atMin, float atMax) {
        // Linear mapping: reputation −100 gives atMin, 100 gives atMax, and 0 the midpoint. For
        // example, map(60, 0, 40) = 40 · 160/200 = 32.
        return atMin + (atMax - atMin) * (reputation + 100) / 200f;
    }

    private long stat(String column) {
        return sql("SELECT " + column + " FROM stats");
    }

    private long player(String column) {
        return sql("SELECT " + column + " FROM player_stats");
    }
}
