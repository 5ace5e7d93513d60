package com.master.bordercrossing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A shift at the border: start, arrivals, documents, glass, rule book, ticket, notifications. */
public class ShiftTest extends GameTest {

    /** Start loads the stored themes and settings, plays the game music and runs the game. */
    @Test
    public void startLoadsThemesAndSettingsAndPlaysGameMusic() {
        startAtMenu();
        assertTrue(game.menu_music.looping);
        // Stored choices the running menu has not loaded yet; the Start tap must read them.
        write("UPDATE theme_workbench SET selected = 2");
        write("UPDATE settings SET state = 0 WHERE name = 'autoExtendStamper'");
        tap("Start");
        assertEquals(Game.GameState.RunningGame, game.gameState);
        assertTrue(game.game_music.looping);
        assertNull(game.menu_music);
        assertEquals(2, game.themeManager.workspaceThemeID);
        assertFalse(game.settingsManager.autoExtendStamper);
    }

    /** Cars queue, the first driver reaches the window with the documents of difficulty 6. */
    @Test
    public void travellerArrivesWithTheDocumentsOfTheDifficulty() {
        startAtMenu();
        write("UPDATE player_stats SET reputation = 100");
        restart();
        tap("Start");
        Game.Person p = atWindow();
        assertEquals(6, game.difficultyManager.difficulty);
        assertTrue(p.atWindow);
        assertSame(game.vehicleManager.traffic.get(0).person, p);
        assertNotNull(p.passport);
        assertTrue(p.hasDriversLicense && p.driversLicense != null);
        assertTrue(p.hasVehiclePermit && p.vehiclePermit != null);
        assertEquals(p.insideVehicle.hasTrailer, p.hasTrailerPermit);
        assertEquals(p.insideVehicle.hasTrailer, p.trailerPermit != null);
        // The greeting: the driver speaks first and the arrival is announced.
        Game.ConversationElement hello = game.conversationManager.conversationElements.get(0);
        assertEquals(p.firstname, hello.personsFirstName);
        assertFalse(hello.saidByPlayer);
        assertNotNull(notice("Person has arrived at the window"));
        // More cars join the queue behind, and wait there.
        assertTrue(until(() -> game.vehicleManager.traffic.size() >= 2, 40));
        run(3000);
        assertFalse(game.vehicleManager.traffic.get(1).person.atWindow);
        assertSame(p, game.personManager.personAtWindow);
    }

    /** The glass is put down whoever is at the window; documents are dragged, opened, closed and handed back. */
    @Test
    public void glassAndDocumentsAreMovedOpenedAndHandedBack() {
        startAtMenu();
        tap("Start");
        Game.MagnifyingGlass glass = game.toolShelfManager.magnifyingGlass;
        // Nobody at the window yet: the first car needs about two seconds to reach it.
        moveGlass(glass, 500, 300);
        assertNull(game.personManager.personAtWindow);
        Game.Person p = atWindow();
        moveGlass(glass, 700, 320);

        // Dragged onto the workspace, a document opens in full.
        documentsOut(p);
        Game.DriversLicense dl = p.driversLicense;
        Game.Passport pp = p.passport;
        assertFalse(dl.itemMode || dl.beingMoved);
        drag(pp.passportPOS.x + pp.backgroundItem.width / 2f, pp.passportPOS.y + pp.backgroundItem.height / 2f, 814, 615);
        assertFalse(pp.itemMode || pp.beingMoved);
        assertEquals(814 - pp.backgroundFull.width / 2f, pp.passportPOS.x, 1);
        assertTrue(pp.canBeStamped);
        // Back on the items panel it closes, but is not handed back.
        drag(814, 615, 200, 600);
        assertTrue(pp.itemMode && p.passportOut);
        assertNull(notice("Passport Returned"));
        // Dropped on the window, both are handed back.
        drag(200, 600, 200, 350);
        assertNotNull(notice("Passport Returned"));
        drag(560, 620, 200, 350);
        assertTrue(p.receivedDriversLicense && !p.driversLicenseOut);
        assertNotNull(notice("Drivers License Returned"));
    }

    /** A tap on the rule book opens it and freezes the shift; the next touch only closes it. */
    @Test
    public void ruleBookOpensAndAnyTouchClosesIt() {
        startAtMenu();
        tap("Start");
        Game.RuleBook book = game.toolShelfManager.ruleBook;
        tap(book.position.x + book.size.x / 2, book.position.y + book.size.y / 2);
        assertTrue(book.ruleBookOpened);
        assertEquals(game.width, book.rulebook.width);
        assertEquals(game.height, book.rulebook.height);
        int minutes = game.dateManager.minutes;
        run(1500);
        assertEquals(minutes, game.dateManager.minutes);
        // A touch on the glass button closes the book and does nothing else.
        Game.MagnifyingGlass glass = game.toolShelfManager.magnifyingGlass;
        tap(glass.buttonPosition.x + glass.buttonSize.x / 2, glass.buttonPosition.y + glass.buttonSize.y / 2);
        assertFalse(book.ruleBookOpened);
        assertFalse(glass.magnifyingGlassOut);
        run(1500);
        assertTrue(game.dateManager.minutes > minutes);
    }

    /** A wrong call prints a ticket onto the desk; dropped in the trash can it is gone. */
    @Test
    public void wrongCallPrintsTicketThatTheTrashCanTakes() {
        startAtMenu();
        tap("Start");
        Game.Person p = atWindow();
        documentsOut(p);
        Game.Passport pp = p.passport;
        Game.DriversLicense dl = p.driversLicense;
        // The wrong call: approve when the documents have a fault, deny when they have none.
        boolean faulty = p.age < 18 || pp.expired || pp.nameIsIncorrect || pp.fakeImage
                || dl.expired || dl.fakeImage || dl.nameIsIncorrect || dl.commercialTypeIncorrect;
        drag(pp.passportPOS.x + pp.backgroundItem.width / 2f, pp.passportPOS.y + pp.backgroundItem.height / 2f, 814, 615);
        Game.Stamper stamper = game.toolShelfManager.stamper;
        assertTrue(until(() -> stamper.extended, 5));
        tap(stamper.position.x + stamper.size.x * (faulty ? 1 : 3) / 6, stamper.position.y + stamper.size.y / 2);
        assertTrue(until(() -> pp.isStamped, 5));
        drag(814, 615, 200, 350);
        drag(560, 620, 200, 350);
        assertTrue(p.driveAway);

        // Printed, the ticket lies open on the desk just above the printer.
        assertTrue(until(() -> ticketOnDesk() != null, 10));
        Game.RandomItem ticket = ticketOnDesk();
        Game.TrashCan can = game.toolShelfManager.trashCan;
        drag(ticket.randomItemPOS.x + ticket.backgroundFull.width / 2f, ticket.randomItemPOS.y + ticket.backgroundFull.height / 2f,
                can.position.x + can.size.x / 2, can.position.y + 10);
        assertFalse(game.randomItemManager.randomItems.contains(ticket));
    }

    /** A notification gets its image at once and lives exactly 300 updates. */
    @Test
    public void notificationIsBuiltAndExpiresAfter300Updates() {
        startAtMenu();
        tap("Start");
        atWindow();
        Game.Notification n = notice("Person has arrived at the window");
        assertNotNull(n.image);
        assertEquals((int) n.size.x, n.image.width);
        assertEquals((int) n.size.y, n.image.height);
        assertTrue(until(() -> !game.notificationManager.notifications.contains(n), 10));
        assertTrue(n.isFinished);
        assertEquals(300, n.time);
    }

    private Game.RandomItem ticketOnDesk() {
        Game.TicketPrinter printer = game.toolShelfManager.ticketPrinter;
        for (Game.RandomItem item : game.randomItemManager.randomItems) {
            if (!item.itemMode && item.randomItemPOS.x == printer.position.x
                    && item.randomItemPOS.y + item.backgroundFull.height == printer.position.y) return item;
        }
        return null;
    }

    private Game.Person atWindow() {
        assertTrue(until(() -> game.personManager.personAtWindow != null, 30));
        return game.personManager.personAtWindow;
    }

    private Game.Notification notice(String text) {
        for (Game.Notification n : game.notificationManager.notifications) if (n.text.equals(text)) return n;
        return null;
    }

    /** Takes the glass out if needed, drags it to (x, y), then checks that it stays put there. */
    private void moveGlass(Game.MagnifyingGlass glass, float x, float y) {
        if (!glass.magnifyingGlassOut) tap(glass.buttonPosition.x + glass.buttonSize.x / 2, glass.buttonPosition.y + glass.buttonSize.y / 2);
        assertTrue(glass.magnifyingGlassOut);
        float half = glass.magnifyingGlass.width / 2f;
        drag(glass.pos.x + half, glass.pos.y + half, x, y);
        assertFalse(glass.beingMoved);
        tap(900, 250);
        assertEquals(x - half, glass.pos.x, 1);
        assertEquals(y - half, glass.pos.y, 1);
    }

    /**
     * At difficulty 3: waits until the person has put out everything, then drags from the table,
     * in the order a touch picks them, the license (open, centred at 560, 620) and any personal
     * item (to the workspace's far corner), so that the passport is free to pick up.
     */
    private void documentsOut(Game.Person p) {
        assertTrue(until(() -> p.passportOut && p.driversLicenseOut && (!p.hasRandomItem || p.randomItemOut), 10));
        Game.DriversLicense dl = p.driversLicense;
        drag(dl.licensePOS.x + dl.backgroundItem.width / 2f, dl.licensePOS.y + dl.backgroundItem.height / 2f, 560, 620);
        if (p.randomItem != null) {
            Game.RandomItem item = p.randomItem;
            drag(item.randomItemPOS.x + item.backgroundItem.width / 2f, item.randomItemPOS.y + item.backgroundItem.height / 2f, 1000, 300);
        }
    }

}
