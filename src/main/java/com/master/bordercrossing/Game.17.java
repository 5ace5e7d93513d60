package com.master.bordercrossing;

import java.util.ArrayList;

import processing.core.PApplet;
import processing.core.PImage;
import processing.core.PVector;
import processing.data.FloatList;

public class Game extends PApplet {
    DatabaseManager databaseManager;
    GUI gui;
    Renderer renderer;

    /**
     * Layout helpers read width, height and displayDensity from the enclosing sketch. The sizes,
     * spacing lists, images and half-screen values must be set before any create method runs,
     * since every button is built from them.
     */
    class GUILayout {
        // Default GUI values
        PVector BUTTON_SIZE;
        PVector SMALL_BUTTON_SIZE;
        PVector TOGGLE_BUTTON_SIZE;

        float HALF_BUTTON_WIDTH;

        // Positions for generating buttons
        FloatList HEADER_BUTTON_Y_SPACING;
        FloatList HEADER_BUTTON_SPACING;

        // Default images
        PImage DEFAULT_BUTTON_IMAGE;
        PImage DEFAULT_BUTTON_DOWN_IMAGE;
        PImage DEFAULT_TOGGLE_BUTTON_IMAGE;
        PImage DEFAULT_TOGGLE_BUTTON_DOWN_IMAGE;

        float HALF_SCREEN_WIDTH;
        float HALF_SCREEN_HEIGHT;

        // <editor-fold defaultstate="collapsed" desc="Button lists">
        public ArrayList<Button> createThemeShopHeaderButtons(GameState forState) {
            ArrayList<Button> buttons = new ArrayList<>();
            // Workspace takes spacing index 3 and Stamper index 0, so the list order runs opposite
            // to the spacing order. HEADER_BUTTON_SPACING needs at least four entries and
            // HEADER_BUTTON_Y_SPACING at least three, or get fails.
            buttons.add(new Button("Workspace", "ToThemeShopWorkspace", forState, new PVector(HEADER_BUTTON_SPACING.get(3), HEADER_BUTTON_Y_SPACING.get(2)), SMALL_BUTTON_SIZE, DEFAULT_BUTTON_IMAGE, DEFAULT_BUTTON_DOWN_IMAGE));
            buttons.add(new Button("Gate", "ToThemeShopGate", forState, new PVector(HEADER_BUTTON_SPACING.get(2), HEADER_BUTTON_Y_SPACING.get(2)), SMALL_BUTTON_SIZE, DEFAULT_BUTTON_IMAGE, DEFAULT_BUTTON_DOWN_IMAGE));
            buttons.add(new Button("Stamp", "ToThemeShopStamp", forState, new PVector(HEADER_BUTTON_SPACING.get(1), HEADER_BUTTON_Y_SPACING.get(2)), SMALL_BUTTON_SIZE, DEFAULT_BUTTON_IMAGE, DEFAULT_BUTTON_DOWN_IMAGE));
            buttons.add(new Button("Stamper", "ToThemeShopStampBar", forState, new PVector(HEADER_BUTTON_SPACING.get(0), HEADER_BUTTON_Y_SPACING.get(2)), SMALL_BUTTON_SIZE, DEFAULT_BUTTON_IMAGE, DEFAULT_BUTTON_DOWN_IMAGE));
            return buttons;
        }

        public ArrayList<Button> createMainMenuButtons() {
            ArrayList<Button> buttons = new ArrayList<>();
            // Button tops sit at -75, -25, +25 and +75 density units from the screen centre, 50
            // apart. At density 1 on an 800 pixel tall screen that gives 325, 375, 425 and 475.
            float y = HALF_SCREEN_HEIGHT - (75 * displayDensity);
            buttons.add(new Button("Start", "StartGame", GameState.MainMenu, new PVector(HALF_SCREEN_WIDTH - HALF_BUTTON_WIDTH, y), BUTTON_SIZE, DEFAULT_BUTTON_IMAGE, DEFAULT_BUTTON_DOWN_IMAGE));
            y += 50 * displayDensity;
            buttons.add(new Button("Stats", "ToStats", GameState.MainMenu, new PVector(HALF_SCREEN_WIDTH - HALF_BUTTON_WIDTH, y), BUTTON_SIZE, DEFAULT_BUTTON_IMAGE, DEFAULT_BUTTON_DOWN_IMAGE));
            y += 50 * displayDensity;
            buttons.add(new Button("Settings", "ToSettings", GameState.MainMenu, new PVector(HALF_SCREEN_WIDTH - HALF_BUTTON_WIDTH, y), BUTTON_SIZE, DEFAULT_BUTTON_IMAGE, DEFAULT_BUTTON_DOWN_IMAGE));
            y += 50 * displayDensity;
            buttons.add(new Button("Quit", "Quit", GameState.MainMenu, new PVector(HALF_SCREEN_WIDTH - HALF_BUTTON_WIDTH, y), BUTTON_SIZE, DEFAULT_BUTTON_IMAGE, DEFAULT_BUTTON_DOWN_IMAGE));
            return buttons;
        }
        /**
         * Each matching page gets a fresh list. initButtons runs on that new list every time it is
         * replaced.
         */
        public void updateMainMenuButtons() {
            for (GUIPage page : gui.pages) {
                if (page.forGameState.equals(GameState.MainMenu)) {
                    page.buttons = createMainMenuButtons();
                    page.initButtons();
                }
            }
        }
        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc="Statistics">
        void updateStatsLabels() {
            for (GUIPage page : gui.pages) {
                if (page.forGameState.equals(GameState.Stats)) {
                    page.labels = createStatsLabels();
                }
            }
        }

        ArrayList<GUILabel> createStatsLabels() {
            ArrayList<GUILabel> labels = new ArrayList<>();

            // Rows start 28 density units below the header and step 24 apart. The left column
            // holds ten rows, and the last one adds no step.
            float startY = gui.headerHeight + (28 * displayDensity);

            // --- Left column of stats ---
            float leftX = 20 * displayDensity;

            labels.add(new GUILabel("Stamps Given: " + databaseManager.getStat("stamps_given"), 20, new PVector(leftX, startY), Alignment.Align_Left));
            startY += 24 * displayDensity;

            // The total is the sum of denied and let-in, the same sum used as the accuracy divisor
            // in the right column.
            labels.add(new GUILabel("Total People Stamped: " + (databaseManager.getStat("total_denied") + databaseManager.getStat("total_let_in")), 20, new PVector(leftX, startY), Alignment.Align_Left));
            startY += 24 * displayDensity;

            labels.add(new GUILabel("Correct Answers: " + databaseManager.getStat("correct_answers"), 20, new PVector(leftX, startY), Alignment.Align_Left));
            startY += 24 * displayDensity;

            labels.add(new GUILabel("Incorrect Answers: " + databaseManager.getStat("wrong_answers"), 20, new PVector(leftX, startY), Alignment.Align_Left));
            startY += 24 * displayDensity;

            labels.add(new GUILabel("Denied: " + databaseManager.getStat("total_denied"), 20, new PVector(leftX, startY), Alignment.Align_Left));
            startY += 24 * displayDensity;

            labels.add(new GUILabel("Approved: " + databaseManager.getStat("total_let_in"), 20, new PVector(leftX, startY), Alignment.Align_Left));
            startY += 24 * displayDensity;

            labels.add(new GUILabel("Good people denied: " + databaseManager.getStat("good_people_denied"), 20, new PVector(leftX, startY), Alignment.Align_Left));
            startY += 24 * displayDensity;

            labels.add(new GUILabel("Bad people approved: " + databaseManager.getStat("bad_people_let_in"), 20, new PVector(leftX, startY), Alignment.Align_Left));
            startY += 24 * displayDensity;

            labels.add(new GUILabel("Cars let in: " + databaseManager.getStat("cars_let_in"), 20, new PVector(leftX, startY), Alignment.Align_Left));
            startY += 24 * displayDensity;

            labels.add(new GUILabel("Trucks let in: " + databaseManager.getStat("trucks_let_in"), 20, new PVector(leftX, startY), Alignment.Align_Left));

            // --- Right column of stats ---
            float rightX = width / 2f;
            startY = gui.headerHeight + (28 * displayDensity); // Reset Y to align with left column

            // Calculate stamp accuracy
            float totalStamps = databaseManager.getStat("total_denied") + databaseManager.getStat("total_let_in");
            float correctStamps = databaseManager.getStat("correct_answers");
            // Round to 2 decimal places
            float stampAccuracy = Math.round((totalStamps > 0 ? (correctStamps / totalStamps) * 100 : 0) * 100f) / 100f;
            labels.add(new GUILabel("Stamp Accuracy: " + stampAccuracy + "%", 20, new PVector(rightX, startY), Alignment.Align_Left));
            startY += 24 * displayDensity;

            // Weight of trucks or cars gone past
            labels.add(new GUILabel("Weight past border: " + databaseManager.getStat("weight_crossed_border"), 20, new PVector(rightX, startY), Alignment.Align_Left));
            startY += 24 * displayDensity;

            // Amount that changed their mind
            labels.add(new GUILabel("Changed Mind: " + databaseManager.getStat("changed_mind"), 20, new PVector(rightX, startY), Alignment.Align_Left));
            startY += 24 * displayDensity;

            // Count the items that have been collected
            int itemsCollected = 0;
            // Items are counted by position, so the database's collected flags must use the same
            // indices as renderer.randomItems.
            for (int i = 0; i < renderer.randomItems.size(); i++) {
                if (databaseManager.isRandomItemCollected(i))
                    itemsCollected++;
            }
            labels.add(new GUILabel("Items collected: " + itemsCollected, 20, new PVector(rightX, startY), Alignment.Align_Left));

            return labels;
        }
        // </editor-fold> 

        // <editor-fold defaultstate="collapsed" desc="General">
        public ArrayList<ToggleButton> createSettingsToggles() {
            ArrayList<ToggleButton> toggles = new ArrayList<>();
            // The middle toggle's left edge sits on the centre line. The other two are one toggle
            // width plus 10 density units to either side, leaving a 10 unit gap between each pair.
            toggles.add(new ToggleButton("Music", "playMusic", GameState.Settings,
                    new PVector(HALF_SCREEN_WIDTH - TOGGLE_BUTTON_SIZE.x - 10 * displayDensity, HALF_SCREEN_HEIGHT - 100 * displayDensity),
                    TOGGLE_BUTTON_SIZE, DEFAULT_TOGGLE_BUTTON_IMAGE, DEFAULT_TOGGLE_BUTTON_DOWN_IMAGE));
            toggles.add(new ToggleButton("Show Stamp Zone", "showStampItemZone", GameState.Settings,
                    new PVector(HALF_SCREEN_WIDTH, HALF_SCREEN_HEIGHT - 100 * displayDensity),
                    TOGGLE_BUTTON_SIZE, DEFAULT_TOGGLE_BUTTON_IMAGE, DEFAULT_TOGGLE_BUTTON_DOWN_IMAGE));
            toggles.add(new ToggleButton("Auto Extend Stamper", "autoExtendStamper", GameState.Settings,
                    new PVector(HALF_SCREEN_WIDTH + TOGGLE_BUTTON_SIZE.x + 10 * displayDensity, HALF_SCREEN_HEIGHT - 100 * displayDensity),
                    TOGGLE_BUTTON_SIZE, DEFAULT_TOGGLE_BUTTON_IMAGE, DEFAULT_TOGGLE_BUTTON_DOWN_IMAGE));
            return toggles;
        }
        public ArrayList<Button> createSettingsButtons() {
            ArrayList<Button> buttons = new ArrayList<>();
            buttons.add(new Button("Reset All", "RESET_ALL", GameState.Settings, new PVector(width - BUTTON_SIZE.x - 10 * displayDensity, height - 100 * displayDensity), BUTTON_SIZE, DEFAULT_BUTTON_IMAGE, DEFAULT_BUTTON_DOWN_IMAGE));
            buttons.add(new Button("Tutorial", "PLAY_TUTORIAL", GameState.Settings, new PVector(100 * displayDensity, height - 100 * displayDensity), BUTTON_SIZE, DEFAULT_BUTTON_IMAGE, DEFAULT_BUTTON_DOWN_IMAGE));
            return buttons;
        }
        public ArrayList<Button> createAreYouSureButtons() {
            ArrayList<Button> buttons = new ArrayList<>();
            // The two buttons sit either side of the centre line with 20 density units between
            // them. Cancel reuses the ToSettings action.
            buttons.add(new Button("Reset All", "RESET_ALL_YES", GameState.AreYouSure, new PVector(width / 2f - BUTTON_SIZE.x - 10 * displayDensity, height / 2f), BUTTON_SIZE, DEFAULT_BUTTON_IMAGE, DEFAULT_BUTTON_DOWN_IMAGE));
            buttons.add(new Button("Cancel", "ToSettings", GameState.AreYouSure, new PVector(width / 2f + 10 * displayDensity, height / 2f), BUTTON_SIZE, DEFAULT_BUTTON_IMAGE, DEFAULT_BUTTON_DOWN_IMAGE));
            return buttons;
        }

        public void createCardsForState(GameState state) {
            for (GUIPage page : gui.pages) {
                if (page.forGameState.equals(state)) {
                    // Recreate cards with latest database data
                    page.cards = createCards(page.cardGenerationName);
                    // Recalculate scrollbars based on new card count
                    page.updateScrollbars();
                }
            }
        }

        // </editor-fold> 
    }
}
