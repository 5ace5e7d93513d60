/*
 * Hosts the Game sketch in a FrameLayout and passes ad and purchase requests to the ad and store
 * libraries. When a reward or purchase succeeds, its callback writes the result through the game's
 * database manager. The reward and no-ads callbacks also rebuild the Store cards so the page shows
 * the new state. Every method after onCreate reads game, so each needs onCreate to have run.
 */
package com.master.bordercrossing;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import adnetwork.Ads;
import appstore.Store;
import processing.android.PFragment;

/**
 * The start: hosts the Game sketch, and shows its ads and purchases. Answers arrive on the UI
 * thread, where the sketch's frames also run.
 */
public class MainActivity extends Activity {
    Game game;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frame = new FrameLayout(this);
        setContentView(frame);
        game = new Game();
        new PFragment(game).setView(frame, this);
    }

    public void showInterstitial() {
        if (!game.databaseManager.noAds) Ads.showInterstitial(this);
    }

    public void showRewardAd() {
        Ads.showRewarded(this, () -> {
            game.databaseManager.addCoins(25);
            game.gui.guiLayout.createCardsForState(Game.GameState.Store);
        });
    }

    public void purchaseNoAds() {
        Store.purchase(this, "no-ads", paid -> {
            if (!paid) return;
            game.databaseManager.setNoAds(true);
            game.gui.guiLayout.createCardsForState(Game.GameState.Store);
        });
    }

    public void purchaseCoins(String coins) {
        // The product id is the coin count followed by "coins", and the same string is parsed on
        // success. For example, "100" buys "100coins" and credits 100 coins.
        Store.purchase(this, coins + "coins", paid -> {
            if (paid) game.databaseManager.addCoins(Integer.parseInt(coins));
        });
    }
}
