package com.master.bordercrossing;

import processing.core.PApplet;
import processing.core.PImage;
import processing.core.PVector;

public class Game extends PApplet {

  AchievementManager achievementManager;
  DatabaseManager databaseManager;
  GUI gui;
  PersonManager personManager;
  RandomItemManager randomItemManager;
  SettingsManager settingsManager;
  SoundManager soundManager;
  ThemeManager themeManager;
  TutorialManager tutorialManager;
  VehicleManager vehicleManager;
  public GameState gameState = GameState.Startup;

  /**
   * The size, half-width and image fields are read as-is by the init methods and are never
   * assigned in them.
   */
  class GUILayout {

    PVector BUTTON_SIZE, TOGGLE_BUTTON_SIZE;
    float HALF_BUTTON_WIDTH;
    float HALF_SCREEN_WIDTH;
    PImage DEFAULT_BUTTON_IMAGE, DEFAULT_BUTTON_DOWN_IMAGE, DEFAULT_TOGGLE_BUTTON_IMAGE, DEFAULT_TOGGLE_BUTTON_DOWN_IMAGE;

    /**
     * Buttons are centred across the width at x = HALF_SCREEN_WIDTH - HALF_BUTTON_WIDTH. For
     * example, a 1080 screen with 400-wide buttons gives x = 340. They sit 200, 150 and 100
     * density-scaled units above the bottom. Their actions are names handled in buttonClickEvents.
     */
    public void initPausedGameButtons() {
      // Pause Menu Buttons
      gui.gameButtons.add(new Button("Resume", "Resume", GameState.GamePaused, new PVector(HALF_SCREEN_WIDTH-HALF_BUTTON_WIDTH, height-displayDensity*200), BUTTON_SIZE, DEFAULT_BUTTON_IMAGE, DEFAULT_BUTTON_DOWN_IMAGE));
      gui.gameButtons.add(new Button("Settings", "ViewInGameSettings", GameState.GamePaused, new PVector(HALF_SCREEN_WIDTH-HALF_BUTTON_WIDTH, height-displayDensity*150), BUTTON_SIZE, DEFAULT_BUTTON_IMAGE, DEFAULT_BUTTON_DOWN_IMAGE));
      gui.gameButtons.add(new Button("Quit", "ToMainMenu", GameState.GamePaused, new PVector(HALF_SCREEN_WIDTH-HALF_BUTTON_WIDTH, height-displayDensity*100), BUTTON_SIZE, DEFAULT_BUTTON_IMAGE, DEFAULT_BUTTON_DOWN_IMAGE));
    }

    /**
     * The toggles sit 100, 50 and 0 density-scaled units above the vertical centre, and Back sits
     * 100 below it. Back fires "PauseGame", which returns to the pause menu.
     */
    public void initPausedGameSettingsButtons() {
      gui.gameToggleButtons.add(new ToggleButton("Music", "playMusic", GameState.GamePausedSettings, new PVector(HALF_SCREEN_WIDTH-HALF_BUTTON_WIDTH, height/2.0F-displayDensity*100), TOGGLE_BUTTON_SIZE, DEFAULT_TOGGLE_BUTTON_IMAGE, DEFAULT_TOGGLE_BUTTON_DOWN_IMAGE));
      gui.gameToggleButtons.add(new ToggleButton("Show Stamp Zone", "showStampItemZone", GameState.GamePausedSettings, new PVector(HALF_SCREEN_WIDTH-HALF_BUTTON_WIDTH, height/2.0F-displayDensity*50), TOGGLE_BUTTON_SIZE, DEFAULT_TOGGLE_BUTTON_IMAGE, DEFAULT_TOGGLE_BUTTON_DOWN_IMAGE));
      gui.gameToggleButtons.add(new ToggleButton("Auto Extend Stamper", "autoExtendStamper", GameState.GamePausedSettings, new PVector(HALF_SCREEN_WIDTH-HALF_BUTTON_WIDTH, height/2.0F), TOGGLE_BUTTON_SIZE, DEFAULT_TOGGLE_BUTTON_IMAGE, DEFAULT_TOGGLE_BUTTON_DOWN_IMAGE));
      gui.gameButtons.add(new Button("Back", "PauseGame", GameState.GamePausedSettings, new PVector(HALF_SCREEN_WIDTH-HALF_BUTTON_WIDTH, height/2.0F+displayDensity*100), BUTTON_SIZE, DEFAULT_BUTTON_IMAGE, DEFAULT_BUTTON_DOWN_IMAGE));
    }
  }

  class GUIEvents {
    /**
     * Exact action names are matched in the switch first, and unknown names fall to the empty
     * default. The prefix checks below run after the switch for every event, whether or not a case
     * matched.
     */
    public void buttonClickEvents(String event) {
      println("event");
      switch (event) {
      // Store cards are rebuilt after the ad and the no-ads purchase. The coin purchases leave the
      // cards as they are.
      case "reward-ad":
        openRewardAd();
        gui.guiLayout.createCardsForState(GameState.Store);
        break;
      case "buy:no-ads":
        println("buy:no-ads");
        purchaseNoAds();
        gui.guiLayout.createCardsForState(GameState.Store);
        break;
      case "buy:250coins":
        println("buy:250coins");
        purchaseCoins("250");
        break;
      case "buy:750coins":
        println("buy:750coins");
        purchaseCoins("750");
        break;
      case "buy:2500coins":
        println("buy:2500coins");
        purchaseCoins("2500");
        break;
      case "buy:10000coins":
        println("buy:10000coins");
        purchaseCoins("10000");
        break;
      case "theme-gate:1:purchase":
        databaseManager.themePurchaseGate(1);
        break;
      case "theme-workspace:1:purchase":
        println("theme-workspace:1:purchase");
        databaseManager.themePurchaseWorkbench(1);
        break;
      case "theme-workspace:2:purchase":
        println("theme-workspace:2:purchase");
        databaseManager.themePurchaseWorkbench(2);
        break;
      case "theme-workspace:3:purchase":
        println("theme-workspace:3:purchase");
        databaseManager.themePurchaseWorkbench(3);
        break;
      case "theme-workspace:4:purchase":
        println("theme-workspace:4:purchase");
        databaseManager.themePurchaseWorkbench(4);
        break;
      case "theme-workspace:5:purchase":
        println("theme-workspace:5:purchase");
        databaseManager.themePurchaseWorkbench(5);
        break;
      case "theme-workspace:6:purchase":
        println("theme-workspace:6:purchase");
        databaseManager.themePurchaseWorkbench(6);
        break;
      case "theme-workspace:1:select":
        println("theme-workspace:1:select");
        databaseManager.setSelectedWorkbenchID(1);
        break;
      case "theme-workspace:2:select":
        println("theme-workspace:2:select");
        databaseManager.setSelectedWorkbenchID(2);
        break;
      case "theme-workspace:3:select":
        println("theme-workspace:3:select");
        databaseManager.setSelectedWorkbenchID(3);
        break;
      case "theme-workspace:4:select":
        println("theme-workspace:4:select");
        databaseManager.setSelectedWorkbenchID(4);
        break;
      case "theme-workspace:5:select":
        println("theme-workspace:5:select");
        databaseManager.setSelectedWorkbenchID(5);
        break;
      case "theme-workspace:6:select":
        println("theme-workspace:6:select");
        databaseManager.setSelectedWorkbenchID(6);
        break;
      // Id 0 has a select case but no purchase case. The same holds for gate, stamp and stamp bar.
      case "theme-workspace:0:select":
        println("theme-workspace:0:select");
        databaseManager.setSelectedWorkbenchID(0);
        break;
      case "theme-stamp-bar:1:purchase":
        databaseManager.themePurchaseStampBar(1);
        break;
      case "theme-stamp-bar:2:purchase":
        databaseManager.themePurchaseStampBar(2);
        break;
      case "theme-stamp-bar:3:purchase":
        databaseManager.themePurchaseStampBar(3);
        break;
      case "theme-stamp-bar:4:purchase":
        databaseManager.themePurchaseStampBar(4);
        break;
      case "theme-stamp-bar:5:purchase":
        databaseManager.themePurchaseStampBar(5);
        break;
      case "theme-stamp:1:purchase":
        databaseManager.themePurchaseStamp(1);
        break;
      case "theme-stamp:2:purchase":
        databaseManager.themePurchaseStamp(2);
        break;
      case "theme-stamp:3:purchase":
        databaseManager.themePurchaseStamp(3);
        break;
      case "theme-stamp:4:purchase":
        databaseManager.themePurchaseStamp(4);
        break;
      case "theme-stamp:5:purchase":
        databaseManager.themePurchaseStamp(5);
        break;
      case "theme-gate:2:purchase":
        databaseManager.themePurchaseGate(2);
        break;
      case "theme-gate:3:purchase":
        databaseManager.themePurchaseGate(3);
        break;
      case "theme-gate:0:select":
        databaseManager.setSelectedGateID(0);
        break;
      case "theme-gate:1:select":
        databaseManager.setSelectedGateID(1);
        break;
      case "theme-gate:2:select":
        databaseManager.setSelectedGateID(2);
        break;
      case "theme-gate:3:select":
        databaseManager.setSelectedGateID(3);
        break;
      case "theme-stamp:0:select":
        databaseManager.setSelectedStampID(0);
        break;
      case "theme-stamp:1:select":
        databaseManager.setSelectedStampID(1);
        break;
      case "theme-stamp:2:select":
        databaseManager.setSelectedStampID(2);
        break;
      case "theme-stamp:3:select":
        databaseManager.setSelectedStampID(3);
        break;
      case "theme-stamp:4:select":
        databaseManager.setSelectedStampID(4);
        break;
      case "theme-stamp:5:select":
        databaseManager.setSelectedStampID(5);
        break;
      case "theme-stamp-bar:0:select":
        databaseManager.setSelectedStampBarID(0);
        break;
      case "theme-stamp-bar:1:select":
        databaseManager.setSelectedStampBarID(1);
        break;
      case "theme-stamp-bar:2:select":
        databaseManager.setSelectedStampBarID(2);
        break;
      case "theme-stamp-bar:3:select":
        databaseManager.setSelectedStampBarID(3);
        break;
      case "theme-stamp-bar:4:select":
        databaseManager.setSelectedStampBarID(4);
        break;
      case "theme-stamp-bar:5:select":
        databaseManager.setSelectedStampBarID(5);
        break;
      case "Quit":
        // Music is ended before exit().
        soundManager.endAllMusic();
        exit();
        break;
      // Buttons, themes and settings are set up before the state changes to RunningGame.
      case "StartGame":
        gui.guiLayout.initButtons();
        themeManager.loadThemes();
        databaseManager.loadSettings();
        soundManager.update();
        gameState = GameState.RunningGame;
        break;
      // Unlike StartGame, this leaves gameState and the themes unchanged.
      case "ResumeGame":
        gui.guiLayout.initButtons();
        databaseManager.loadSettings();
        soundManager.update();
        break;
      case "Resume":
        gameState = GameState.RunningGame;
        break;
      case "PauseGame":
        gameState = GameState.GamePaused;
        break;
      case "ViewInGameSettings":
        gameState = GameState.GamePausedSettings;
        break;
      case "ToMainMenu":
        gameState = GameState.MainMenu;
        soundManager.update();
        gui.guiLayout.updateMainMenuButtons();
        break;
      case "ToStats":
        gui.guiLayout.updateStatsLabels();
        gameState = GameState.Stats;
        break;
      case "ToSettings":
        gameState = GameState.Settings;
        break;
      case "ToStore":
        // Data is pulled before the cards are built so they use current values, and the state
        // switches last. The player upgrade shop below is the one shop that skips the pull.
        databaseManager.pullData();
        gui.guiLayout.createCardsForState(GameState.Store);
        gameState = GameState.Store;
        break;
      case "ToThemeShopGate":
        databaseManager.pullData();
        gui.guiLayout.createCardsForState(GameState.ThemeShopGate);
        gameState = GameState.ThemeShopGate;
        break;
      case "ToThemeShopStamp":
        databaseManager.pullData();
        gui.guiLayout.createCardsForState(GameState.ThemeShopStamp);
        gameState = GameState.ThemeShopStamp;
        break;
      case "ToThemeShopStampBar":
        databaseManager.pullData();
        gui.guiLayout.createCardsForState(GameState.ThemeShopStampBar);
        gameState = GameState.ThemeShopStampBar;
        break;
      case "ToThemeShopWorkspace":
        databaseManager.pullData();
        gui.guiLayout.createCardsForState(GameState.ThemeShopWorkspace);
        gameState = GameState.ThemeShopWorkspace;
        break;
      case "ToPlayerUpgradeShop":
        gui.guiLayout.createCardsForState(GameState.PlayerUpgradeShop);
        gameState = GameState.PlayerUpgradeShop;
        break;
      case "ToViewCollectedItems":
        databaseManager.pullData();
        gui.guiLayout.createCardsForState(GameState.ViewCollectedItems);
        gameState = GameState.ViewCollectedItems;
        break;
      case "ToViewAchievements":
        databaseManager.pullData();
        achievementManager.updateAchievementValues();
        gui.guiLayout.createCardsForState(GameState.ViewAchievements);
        gameState = GameState.ViewAchievements;
        break;
      case "showStampItemZone":
        // Toggle button
        settingsManager.toggleShowStampItemZone();
        break;
      case "autoExtendStamper":
        // Toggle button
        settingsManager.toggleAutoExtendStamper();
        break;
      case "playMusic":
        // Toggle button
        settingsManager.togglePlayMusic();
        break;
      case "PLAY_TUTORIAL":
        tutorialManager.startTutorial();
        break;
      // This only opens the confirmation state. The reset itself happens on RESET_ALL_YES.
      case "RESET_ALL":
        gameState = GameState.AreYouSure;
        break;
      // The stored tables and the in-memory traffic, person and random items are all cleared, so
      // nothing from the old save stays on screen.
      case "RESET_ALL_YES":
        databaseManager.deleteAllTables();
        vehicleManager.opposingTraffic.clear();
        vehicleManager.traffic.clear();
        personManager.personAtWindow = null;
        randomItemManager.randomItems.clear();
        gameState = GameState.MainMenu;
        break;
      default:
        break;
      }

      // Events carrying parameters are matched by prefix
      // View an item the user has collected.
      if (event.contains("view-item:")) {
        int itemId = Integer.parseInt(event.split(":")[1]);
        gui.viewItem(itemId);
      }

      // Expects "achievement-reward:<id>:<coins>", e.g. "achievement-reward:a3:50" adds 50 coins
      // for id "a3". The id stays a string and only the reward is parsed. Coins are added before
      // the reward is saved as collected. Achievement values are refreshed before the cards are
      // rebuilt, so the cards show the new state.
      if (event.contains("achievement-reward:")) {
        println("Event: " + event);
        String[] parts = event.split(":");
        String id = parts[1];
        int reward = Integer.parseInt(parts[2]);
        println("ID: " + id);
        println("Reward: " + reward);
        databaseManager.addCoins(reward);
        databaseManager.saveAchievementRewardCollected(id);
        achievementManager.updateAchievementValues();
        gui.guiLayout.createCardsForState(GameState.ViewAchievements);
      }
    }

    /**
     * The value is stored unchanged as the page's scroll amount.
     */
    public void scrollableSpaceEvents(String event, float value) {
      for (GUIPage page : gui.pages) {
        if (page.forGameState.equals(gameState)) {
          // Only pages for the current state react. Scroll events are named
          // "PAGE-SCROLL:<state>:Y", or "PAGE-SCROLL:<state>:<i>:X" for row i. An index outside
          // the existing scrollAmountX entries matches nothing and is ignored.
          if (event.equals("PAGE-SCROLL:" + page.forGameState + ":Y")) {
            page.scrollAmountY = value;
          } else {
            for (int i=0; i<page.scrollAmountX.size(); i++) {
              if (event.equals("PAGE-SCROLL:" + page.forGameState + ":" + i + ":X")) {
                page.scrollAmountX.set(i, value);
              }
            }
          }
        }
      }
    }
  }
}
