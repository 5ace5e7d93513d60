package com.master.bordercrossing;

import java.util.ArrayList;
import java.util.Objects;

import ketai.data.KetaiSQLite;

import processing.core.PApplet;
import processing.core.PImage;

/**
 * Main sketch. Holds the managers and the current game state that the GUI and pages are keyed on.
 */
public class Game extends PApplet {

    public GameState gameState = GameState.Startup;

    Data data;
    DatabaseManager databaseManager;
    GUI gui;
    KetaiSQLite db;
    long lastUpdated;
    NotificationManager notificationManager;
    Renderer renderer;
    ReputationManager reputationManager;
    TimelineManager timelineManager;
    VehicleManager vehicleManager;

    /**
     * Integer division gives 16 ms, not 16.67, so the throttled updates run at about 62.5 per
     * second rather than exactly 60.
     */
    long updateTime = 1000 / 60; //60 FPS

    public class DatabaseManager {
        int localCoins;
        int localCorrectAnswers;
        int localExperience;
        int localLevel;
        int localLevelUpExperience;
        int localReputation;
        boolean noAds;
        String CREATE_SETTINGS_TABLE_SQL = "CREATE TABLE settings ( _id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, state INTEGER NOT NULL);";
        String CREATE_PLAYER_STATS_TABLE_SQL = "CREATE TABLE player_stats ( _id INTEGER PRIMARY KEY AUTOINCREMENT, coins INTEGER NOT NULL DEFAULT 0, reputation INTEGER NOT NULL DEFAULT 0, level INTEGER NOT NULL DEFAULT 1, experience INTEGER NOT NULL DEFAULT 0, level_up_experience INTEGER NOT NULL DEFAULT 0, no_ads INTEGER NOT NULL DEFAULT 0, viewed_tutorial INTEGER NOT NULL DEFAULT 0);";
        String CREATE_LAST_WATCHED_AD_TABLE_SQL = "CREATE TABLE last_watched_ad ( _id INTEGER PRIMARY KEY AUTOINCREMENT, last_watched INTEGER NOT NULL DEFAULT 0);";
        String CREATE_DATE_TABLE_SQL = "CREATE TABLE date ( _id INTEGER PRIMARY KEY AUTOINCREMENT, day INTEGER NOT NULL DEFAULT 1, month INTEGER NOT NULL DEFAULT 1, year INTEGER NOT NULL DEFAULT 1, minutes INTEGER NOT NULL DEFAULT 0);";
        String CREATE_TOTALS_TABLE_SQL = "CREATE TABLE totals ( _id INTEGER PRIMARY KEY AUTOINCREMENT, total_let_in INTEGER NOT NULL DEFAULT 0, total_denied  INTEGER NOT NULL DEFAULT 0, correct_answers  INTEGER NOT NULL DEFAULT 0, total_correct_answers  INTEGER NOT NULL DEFAULT 0, wrong_answers INTEGER NOT NULL DEFAULT 0, bad_people_let_in INTEGER NOT NULL DEFAULT 0, good_people_denied INTEGER NOT NULL DEFAULT 0, cars_let_in INTEGER NOT NULL DEFAULT 0, trucks_let_in INTEGER NOT NULL DEFAULT 0, weight_crossed_border INTEGER NOT NULL DEFAULT 0);";
        String CREATE_RANDOM_ITEM_INDEX_COLLECTED_SQL = "CREATE TABLE random_items_collected ( _id INTEGER PRIMARY KEY AUTOINCREMENT, index_collected INTEGER NOT NULL DEFAULT 0);";
        String CREATE_ACHIEVEMENT_GROUP_ID_VALUE_SQL = "CREATE TABLE achievement_group_id_value ( _id INTEGER PRIMARY KEY AUTOINCREMENT, _0 INTEGER NOT NULL DEFAULT 0, _1 INTEGER NOT NULL DEFAULT 0, _2 INTEGER NOT NULL DEFAULT 0, _3 INTEGER NOT NULL DEFAULT 0);";
        String CREATE_THEME_WORKBENCH_SQL = "CREATE TABLE theme_workbench ( _id INTEGER PRIMARY KEY AUTOINCREMENT, selected INTEGER NOT NULL DEFAULT 0, _1 INTEGER NOT NULL DEFAULT 0, _2 INTEGER NOT NULL DEFAULT 0, _3 INTEGER NOT NULL DEFAULT 0, _4 INTEGER NOT NULL DEFAULT 0, _5 INTEGER NOT NULL DEFAULT 0, _6 INTEGER NOT NULL DEFAULT 0);";
        String CREATE_THEME_GATE_SQL = "CREATE TABLE theme_gate ( _id INTEGER PRIMARY KEY AUTOINCREMENT, selected INTEGER NOT NULL DEFAULT 0, _1 INTEGER NOT NULL DEFAULT 0, _2 INTEGER NOT NULL DEFAULT 0, _3 INTEGER NOT NULL DEFAULT 0);";
        String CREATE_THEME_STAMP_SQL = "CREATE TABLE theme_stamp ( _id INTEGER PRIMARY KEY AUTOINCREMENT, selected INTEGER NOT NULL DEFAULT 0, _1 INTEGER NOT NULL DEFAULT 0, _2 INTEGER NOT NULL DEFAULT 0, _3 INTEGER NOT NULL DEFAULT 0, _4 INTEGER NOT NULL DEFAULT 0, _5 INTEGER NOT NULL DEFAULT 0);";
        String CREATE_THEME_STAMP_BAR_SQL = "CREATE TABLE theme_stamp_bar ( _id INTEGER PRIMARY KEY AUTOINCREMENT, selected INTEGER NOT NULL DEFAULT 0, _1 INTEGER NOT NULL DEFAULT 0, _2 INTEGER NOT NULL DEFAULT 0, _3 INTEGER NOT NULL DEFAULT 0, _4 INTEGER NOT NULL DEFAULT 0, _5 INTEGER NOT NULL DEFAULT 0);";
        String CREATE_STATS_TABLE_SQL = "CREATE TABLE stats ( _id INTEGER PRIMARY KEY AUTOINCREMENT, total_let_in INTEGER NOT NULL DEFAULT 0, total_denied  INTEGER NOT NULL DEFAULT 0, correct_answers  INTEGER NOT NULL DEFAULT 0, total_correct_answers  INTEGER NOT NULL DEFAULT 0, wrong_answers INTEGER NOT NULL DEFAULT 0, bad_people_let_in INTEGER NOT NULL DEFAULT 0, good_people_denied INTEGER NOT NULL DEFAULT 0, cars_let_in INTEGER NOT NULL DEFAULT 0, trucks_let_in INTEGER NOT NULL DEFAULT 0, weight_crossed_border INTEGER NOT NULL DEFAULT 0, stamps_given INTEGER NOT NULL DEFAULT 0, changed_mind INTEGER NOT NULL DEFAULT 0);";
        boolean viewedTutorial;

        DatabaseManager() {
        }

        /**
         * Tables must exist before settings are read from them.
         */
        public void init() {
            System.out.println("*INIT DATABASE*");
            printAllTableNames();
            initAllTables();
            loadSettings();
            System.out.println("*DONE INIT DATABASE*");
        }

        public void deleteAllTables() {
            // When not connected, nothing is dropped and the in-memory values are left as they
            // are.
            if (!isConnected()) {
                System.out.println("Delete all tables:not connected");
                return;
            }
            for (String str : db.getTables()) {
                System.out.println("\"" + str + "\"");
                db.execute("DROP TABLE " + str);
            }
            // The tables are recreated and settings reloaded before the in-memory values reset, so
            // both start fresh.
            initAllTables();
            loadSettings();
            timelineManager.startOfDay();
            localCoins = 0;
            localReputation = 0;
            localLevel = 1;
            localExperience = 0;
            localCorrectAnswers = 0;
            // Level 1 matches the player_stats default level.
            localLevelUpExperience = getLevelUpExperience(1);
            viewedTutorial = false;
        }

        public void printAllTableNames() {
            System.out.println("  *Table Names*");
            if (!isConnected()) {
                System.out.println("print all table names:not connected");
                return;
            }
            for (String str : db.getTables()) {
                System.out.println("\"" + str + "\"");
            }
        }
    }

    public class GUI {
        PImage experienceBarBackground;
        ArrayList<Button> gameButtons;
        ArrayList<ToggleButton> gameToggleButtons;
        PImage hamburgerMenuImage;
        int headerHeight;
        int headerIconHeight;
        PImage menuHeader;
        PImage menuHeaderCoinIcon;
        PImage menuHeaderValidStampIcon;
        ArrayList<GUIPage> pages;
        PImage playerReputationIconBackground;
        PImage playerlevelIconBackground;
        int shopCardHeight;
        int shopCardWidth;
        GUILayout guiLayout;
        GUIEvents guiEvents;
        int viewingRandomItemID = 0;
        /**
         * initVariables sets the sizes and lists that the image loading and layout depend on.
         */
        GUI() {
            // Must run before initImages, because the images are resized to headerHeight and
            // headerIconHeight.
            initVariables();
            initImages();
            guiLayout = new GUILayout();
            guiEvents = new GUIEvents();
        }

        public void initVariables() {
            // Sizes are in density-independent units floored to whole pixels. At density 2 the
            // header is 150 px.
            headerHeight = floor(75.0f * displayDensity);
            headerIconHeight = floor(35.0f * displayDensity);
            // At a width of 1200 px, a card is 200 x 300 px.
            shopCardWidth = floor(width / 6.0f);
            shopCardHeight = floor(shopCardWidth * 1.5f);
            pages = new ArrayList<>();
            gameButtons = new ArrayList<>();
            gameToggleButtons = new ArrayList<>();
        }

        public void initImages() {
            menuHeader = loadImage("ui/menuHeader.png");
            menuHeaderCoinIcon = loadImage("ui/coinsUI.png");
            // A width of 0 keeps the aspect ratio, so icons match the header icon height.
            menuHeaderCoinIcon.resize(0, headerIconHeight);
            menuHeader.resize(width, headerHeight);
            menuHeaderValidStampIcon = loadImage("ui/validStampUI.png");
            menuHeaderValidStampIcon.resize(0, headerIconHeight);
            playerlevelIconBackground = loadImage("ui/playerlevelIconBackground.png");
            playerlevelIconBackground.resize(headerIconHeight, headerIconHeight);
            playerReputationIconBackground = loadImage("ui/playerReputationIconBackground.png");
            playerReputationIconBackground.resize(headerIconHeight, headerIconHeight);
            experienceBarBackground = loadImage("ui/experienceBarBackground.png");
            experienceBarBackground.resize(floor(displayDensity * 150.0f), headerIconHeight);
            hamburgerMenuImage = loadImage("ui/hamburgerMenu.png");
            hamburgerMenuImage.resize(floor(displayDensity * 50.0f), floor(displayDensity * 50.0f));
        }

        /**
         * Selects which collected item renderViewingItem shows and switches to that screen.
         */
        public void viewItem (int id) {
            println("view item " + id);
            viewingRandomItemID = id;
            gameState = GameState.ViewCollectedItem;
        }

        public void renderPages() {
            // Pages are rebuilt before drawing when a reload has been requested.
            if (gui.guiLayout.reloadAllPages) {
                gui.guiLayout.createAllPages();
            }
            for (GUIPage guipage : pages) {
                if (guipage.forGameState.equals(gameState)) {
                    guipage.render();
                    // lastUpdated holds the next due time, not the last one. Background cars
                    // advance at most once per 16 ms whatever the frame rate. They advance only
                    // while a page with a dynamic background belongs to the current state.
                    if (guipage.hasDynamicBackground && millis() >= lastUpdated) {
                        vehicleManager.updateDynamicBackgroundCars();
                        lastUpdated = millis() + updateTime;
                    }
                }
            }
        }

        /**
         * The newspaper and game buttons draw in every state. The header and pause banners draw
         * only in their own states.
         */
        public void render() {
            if (gameState == GameState.RunningGame) {
                gameGUI();
            }
            if (gameState == GameState.GamePaused) {
                pausedGUI();
            }
            if (gameState == GameState.GamePausedSettings) {
                // pausedSettingsGUI relies on the font being set here.
                textFont(data.officialText);
                pausedSettingsGUI();
            }
            timelineManager.renderNewspaper();
            renderGameButtons();
        }

        public void gameGUI() {
            textFont(data.UIFont);
            renderPlayerLevel();
            renderPlayerReputation();
            renderPlayerCoins();
            renderPlayerValidStamps();
            notificationManager.renderNotifications();
        }

        public void pausedGUI() {
            textFont(data.officialText);
            textSize(displayDensity * 18.0f);
            fill(0.0f, 0.0f, 0.0f, 100.0f);
            stroke(0.0f, 0.0f, 0.0f, 120.0f);
            strokeWeight(displayDensity * 2.0f);
            // The box pads the centered "Paused" text by 5 dp on each side. It spans from 325 dp
            // to 295 dp above the bottom, and the text baseline sits at 300 dp.
            rect(((width / 2.0f) - (textWidth("Paused") / 2.0f)) - (displayDensity * 5.0f), height - (displayDensity * 325.0f), textWidth("Paused") + (displayDensity * 10.0f), displayDensity * 30.0f);
            fill(255);
            noStroke();
            text("Paused", (width / 2.0f) - (textWidth("Paused") / 2.0f), height - (displayDensity * 300.0f));
        }

        public void pausedSettingsGUI() {
            textSize(displayDensity * 18.0f);
            fill(0.0f, 0.0f, 0.0f, 100.0f);
            stroke(0.0f, 0.0f, 0.0f, 120.0f);
            strokeWeight(displayDensity * 2.0f);
            rect(((width / 2.0f) - (textWidth("Paused - Settings") / 2.0f)) - (displayDensity * 5.0f), height - (displayDensity * 325.0f), textWidth("Paused - Settings") + (displayDensity * 10.0f), displayDensity * 30.0f);
            fill(255);
            noStroke();
            text("Paused - Settings", (width / 2.0f) - (textWidth("Paused - Settings") / 2.0f), height - (displayDensity * 300.0f));
        }

        public void renderViewingItem() {
            background(0);
            // viewingRandomItemID must be a valid index into renderer.randomItems. The image is
            // copied so the resizes below leave the shared stored image at its size.
            PImage image = renderer.randomItems.get(gui.viewingRandomItemID).copy();
            // Height 0 keeps the aspect ratio. The image is scaled to half the screen width, then
            // scaled down to fit height minus 100 dp if it is too tall, and drawn 50 dp from the
            // top.
            image.resize(floor(width / 2.0f), 0);
            if (image.height > height - (displayDensity * 100.0f)) {
                image.resize(0, floor(height - (displayDensity * 100.0f)));
            }
            image(image, (width / 2.0f) - (image.width / 2.0f), displayDensity * 50.0f);
        }

        public void renderPlayerLevel() {
            float f = 30.0f * displayDensity;
            float f2 = 10.0f * displayDensity;
            float f3 = 8.0f * displayDensity;
            float f4 = 140.0f * displayDensity;
            // The experience bar starts 8 dp before the level icon's right edge, so the two
            // overlap. At density 2 with a 70 px icon: 60 + 70 - 16 = 114 px.
            float f5 = f + (playerlevelIconBackground.width - f3);
            image(experienceBarBackground, f5, f2, f4, experienceBarBackground.height);
            fill(70.0f, 190.0f, 220.0f);
            noStroke();
            // Experience from 0 up to the level-up amount fills 0 to 140 dp of bar. At density 2
            // with 50 of 200 experience, the fill is 70 px of 280.
            rect(f5, f2 + (displayDensity * 8.0f), map(databaseManager.localExperience, 0.0f, databaseManager.localLevelUpExperience, 0.0f, f4), experienceBarBackground.height - (16.0f * displayDensity));
            textSize(displayDensity * 16.0f);
            // 3 is Processing's CENTER, so the level number is centered on the icon.
            textAlign(3, 3);
            image(playerlevelIconBackground, displayDensity * 30.0f, f2);
            fill(255);
            text(databaseManager.localLevel, (displayDensity * 30.0f) + (playerlevelIconBackground.width / 2.0f), f2 + (playerlevelIconBackground.height / 2.0f));
            // Resets to LEFT (21) and BASELINE (102) so later text calls keep their alignment. The
            // other header parts do the same.
            textAlign(21, 102);
        }

        void renderPlayerReputation() {
            float f = 30.0f * displayDensity;
            float f2 = displayDensity * 10.0f;
            float f3 = 8.0f * displayDensity;
            float f4 = 140.0f * displayDensity;
            textSize(displayDensity * 16.0f);
            textAlign(3, 3);
            // This local shadows PApplet.width and is only an x position: level icon x, plus icon
            // width, plus bar width, plus 8 dp gap.
            float width = f + (playerlevelIconBackground.width + f4 + f3);
            reputationManager.render(width, f2);
        }

        public void renderPlayerCoins() {
            float f = 30.0f * displayDensity;
            float f2 = displayDensity * 10.0f;
            float f3 = 8.0f * displayDensity;
            float f4 = 140.0f * displayDensity;
            textSize(16.0f * displayDensity);
            textAlign(3, 3);
            // The coin icon x adds up everything to its left: level icon, experience bar,
            // reputation icon and bar, with 8 dp gaps.
            float width = (f + ((reputationManager.reputationBarSize.x + playerReputationIconBackground.width + f3 + playerlevelIconBackground.width + f4) + f3));
            image(menuHeaderCoinIcon, width, f2);
            fill(255);
            textAlign(21, 3);
            text(databaseManager.localCoins, width + playerlevelIconBackground.width + (4.0f * displayDensity), f2 + menuHeaderCoinIcon.height / 2.0f);
            textAlign(21, 102);
        }

        public void renderPlayerValidStamps() {
            float f = 30.0f * displayDensity;
            float f2 = 10.0f * displayDensity;
            float f3 = 8.0f * displayDensity;
            float f4 = 140.0f * displayDensity;
            textSize(16.0f * displayDensity);
            textAlign(3, 3);
            // Same sum as the coins, plus the coin icon width and one more 8 dp gap.
            float width = f + ((reputationManager.reputationBarSize.x + playerReputationIconBackground.width + f3 + playerlevelIconBackground.width + menuHeaderCoinIcon.width + f3 + f4) + f3);
            image(menuHeaderValidStampIcon, width, f2);
            fill(255);
            textAlign(21, 3);
            text(databaseManager.localCorrectAnswers, width + playerlevelIconBackground.width + (4.0f * displayDensity), f2 + (menuHeaderValidStampIcon.height / 2.0f));
            textAlign(21, 102);
        }

        public void renderGameButtons() {
            textFont(data.officialText);
            for (Button button : gameButtons) {
                if (button.state == gameState) {
                    image(button.getImage(), button.position.x, button.position.y);
                    // An empty name draws only the image.
                    if (!Objects.equals(button.name, "")) {
                        fill(255);
                        textSize(displayDensity * 16.0f);
                        float f = (button.position.y + (10.0f * displayDensity)) + (button.size.y / 3.0f);
                        // A pressed button's label moves down 4 dp to follow the pressed image.
                        if (button.isClickedDown) {
                            f += displayDensity * 4.0f;
                        }
                        text(button.name, (button.position.x + (button.size.x / 2.0f)) - (textWidth(button.name) / 2.0f), f);
                    }
                }
            }
            renderGameToggles();
        }

        public void renderGameToggles() {
            for (ToggleButton toggleButton : gameToggleButtons) {
                if (toggleButton.state == gameState) {
                    image(toggleButton.getImage(), toggleButton.position.x, toggleButton.position.y);
                    if (!Objects.equals(toggleButton.name, "")) {
                        fill(255);
                        textSize(displayDensity * 12.0f);
                        // The existing shrink steps use sizes 12, 10, 8 and 6 dp against a limit
                        // of two thirds of the button width. A label still too wide at 6 dp is
                        // drawn overflowing.
                        float f = toggleButton.position.y + (displayDensity * 8.0f) + (toggleButton.size.y / 3.0f);
                        // Shrink the label step by step until it fits the button
                        if (textWidth(toggleButton.name) > toggleButton.size.x - (toggleButton.size.x / 3.0f)) {
                            textSize(displayDensity * 10.0f);
                        }
                        if (textWidth(toggleButton.name) > toggleButton.size.x - (toggleButton.size.x / 3.0f)) {
                            textSize(displayDensity * 8.0f);
                        }
                        if (textWidth(toggleButton.name) > toggleButton.size.x - (toggleButton.size.x / 3.0f)) {
                            textSize(displayDensity * 6.0f);
                        }
                        // The label is centered on a point one third across the button, plus 2 dp.
                        text(toggleButton.name, (toggleButton.position.x + (toggleButton.size.x / 3.0f)) - (textWidth(toggleButton.name) / 2.0f) + (displayDensity * 2.0f), f);
                    }
                }
            }
        }

        public void endTouch() {
            // Only the first pressed button fires its event. The event runs before the pressed
            // flag is cleared and the release sound plays.
            for (Button button : gameButtons) {
                if (button.isClickedDown) {
                    guiEvents.buttonClickEvents(button.event);
                    button.isClickedDown = false;
                    button.playButtonUpSound();
                    break;
                }
            }
            // Pages get endTouch even when a button has just fired.
            for (GUIPage guipage : pages) {
                if (guipage.forGameState.equals(gameState)) {
                    guipage.endTouch();
                }
            }
        }

        /**
         * Tests stop at the first hit, in this order: buttons, pages, toggles. Here buttons and
         * toggles are not filtered by gameState, but pages are.
         */
        public boolean clicked(float touchX, float touchY) {
            for (Button button : gameButtons) {
                if (button.clicked(touchX, touchY)) {
                    return true;
                }
            }
            for (GUIPage guipage : pages) {
                if (guipage.forGameState.equals(gameState) && guipage.clicked(touchX, touchY)) {
                    return true;
                }
            }
            for (ToggleButton toggleButton : gameToggleButtons) {
                if (toggleButton.clicked(touchX, touchY)) {
                    return true;
                }
            }
            return false;
        }
    }
}
