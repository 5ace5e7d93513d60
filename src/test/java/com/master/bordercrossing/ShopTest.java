/*
 * Drives the menu pages for collectables, achievements, the theme shop and the store, plus
 * interstitial ads, by synthetic touches on a running game. Each check reads both the on-screen
 * cards and the stored rows through sql. serve plays one traveller through the window by drags and
 * stamper taps. card finds a card by title on the page shown, and tapCard drags that card's row
 * until its button fits on screen, then taps it. waitPaused lets time pass with the shift paused.
 * Store.answerPaid and Ads.interstitialsShown are static, so resetStore puts them back after each
 * test.
 */
package com.master.bordercrossing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import adnetwork.Ads;
import appstore.Store;

import org.junit.After;
import org.junit.Test;

import processing.core.PImage;

/** Collectables, achievements, the theme shop, the store and ads. */
public class ShopTest extends GameTest {
    /**
     * Runs after every test, because static fields outlive the test instance: a paid answer or an
     * ad count set in one test would otherwise carry into the next.
     */
    @After
    public void resetStore() {
        Store.answerPaid = false;
        Ads.interstitialsShown = 0;
    }

    @Test
    public void itemCarriedByATravellerIsRecordedAndViewedOnTheCollectablesPage() {
        startAtMenu();
        tap("Start");
        // One adult in 8 carries an item; it is recorded when it comes out at the window.
        Game.Person p = null;
        // Serves up to 100 travellers and stops as soon as the collected table has a row, so p is
        // the traveller whose item was recorded. If no row ever appears, p is the last one served
        // and the next assert fails with its message.
        for (int i = 0; i < 100 && sql("SELECT count(*) FROM random_items_collected") == 0; i++) p = serve();
        // Depending on where serve stopped, the item is either still out on the table or already
        // handed back.
        assertTrue("no item came out", p.randomItemOut || p.receivedRandomItem);
        int index = p.randomItem.imageIndex;
        // Opened in full, the item shows larger than on the table.
        assertTrue(p.randomItem.backgroundFull.width > p.randomItem.backgroundItem.width);
        assertEquals(1, sql("SELECT count(*) FROM random_items_collected"));
        // The stored index is the item's image index, and the page's card titles count from one:
        // index 0 shows as Item 1.
        assertEquals(index, sql("SELECT index_collected FROM random_items_collected"));

        tapEvent("PauseGame");
        tap("Quit");
        tap("Collectables");
        assertEquals(Game.GameState.ViewCollectedItems, game.gameState);
        // Only the collected item's card carries a button; every other card has none. The card's
        // title serves as the failure message.
        for (Game.GUICard c : page().cards)
            assertEquals(c.title, c.title.equals("Item " + (index + 1)), c.primaryButton != null);
        tapCard("Item " + (index + 1));
        assertEquals(Game.GameState.ViewCollectedItem, game.gameState);
        assertEquals(index, game.gui.viewingRandomItemID);
        // A tap at (600, 360) on the open item returns to the list.
        tap(600, 360);
        assertEquals(Game.GameState.ViewCollectedItems, game.gameState);
    }

    @Test
    public void achievementsEarnedFromStatsPayTheirRewardOnce() {
        startAtMenu();
        // Let in and denied add up to 25 people; 50,000 lbs crossed; one correct stamp short of 25.
        write("UPDATE stats SET total_let_in=20, total_denied=5, weight_crossed_border=50000, correct_answers=24");
        restart();
        // restart makes the achievement manager count from the stats just written instead of from
        // the values read at the first start.
        assertEquals(2, game.achievementManager.achievementsToCollectCount);

        tap("Achievements");
        // An unfinished achievement has no button, and its first text line shows progress as
        // current/target.
        assertNull(card("25 Correct Stamps").primaryButton);
        assertEquals("24/25", card("25 Correct Stamps").text.get(0));
        assertEquals("Collect 10 Coins", card("25 People").text.get(1));
        tapCard("25 People");
        // Collecting pays the card's reward into player_stats and marks its column in
        // achievement_reward_collected, so the button goes and the count drops from 2 to 1.
        assertEquals(10, sql("SELECT coins FROM player_stats"));
        assertEquals(1, sql("SELECT _25people FROM achievement_reward_collected"));
        assertEquals(1, game.achievementManager.achievementsToCollectCount);
        assertNull(card("25 People").primaryButton);
        tapEvent("ToMainMenu");
        assertEquals(Game.GameState.MainMenu, game.gameState);
        assertEquals(1, game.achievementManager.achievementsToCollectCount); // the menu's badge

        tap("Achievements");
        tapCard("50,000lbs Let Through"); // sixteenth card: the row is dragged into view
        // The second reward adds another 10, from 10 to 20, and nothing is left to collect.
        assertEquals(20, sql("SELECT coins FROM player_stats"));
        assertEquals(0, game.achievementManager.achievementsToCollectCount);
    }

    @Test
    public void themeBoughtWithCoinsIsSelectedAndKeptOnRestart() {
        startAtMenu();
        write("UPDATE player_stats SET coins=600");
        restart();
        tap("Theme Shop");
        // 600 - 500 leaves 100. Buying sets the theme's column _2 to 1, but does not select it
        // yet.
        tapCard("Wood"); // 500 coins
        assertEquals(100, sql("SELECT coins FROM player_stats"));
        assertEquals(1, sql("SELECT _2 FROM theme_workbench"));
        assertEquals("Owned", card("Wood").text.get(0));
        tapCard("Light Wood"); // 750 coins: refused
        assertEquals(100, sql("SELECT coins FROM player_stats"));
        assertEquals(0, sql("SELECT _3 FROM theme_workbench"));
        // A refused purchase leaves the button labelled Purchase.
        assertEquals("Purchase", card("Light Wood").primaryButton.name);

        // pixels returns a copy, so the default desk can still be compared after the same PImage
        // is reloaded with another theme.
        int[] defaultDesk = pixels(game.data.workspaceBackground);
        // A second tap on a theme already owned selects it: the selected column becomes 2 and the
        // desk image changes.
        tapCard("Wood");
        assertEquals(2, sql("SELECT selected FROM theme_workbench"));
        assertEquals("Selected", card("Wood").text.get(0));
        int[] woodDesk = pixels(game.data.workspaceBackground);
        assertFalse(java.util.Arrays.equals(defaultDesk, woodDesk));

        // After restart the selection comes from the database, and the same wood pixels load at
        // the menu and again after Start.
        restart();
        assertEquals(2, game.themeManager.workspaceThemeID);
        assertArrayEquals(woodDesk, pixels(game.data.workspaceBackground));
        tap("Start");
        assertArrayEquals(woodDesk, pixels(game.data.workspaceBackground));
    }

    @Test
    public void themePurchaseNeedsThePriceInCoins() {
        startAtMenu();
        write("UPDATE player_stats SET coins=750");
        restart();
        tap("Theme Shop");
        tap("Gate");
        // A press that slides off the button before it is let go buys nothing.
        Game.Button wood = card("Wood").primaryButton;
        // The button's screen x is its page x minus the row's scroll amount, as tapCard computes
        // it.
        float x = wood.position.x - page().scrollAmountX.get(0) + wood.size.x / 2, y = wood.position.y + wood.size.y / 2;
        touch(MotionEvent.ACTION_DOWN, x, y);
        // The finger moves two button heights upward before the up event, so the release lands off
        // the button.
        touch(MotionEvent.ACTION_MOVE, x, y - 2 * wood.size.y);
        touch(MotionEvent.ACTION_UP, x, y - 2 * wood.size.y);
        assertEquals(750, sql("SELECT coins FROM player_stats"));
        // 750 is less than 1000, so coins stay and column _2 stays 0.
        tapCard("Steel"); // 1000
        assertEquals(750, sql("SELECT coins FROM player_stats"));
        assertEquals(0, sql("SELECT _2 FROM theme_gate"));
        tapCard("Wood"); // 500
        // 750 - 500 leaves 250.
        assertEquals(250, sql("SELECT coins FROM player_stats"));
        assertEquals(1, sql("SELECT _1 FROM theme_gate"));
        tap("Stamp");
        tapCard("Type 1"); // 250: exactly the coins left
        assertEquals(0, sql("SELECT coins FROM player_stats"));
        assertEquals(1, sql("SELECT _1 FROM theme_stamp"));
        // With 0 coins left, the next 250 is refused.
        tapCard("Type 2"); // 250
        assertEquals(0, sql("SELECT coins FROM player_stats"));
        assertEquals(0, sql("SELECT _2 FROM theme_stamp"));
    }

    @Test
    public void storeGivesAdCoinsAndSellsOnlyWhenPaid() {
        startAtMenu();
        tap("Store");
        // The first ad watch pays 25 and turns the button into Wait. A second tap during the wait
        // pays nothing.
        assertEquals("Free 25 Coins", card("Free Coins").text.get(0));
        tapCard("Free Coins");
        assertEquals(25, sql("SELECT coins FROM player_stats"));
        assertEquals("Wait", card("Free Coins").primaryButton.name);
        tapCard("Free Coins");
        assertEquals(25, sql("SELECT coins FROM player_stats"));

        // Store.answerPaid is false here, so neither purchase completes: coins stay at 25 and
        // no_ads stays 0.
        tapCard("No Ads");
        tapCard("250 Coins");
        assertEquals(25, sql("SELECT coins FROM player_stats"));
        assertEquals(0, sql("SELECT no_ads FROM player_stats"));
        assertEquals("Purchase", card("No Ads").primaryButton.name);

        // With the store answering paid, the following purchases complete.
        Store.answerPaid = true;
        tapCard("No Ads");
        assertEquals(1, sql("SELECT no_ads FROM player_stats"));
        assertEquals("Purchased", card("No Ads").text.get(0));
        assertNull(card("No Ads").primaryButton);
        tapCard("10000 Coins"); // partly off screen: the row is dragged first
        // The 10000 is added to the 25 from the ad.
        assertEquals(10025, sql("SELECT coins FROM player_stats"));
    }

    @Test
    public void rewardAdWaitsFifteenMinutes() {
        startAtMenu();
        // The last watch is set to 14 minutes ago, one minute short of the 15-minute wait.
        write("INSERT INTO last_watched_ad (last_watched) VALUES (" + (System.currentTimeMillis() - 14 * 60000) + ")");
        tap("Store");
        assertEquals("Wait", card("Free Coins").primaryButton.name);
        tapCard("Free Coins");
        assertEquals(0, sql("SELECT coins FROM player_stats"));

        // Moves the last watch to 15 minutes and one second ago, just past the wait.
        write("UPDATE last_watched_ad SET last_watched=" + (System.currentTimeMillis() - 15 * 60000 - 1000));
        // The store is left and reopened before the next tap.
        tapEvent("ToMainMenu");
        tap("Store");
        // before is taken just ahead of the watch. A stored time of at least before shows the
        // watch time was written anew.
        long before = System.currentTimeMillis();
        tapCard("Free Coins");
        assertEquals(25, sql("SELECT coins FROM player_stats"));
        assertTrue(sql("SELECT last_watched FROM last_watched_ad") >= before);
    }

    @Test
    public void interstitialAtMostEveryThreeMinutesAndNoneWithNoAds() {
        startAtMenu();
        // The count starts from zero here, so only ads shown from the Start tap on are counted.
        Ads.interstitialsShown = 0;
        tap("Start");
        serve();
        assertEquals(0, Ads.interstitialsShown); // less than 3 minutes since the start
        // Three minutes, 180000 ms, pass with the shift paused before the next traveller is
        // served.
        waitPaused(180000);
        serve();
        assertEquals(1, Ads.interstitialsShown);
        // A second traveller right after the ad adds no further ad.
        serve();
        assertEquals(1, Ads.interstitialsShown);

        // With no_ads set, three minutes and a served traveller leave the count at 1.
        write("UPDATE player_stats SET no_ads=1");
        restart();
        tap("Start");
        waitPaused(180000);
        serve();
        assertEquals(1, Ads.interstitialsShown);
    }

    // ---- helpers ----

    /**
     * Serves the traveller at (or next to reach) the window by touches: hands back every document
     * and any item once out, stamps the passport approved in the workspace, hands it back, and
     * returns once the traveller has left the window. Holds the newspaper away when it shows.
     * Bounded: 600 steps, and at most 60 s waiting on the game's car-spawning thread.
     */
    private Game.Person serve() {
        // p stays null until a traveller is found at the window and not driving away. From then on
        // it is the traveller being served.
        Game.Person p = null;
        // One 60 s deadline, in nanoseconds, shared by every wait on the spawning thread.
        long deadline = System.nanoTime() + 60_000_000_000L;
        for (int i = 0; i < 600; i++) {
            Game.Person w = game.personManager.personAtWindow;
            // Once the traveller being served is no longer the one at the window, they have left,
            // and serve returns them.
            if (p != null && w != p) return p;
            if (game.timelineManager.showingNewspaper) {
                // Holds a touch at (600, 360) for up to 100 steps of 100 ms while the newspaper
                // shows, then lets go.
                touch(MotionEvent.ACTION_DOWN, 600, 360);
                for (int j = 0; j < 100 && game.timelineManager.showingNewspaper; j++) run(100);
                touch(MotionEvent.ACTION_UP, 600, 360);
            } else if (w == null && game.vehicleManager.traffic.isEmpty()) {
                // The game adds cars on a thread of its own; frames here outrun it, so let it end.
                while (game.vehicleManager.spawningTraffic && System.nanoTime() < deadline) Thread.yield();
                // A 16 ms step follows either way, so the loop still advances when the deadline
                // has passed.
                run(16);
            } else if (w == null || w.driveAway) {
                // Nobody is at the window yet, or the served traveller is leaving: let time pass.
                run(100);
            } else {
                p = w;
                Game.Passport pp = p.passport;
                Game.Stamper s = game.toolShelfManager.stamper;
                // Hands documents back one per step, in this order. Each is dragged by whichever
                // image it currently shows, small item or full, to (200, 300).
                if (p.driversLicenseOut) {
                    Game.DriversLicense d = p.driversLicense;
                    drag(d.licensePOS, d.itemMode ? d.backgroundItem : d.backgroundFull, 200, 300);
                } else if (p.vehiclePermitOut) {
                    Game.VehiclePermit d = p.vehiclePermit;
                    drag(d.vehiclePermitPOS, d.itemMode ? d.backgroundItem : d.backgroundFull, 200, 300);
                } else if (p.trailerPermitOut) {
                    Game.TrailerPermit d = p.trailerPermit;
                    drag(d.trailerPermitPOS, d.itemMode ? d.backgroundItem : d.backgroundFull, 200, 300);
                } else if (p.randomItem != null && p.randomItemOut) {
                    Game.RandomItem d = p.randomItem;
                    drag(d.randomItemPOS, d.itemMode ? d.backgroundItem : d.backgroundFull, 200, 300);
                } else if (!p.passportOut) {
                    run(100);
                } else if (pp.isStamped || pp.itemMode || !pp.canBeStamped) {
                    // A stamped passport goes back to (200, 300). An unstamped one that is closed
                    // or not stampable is moved to (850, 300) in the workspace, where it opens.
                    drag(pp.passportPOS, pp.itemMode ? pp.backgroundItem : pp.backgroundFull, pp.isStamped ? 200 : 850, 300);
                } else if (!s.extended) {
                    // Taps a twentieth of the way into the stamper to move it out, unless it is
                    // already moving, and then waits 200 ms.
                    if (!s.moveOut) tap(s.position.x + s.size.x / 20, s.position.y + s.size.y / 2);
                    run(200);
                } else {
                    // A tap a sixth of the way across approves; the 500 ms that follow let the
                    // stamp land.
                    tap(s.position.x + s.size.x / 6, s.position.y + s.size.y / 2); // green stamper
                    run(500);
                }
            }
        }
        // 600 steps passed without the traveller leaving the window.
        throw new AssertionError("traveller not served");
    }


    /** Pauses the shift, lets the time pass, resumes. */
    private void waitPaused(long millis) {
        tapEvent("PauseGame");
        assertEquals(Game.GameState.GamePaused, game.gameState);
        run(millis);
        tap("Resume");
    }



    private Game.GUICard card(String title) {
        for (Game.GUICard c : page().cards) if (c.title.equals(title)) return c;
        // Fails with the current game state in the message when no card on the page has that exact
        // title.
        throw new AssertionError("no card " + title + " in " + game.gameState);
    }

    /**
     * Taps the card's button where the page draws it (translated by the row's scroll), first
     * dragging the row until the button is wholly on screen.
     */
    private void tapCard(String title) {
        // At most 20 rounds of check, then drag.
        for (int i = 0; i < 20; i++) {
            Game.GUICard c = card(title);
            Game.Button b = c.primaryButton;
            // y is 20 below the card's top, so the drag runs along the card's own row.
            float x = b.position.x - page().scrollAmountX.get(0), y = c.position.y + 20;
            // The button counts as on screen only when it lies wholly within 0 to game.width.
            if (x >= 0 && x + b.size.x <= game.width) {
                tap(x + b.size.x / 2, b.position.y + b.size.y / 2);
                return;
            }
            // d is how far the button lies from x = 550, capped to ±1000. The drag starts at 1150
            // to move the row left and at 50 to move it right. A button at x 1750 gives d = 1000,
            // from = 1150, and the finger ends at 1150 - 10 - 1000 = 140.
            float d = Math.max(-1000, Math.min(1000, x - 550)), from = d > 0 ? 1150 : 50, s = Math.signum(d) * 10;
            touch(MotionEvent.ACTION_DOWN, from, y);
            // A first move of 10 in the drag's direction, then the full distance.
            touch(MotionEvent.ACTION_MOVE, from - s, y);
            touch(MotionEvent.ACTION_MOVE, from - s - d, y);
            touch(MotionEvent.ACTION_UP, from - s - d, y);
            // Three seconds let the row settle before it is checked again.
            run(3000);
        }
        throw new AssertionError("card " + title + " not brought on screen");
    }

    private static int[] pixels(PImage img) {
        // loadPixels fills img.pixels, and the clone keeps a copy that later loads into the same
        // image cannot change.
        img.loadPixels();
        return img.pixels.clone();
    }
}
