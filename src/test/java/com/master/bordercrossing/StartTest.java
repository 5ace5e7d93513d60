/*
 * Checks that a first start opens the tutorial, writes a player_stats row at level 1 with the
 * tutorial not viewed, and loops the menu music.
 */
package com.master.bordercrossing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends GameTest {
    @Test
    public void firstLaunchCreatesTablesAndOpensTheTutorial() {
        start();
        assertEquals(Game.GameState.RunningTutorial, game.gameState);
        assertEquals(1, sql("SELECT level FROM player_stats"));
        assertEquals(0, sql("SELECT viewed_tutorial FROM player_stats"));
        assertTrue(game.menu_music.looping);
    }
}
