package com.master.bordercrossing;

import org.junit.Test;

/**
 * The start, as the README runs it: MainActivity launched the way Android launches it, in
 * landscape with window focus, its frames run for -Dseconds (5), with taps from -Dtaps="x,y;x,y".
 */
public class Play extends GameTest {
    @Test
    public void play() {
        start();
        run(Integer.getInteger("seconds", 5) * 1000);
        System.out.println("state: " + game.gameState);
        for (String tap : System.getProperty("taps", "").split(";")) {
            if (tap.isEmpty()) continue;
            String[] xy = tap.split(",");
            tap(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
            run(500);
            System.out.println("tap " + tap + " -> state: " + game.gameState);
        }
    }
}
