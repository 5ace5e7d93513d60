package com.master.bordercrossing;

import java.util.ArrayList;
import java.util.Locale;

import processing.core.PApplet;
import processing.core.PGraphics;
import processing.core.PImage;
import processing.core.PVector;
import processing.data.FloatList;

public class Game extends PApplet {

    Data data;
    Renderer renderer;
    GUI gui;
    DatabaseManager databaseManager;
    // stores the achievements and looks them up by name
    AchievementManager achievementManager;

    /**
     * Layout constants and images for the horizontally scrolling shop and collection cards.
     */
    class GUILayout {
        PImage CARD_BACKGROUND;
        int DEFAULT_CARD_BACKGROUND;

        FloatList CARD_DRAW_Y; //Y spacing before first box

        PImage CARD_BUTTON_IMAGE;
        PImage CARD_BUTTON_DOWN_IMAGE;
        PVector CARD_BUTTON_SIZE;
        float CARD_BUTTON_DRAW_X;
        float CARD_BUTTON_DRAW_Y;

        PImage DEFAULT_BUTTON_DOWN_IMAGE;
        PImage DEFAULT_BUTTON_IMAGE;

        /**
         * Builds the cards for one screen, picked by state name. An unrecognised name returns an
         * empty list. Cards sit in one row at CARD_DRAW_Y.get(0), so that list must not be empty.
         * The first card starts 16 * density from the left and each next card moves by
         * shopCardWidth + 8 * density. Every card gets its texture rendered before the list is
         * returned.
         */
        public ArrayList<GUICard> createCards(String state) {

            ArrayList<GUICard> cards = new ArrayList<GUICard>();

            Button button = null;

            if ("Store".equals(state)) {
                // free coin card
                float drawX = displayDensity * 16;
                String event = "";
                String buttonText = "Watch Ad";

                // Milliseconds since the last reward ad, as the comparison with 15 * 60 * 1000
                // below shows.
                long timeSinceReward = databaseManager.currentEpochTime() - databaseManager.getLastWatchedRewardAd();

                println(timeSinceReward);

                // This one PImage is shared by every store card, so the later resize of card.image
                // acts on the same object for all of them.
                PImage image = loadImage("ui/coin.png");
                image.resize(floor(gui.shopCardWidth / 3.0f), 0);

                ArrayList<String> text = new ArrayList<String>();

                // a reward ad can be watched once every 15 minutes
                if (timeSinceReward < 15 * 60 * 1000) {
                    buttonText = "Wait";
                    // Whole seconds left on the 15-minute cooldown. Integer division truncates.
                    // For example, 125000 ms elapsed gives (900000 - 125000) / 1000 = 775 s, shown
                    // as 12:55.
                    long timeLeft = (15 * 60 * 1000 - timeSinceReward) / 1000;
                    long minutes = timeLeft / 60;
                    long seconds = timeLeft % 60;

                    // Seconds are zero-padded to two digits and minutes are not, so 65 s reads
                    // "1:05". Locale.US keeps the digits ASCII whatever the device locale is.
                    text.add(minutes + ":" + String.format(Locale.US, "%02d", (int) seconds));

                } else {
                    // Only an available ad gets an event. The "Wait" button keeps the empty event.
                    event = "reward-ad";
                    text.add("Free 25 Coins");
                }

                cards.add(new GUICard(GameState.Store, new PVector(drawX, CARD_DRAW_Y.get(0)), "Free Coins", image, -1, text, DEFAULT_CARD_BACKGROUND, color(0), new Button(buttonText, event, GameState.Store, new PVector(CARD_BUTTON_DRAW_X + drawX, CARD_DRAW_Y.get(0) + CARD_BUTTON_DRAW_Y), CARD_BUTTON_SIZE, CARD_BUTTON_IMAGE, CARD_BUTTON_DOWN_IMAGE), null));

                // no ads card
                drawX += gui.shopCardWidth + (displayDensity * 8);
                event = "";
                buttonText = "Purchase";

                ArrayList<String> noAdsText = new ArrayList<String>();

                if (!databaseManager.noAds) {
                    event = "buy:no-ads";
                    noAdsText.add("CAD $2.99");
                    button = new Button(buttonText, event, GameState.Store, new PVector(CARD_BUTTON_DRAW_X + drawX, CARD_DRAW_Y.get(0) + CARD_BUTTON_DRAW_Y), CARD_BUTTON_SIZE, CARD_BUTTON_IMAGE, CARD_BUTTON_DOWN_IMAGE);
                } else {
                    // Once no-ads is owned, the card is built without a button.
                    button = null;
                    noAdsText.add("Purchased");
                }

                cards.add(new GUICard(GameState.Store, new PVector(drawX, CARD_DRAW_Y.get(0)), "No Ads", image, -1, noAdsText, DEFAULT_CARD_BACKGROUND, color(0), button, null));

                // 250 coins card
                drawX += (gui.shopCardWidth + (displayDensity * 8));
                event = "";
                buttonText = "Purchase";

                ArrayList<String> text250 = new ArrayList<String>();
                event = "buy:250coins";
                text250.add("CAD $0.99");
                cards.add(new GUICard(GameState.Store, new PVector(drawX, CARD_DRAW_Y.get(0)), "250 Coins", image, -1, text250, DEFAULT_CARD_BACKGROUND, color(0), new Button(buttonText, event, GameState.Store, new PVector(CARD_BUTTON_DRAW_X + drawX, CARD_DRAW_Y.get(0) + CARD_BUTTON_DRAW_Y), CARD_BUTTON_SIZE, CARD_BUTTON_IMAGE, CARD_BUTTON_DOWN_IMAGE), null));

                // 750 coins card
                drawX += (gui.shopCardWidth + (displayDensity * 8));
                event = "";
                buttonText = "Purchase";

                ArrayList<String> text750 = new ArrayList<String>();
                event = "buy:750coins";
                text750.add("CAD $1.99");
                cards.add(new GUICard(GameState.Store, new PVector(drawX, CARD_DRAW_Y.get(0)), "750 Coins", image, -1, text750, DEFAULT_CARD_BACKGROUND, color(0), new Button(buttonText, event, GameState.Store, new PVector(CARD_BUTTON_DRAW_X + drawX, CARD_DRAW_Y.get(0) + CARD_BUTTON_DRAW_Y), CARD_BUTTON_SIZE, CARD_BUTTON_IMAGE, CARD_BUTTON_DOWN_IMAGE), null));

                // 2500 coins card
                drawX += (gui.shopCardWidth + (displayDensity * 8));
                event = "";
                buttonText = "Purchase";

                ArrayList<String> text2500 = new ArrayList<String>();
                event = "buy:2500coins";
                text2500.add("CAD $4.99");
                cards.add(new GUICard(GameState.Store, new PVector(drawX, CARD_DRAW_Y.get(0)), "2500 Coins", image, -1, text2500, DEFAULT_CARD_BACKGROUND, color(0), new Button(buttonText, event, GameState.Store, new PVector(CARD_BUTTON_DRAW_X + drawX, CARD_DRAW_Y.get(0) + CARD_BUTTON_DRAW_Y), CARD_BUTTON_SIZE, CARD_BUTTON_IMAGE, CARD_BUTTON_DOWN_IMAGE), null));

                // 10000 coins card
                drawX += (gui.shopCardWidth + (displayDensity * 8));
                event = "";
                buttonText = "Purchase";

                ArrayList<String> text10000 = new ArrayList<String>();
                event = "buy:10000coins";
                text10000.add("CAD $9.99");
                cards.add(new GUICard(GameState.Store, new PVector(drawX, CARD_DRAW_Y.get(0)), "10000 Coins", image, -1, text10000, DEFAULT_CARD_BACKGROUND, color(0), new Button(buttonText, event, GameState.Store, new PVector(drawX + CARD_BUTTON_DRAW_X, CARD_DRAW_Y.get(0) + CARD_BUTTON_DRAW_Y), CARD_BUTTON_SIZE, CARD_BUTTON_IMAGE, CARD_BUTTON_DOWN_IMAGE), null));

            } else if ("ViewCollectedItems".equals(state)) {

                println("creating cards for ViewCollectedItems");

                float drawX = displayDensity * 16;
                PImage image = null;

                for (int i = 0; i < renderer.randomItems.size(); i++) {
                    ArrayList<String> text = null;

                    // Copied so the resize below leaves the renderer's own item images unchanged.
                    image = renderer.randomItems.get(i).copy();

                    // Uncollected items get the not-found image and no button. The loop index
                    // doubles as the item ID in the "view-item:" event.
                    if (!databaseManager.isRandomItemCollected(i)) {
                        button = null;
                        image = renderer.randomItemNotFoundImage.copy();
                    } else {
                        button = new Button("View", "view-item:" + i, GameState.ViewCollectedItems, new PVector(CARD_BUTTON_DRAW_X + drawX, CARD_DRAW_Y.get(0) + CARD_BUTTON_DRAW_Y), CARD_BUTTON_SIZE, CARD_BUTTON_IMAGE, CARD_BUTTON_DOWN_IMAGE);

                    }
                    image.resize((int) (gui.shopCardWidth - displayDensity * 16), 0);

                    cards.add(new GUICard(GameState.ViewCollectedItems, new PVector(drawX, CARD_DRAW_Y.get(0)), "Item " + (i + 1), image, -1, text, DEFAULT_CARD_BACKGROUND, color(0), button, null));

                    drawX += (gui.shopCardWidth + (displayDensity * 8));
                }
            } else if ("ViewAchievements".equals(state)) {

                println("creating cards for ViewAchievements");

                float drawX = displayDensity * 16;
                PImage image = null;

                for (int i = 0; i < achievementManager.achievements.size(); i++) {
                    String title = achievementManager.achievements.get(i).name;
                    ArrayList<String> text = null;

                    boolean rewardCollected = databaseManager.getAchievementRewardCollected(achievementManager.achievements.get(i).achievementID);

                    if (achievementManager.achievements.get(i).isEarned) {
                        if (!rewardCollected) {
                            image = loadImage("ui/coin.png");
                            // Event format is "achievement-reward:<achievementID>:<earnedReward>".
                            button = new Button("Collect", "achievement-reward:" + achievementManager.achievements.get(i).achievementID + ":" + achievementManager.achievements.get(i).earnedReward, GameState.ViewAchievements, new PVector(CARD_BUTTON_DRAW_X + drawX, CARD_DRAW_Y.get(0) + CARD_BUTTON_DRAW_Y), CARD_BUTTON_SIZE, CARD_BUTTON_IMAGE, CARD_BUTTON_DOWN_IMAGE);
                        } else {
                            image = loadImage("ui/achievementEarned.png");
                            button = null;
                        }
                    } else {
                        // Unearned achievements draw no image and no button, only their progress
                        // text.
                        image = null;
                        button = null;
                    }

                    text = new ArrayList<String>();
                    text.add(achievementManager.achievements.get(i).currentAmount + "/" + achievementManager.achievements.get(i).earnAmount);

                    // The collect line is added only while the reward is earned but not yet
                    // collected, so such cards carry two text lines.
                    if (achievementManager.achievements.get(i).isEarned && !rewardCollected) {
                        text.add("Collect " + achievementManager.achievements.get(i).earnedReward + " Coins");
                    }

                    cards.add(new GUICard(GameState.ViewAchievements, new PVector(drawX, CARD_DRAW_Y.get(0)), title, image, -1, text, DEFAULT_CARD_BACKGROUND, color(0), button, null));

                    drawX += (gui.shopCardWidth + (displayDensity * 8));
                }
            } else if ("ThemeShopWorkspace".equals(state)) {

                println("creating cards for ThemeShopWorkspace");

                float drawX = displayDensity * 16;

                println("CREATING THEME SHOP WORKSPACE");
                println("SELECTED WORKBENCH ID: " + databaseManager.getSelectedWorkbenchID());

                for (int i = 0; i < data.workspaceNames.length; i++) {
                    println("THEME OWNS WORKBENCH " + i + ": " + databaseManager.themeOwnsWorkbench(i));
                }

                for (int i = 0; i < data.workspaceNames.length; i++) {
                    PImage image = null;
                    String event = null;
                    String buttonText = null;
                    ArrayList<String> text = new ArrayList<String>();

                    // The selected check comes first, so the current workspace shows "Selected"
                    // with an empty event, even though it is also owned.
                    if (databaseManager.getSelectedWorkbenchID() == i) {
                        buttonText = "Select";
                        event = "";
                        text.add("Selected");
                    } else if (databaseManager.themeOwnsWorkbench(i)) {
                        buttonText = "Select";
                        event = "theme-workspace:" + i + ":select";
                        text.add("Owned");
                    } else {
                        buttonText = "Purchase";
                        event = "theme-workspace:" + i + ":purchase";
                        // Prices are indexed in step with workspaceNames, so workspacePrices needs
                        // at least as many entries.
                        text.add(data.workspacePrices[i] + " coins");
                    }

                    // Workspace previews are found by index in the file name, so each ID needs a
                    // matching image file.
                    image = loadImage("images/workspace/workspace_background_" + i + ".png");
                    image.resize((int) (gui.shopCardWidth - displayDensity * 16), 0);
                    button = new Button(buttonText, event, GameState.ThemeShopWorkspace, new PVector(CARD_BUTTON_DRAW_X + drawX, CARD_DRAW_Y.get(0) + CARD_BUTTON_DRAW_Y), CARD_BUTTON_SIZE, CARD_BUTTON_IMAGE, CARD_BUTTON_DOWN_IMAGE);

                    cards.add(new GUICard(GameState.ThemeShopWorkspace, new PVector(drawX, CARD_DRAW_Y.get(0)), data.workspaceNames[i], image, -1, text, DEFAULT_CARD_BACKGROUND, color(0), button, null));

                    drawX += (gui.shopCardWidth + (displayDensity * 8));
                }
            } else if ("ThemeShopGate".equals(state)) {

                println("creating cards for ThemeShopGate");

                // Indexed by gate ID, so gateNames must have no more than these four entries.
                String[] gatePaths = {"regular", "wood", "steel", "gold"};
                float drawX = displayDensity * 16;

                for (int i = 0; i < data.gateNames.length; i++) {
                    PImage image = null;
                    GUICard card = null;
                    String event = null;
                    String buttonText = null;
                    ArrayList<String> text = new ArrayList<String>();

                    if (databaseManager.getSelectedGateID() == i) {
                        buttonText = "Select";
                        event = "";
                        text.add("Selected");
                    } else if (databaseManager.themeOwnsGate(i)) {
                        buttonText = "Select";
                        event = "theme-gate:" + i + ":select";
                        text.add("Owned");
                    } else {
                        buttonText = "Purchase";
                        event = "theme-gate:" + i + ":purchase";
                        text.add(data.gatePrices[i] + " coins");
                    }

                    image = loadImage("images/gate/" + gatePaths[i] + "/gate_closed.png");
                    image.resize((int) (gui.shopCardWidth - displayDensity * 16), 0);
                    button = new Button(buttonText, event, GameState.ThemeShopGate, new PVector(CARD_BUTTON_DRAW_X + drawX, CARD_DRAW_Y.get(0) + CARD_BUTTON_DRAW_Y), CARD_BUTTON_SIZE, CARD_BUTTON_IMAGE, CARD_BUTTON_DOWN_IMAGE);
                    card = new GUICard(GameState.ThemeShopGate, new PVector(drawX, CARD_DRAW_Y.get(0)), data.gateNames[i], image, -1, text, DEFAULT_CARD_BACKGROUND, color(0), button, null);
                    cards.add(card);

                    drawX += (gui.shopCardWidth + (displayDensity * 8));
                }
            } else if ("ThemeShopStamp".equals(state)) {

                println("creating cards for ThemeShopStamp");

                float drawX = displayDensity * 16;

                for (int i = 0; i < data.stampNames.length; i++) {
                    PImage image = null;
                    GUICard card = null;
                    String event = null;
                    String buttonText = null;
                    ArrayList<String> text = new ArrayList<String>();

                    if (databaseManager.getSelectedStampID() == i) {
                        buttonText = "Select";
                        event = "";
                        text.add("Selected");
                    } else if (!databaseManager.themeOwnsStamp(i)) {
                        buttonText = "Purchase";
                        event = "theme-stamp:" + i + ":purchase";
                        text.add(data.stampPrices[i] + " coins");
                    } else {
                        buttonText = "Select";
                        event = "theme-stamp:" + i + ":select";
                        text.add("Owned");
                    }

                    // Stamp previews live in a folder named by stamp index.
                    image = loadImage("images/stamps/" + i + "/full_stamp.png");
                    image.resize((int) (gui.shopCardWidth - displayDensity * 16), 0);
                    button = new Button(buttonText, event, GameState.ThemeShopStamp, new PVector(CARD_BUTTON_DRAW_X + drawX, CARD_DRAW_Y.get(0) + CARD_BUTTON_DRAW_Y), CARD_BUTTON_SIZE, CARD_BUTTON_IMAGE, CARD_BUTTON_DOWN_IMAGE);

                    card = new GUICard(GameState.ThemeShopStamp, new PVector(drawX, CARD_DRAW_Y.get(0)), data.stampNames[i], image, -1, text, DEFAULT_CARD_BACKGROUND, color(0), button, null);
                    cards.add(card);

                    drawX += (gui.shopCardWidth + (displayDensity * 8));
                }
            } else if ("ThemeShopStampBar".equals(state)) {

                println("creating cards for ThemeShopStampBar");

                float drawX = displayDensity * 16;
                // Indexed by stamp bar ID, so stampBarNames must have no more than these six
                // entries.
                String[] themePaths = {"default", "wood", "lightWood", "darkWood", "marble", "gold"};

                for (int i = 0; i < data.stampBarNames.length; i++) {
                    PImage image = null;
                    GUICard card = null;
                    String event = null;
                    String buttonText = null;
                    ArrayList<String> text = new ArrayList<String>();

                    if (databaseManager.getSelectedStampBarID() == i) {
                        buttonText = "Select";
                        event = "";
                        text.add("Selected");
                    } else if (databaseManager.themeOwnsStampBar(i)) {
                        buttonText = "Select";
                        event = "theme-stamp-bar:" + i + ":select";
                        text.add("Owned");
                    } else {
                        buttonText = "Purchase";
                        event = "theme-stamp-bar:" + i + ":purchase";
                        text.add(data.stampBarPrices[i] + " coins");
                    }

                    image = loadImage("images/stampers/" + themePaths[i] + "/static_stamper_bar.png");
                    image.resize((int) (gui.shopCardWidth - displayDensity * 16), 0);

                    button = new Button(buttonText, event, GameState.ThemeShopStampBar, new PVector(CARD_BUTTON_DRAW_X + drawX, CARD_DRAW_Y.get(0) + CARD_BUTTON_DRAW_Y), CARD_BUTTON_SIZE, CARD_BUTTON_IMAGE, CARD_BUTTON_DOWN_IMAGE);

                    card = new GUICard(GameState.ThemeShopStampBar, new PVector(drawX, CARD_DRAW_Y.get(0)), data.stampBarNames[i], image, -1, text, DEFAULT_CARD_BACKGROUND, color(0), button, null);
                    cards.add(card);

                    drawX += (gui.shopCardWidth + (displayDensity * 8));
                }
            }

            // render each card's texture
            for (GUICard card : cards) {
                // Each card is drawn once into its own off-screen buffer of card size, which
                // becomes the card's texture.
                PGraphics graphic = createGraphics(gui.shopCardWidth, gui.shopCardHeight);
                graphic.beginDraw();
                graphic.textFont(data.UIFont);

                graphic.image(gui.guiLayout.CARD_BACKGROUND, 0, 0);
                graphic.textSize(18 * displayDensity);
                // Shrinks the title one point at a time from 18 * density until it fits within the
                // card width minus a 16 * density margin.
                while (graphic.textWidth(card.title) > gui.shopCardWidth - displayDensity * 16) {
                    graphic.textSize(graphic.textSize - 1);
                }
                graphic.fill(50);
                graphic.strokeWeight(2 * displayDensity);
                graphic.stroke(50);
                graphic.line(0, 22 * displayDensity, gui.shopCardWidth, 22 * displayDensity);
                graphic.noStroke();
                // Centred by hand, because textAlign is still LEFT at this point. CENTER is set
                // only for the lines below.
                graphic.text(card.title, (gui.shopCardWidth / 2.0f) - graphic.textWidth(card.title) / 2.0f, 20 * displayDensity);
                // From here on, image coordinates give the image's centre.
                graphic.imageMode(CENTER);

                if (card.image != null) {
                    card.image.resize((int) (gui.shopCardWidth - displayDensity * 16), 0);
                    // Fits the image to the card width. If that makes it taller than half the
                    // card, it is refitted to half the card height.
                    if (card.image.height > gui.shopCardHeight / 2.0f) {
                        card.image.resize(0, (int) (gui.shopCardHeight / 2.0f));
                    }
                    graphic.image(card.image, gui.shopCardWidth / 2.0f, card.image.width / 2.0f + displayDensity * 24);
                }

                if (card.text != null) {
                    graphic.textAlign(CENTER);
                    // Text lines start 50 * density above the card bottom. Each further line is
                    // drawn 18 * density higher, so the first entry sits lowest.
                    float height = gui.shopCardHeight - 50 * displayDensity;
                    for (int i = 0; i < card.text.size(); i++) {
                        float buttonWidth = gui.shopCardWidth;

                        if (card.state == GameState.ViewAchievements) {
                            // progress bar
                            float padding = displayDensity * 10;
                            // Achievement bars are inset 10 * density on each side, and text on
                            // them is fitted to that narrower width.
                            buttonWidth = gui.shopCardWidth - (padding * 2);

                            // The lookup uses the card title, which was set from the achievement
                            // name when the card was built. The name must match an achievement
                            // here, or the bar below has nothing to draw from.
                            Achievement achievement = achievementManager.getAchievementByName(card.title);

                            graphic.fill(40);
                            graphic.rect(padding, height - (displayDensity * 17), buttonWidth, (displayDensity * 22));
                            graphic.fill(0,230,0);
                            // Maps progress onto the bar width. For example, 5 of 10 on a 200 px
                            // bar fills 100 px. Processing's map does not clamp, so an amount past
                            // earnAmount fills beyond the bar outline.
                            graphic.rect(padding, height - (displayDensity * 17), map(achievement.currentAmount, 0, achievement.earnAmount, 0, buttonWidth), (displayDensity * 22));
                            graphic.noFill();
                            graphic.stroke(50);
                            graphic.strokeWeight(displayDensity * 1);
                            graphic.rect(padding, height - (displayDensity * 17), buttonWidth, (displayDensity * 22));
                        } else {
                            // Fill colour is chosen by substrings of the button event. "select"
                            // gives grey and "purchase" gives dark grey. Anything else gives
                            // green: the current selection's empty event, the "buy:..." and
                            // "reward-ad" events, or a card with no button.
                            if (card.primaryButton != null && card.primaryButton.event.contains("select")) {
                                graphic.fill(150);
                            } else if (card.primaryButton != null && card.primaryButton.event.contains("purchase")) {
                                graphic.fill(40);
                            } else {
                                graphic.fill(0,230,0);
                            }
                            // Rounded pill behind the text, inset 20 * density on each side, with
                            // corner radius 14 * density.
                            graphic.rect(20 * displayDensity, height - (displayDensity * 17), gui.shopCardWidth - (displayDensity * 40), (displayDensity * 22), displayDensity * 14);
                        }

                        graphic.fill(255);
                        float textSize = 16 * displayDensity;
                        graphic.textSize(textSize);
                        // Steps the text size down from 16 * density until the line fits the
                        // available width minus 10 * density.
                        while (graphic.textWidth(card.text.get(i)) > buttonWidth - displayDensity * 10) {
                            textSize = textSize - 1;
                            graphic.textSize(textSize);
                        }
                        graphic.text(card.text.get(i), (gui.shopCardWidth) / 2.0f, height);
                        height -= (displayDensity * 18);
                    }
                }

                graphic.endDraw();
                // The buffer itself is kept as the texture.
                card.texture = graphic;
            }

            return cards;
        }

        public void initRunningGameButtons() {
            // Pause button, 50 * density square, placed 60 * density in from the right edge so it
            // keeps a 10 * density margin.
            gui.gameButtons.add(new Button("", "PauseGame", GameState.RunningGame, new PVector(width - (displayDensity * 60), displayDensity * 10), new PVector(displayDensity * 50, displayDensity * 50), DEFAULT_BUTTON_IMAGE, DEFAULT_BUTTON_DOWN_IMAGE, gui.hamburgerMenuImage)); // pause button
        }
    }
}
