package com.master.bordercrossing;

import android.app.Activity;
import android.os.Vibrator;
import android.util.Log;

import cassette.audiofiles.SoundFile;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import ketai.data.KetaiSQLite;

import processing.core.PApplet;
import processing.core.PFont;
import processing.core.PGraphics;
import processing.core.PImage;
import processing.core.PVector;
import processing.data.FloatList;
import processing.data.JSONObject;
import processing.event.TouchEvent;

/**
 * Processing sketch that owns the managers and the global gameState. The tutorial, manager and
 * achievement classes are inner classes, so they draw through this applet and read its fields
 * directly.
 *
 * The inner document classes are non-static, so they use this sketch's random(), mouse position,
 * screen size, drawing calls and the data and manager fields directly.
 *
 * Processing sketch that owns the GUI widgets as inner classes so they can read width,
 * displayDensity, gameState and the shared button sounds directly.
 *
 * Main sketch. Holds the managers and the current game state that the GUI and pages are keyed on.
 */
public class Game extends PApplet {

    public class GateManager {

        Gate trafficGate;

        GateManager(){
            // Placed relative to the road image. With a road height of 1100, y is 1100 - 1100 /
            // 2.2 = 600 and x is width / 2 - 366.7. This needs data to be built before the
            // GateManager.
            trafficGate = new Gate(new PVector(width / 2.0f - data.roadBackground.height / 3.0f, data.roadBackground.height - data.roadBackground.height / 2.2f));
        }

        void update(){
            trafficGate.update();
        }

        void openGate(){
            trafficGate.openGate();
        }

        void closeGate() {
            trafficGate.closeGate();
        }

        void render() {
            trafficGate.render();
        }

    }


    Activity act;
    KetaiSQLite db;
    Game databaseActivity;
    Vibrator vibrator;

    SoundManager soundManager;
    Data data;
    DatabaseManager databaseManager;
    SettingsManager settingsManager;
    DateManager dateManager;
    TimelineManager timelineManager;
    GUI gui;
    TouchManager touchManager;
    PersonManager personManager;
    ToolShelfManager toolShelfManager;
    VehicleManager vehicleManager;
    Renderer renderer;
    RandomItemManager randomItemManager;
    GateManager gateManager;
    NotificationManager notificationManager;
    ConversationManager conversationManager;
    Counter updateSpeed;
    Counter renderSpeed;
    ReputationManager reputationManager;
    DifficultyManager difficultyManager;
    AchievementManager achievementManager;
    ThemeManager themeManager;
    TutorialManager tutorialManager;

    public enum GameState {
        Startup, MainMenu, Settings, AreYouSure, ThemeShopWorkspace, ThemeShopGate, ThemeShopStamp,
        ThemeShopStampBar, PlayerUpgradeShop, Stats, Store, ViewCollectedItems, ViewAchievements,
        ViewCollectedItem, RunningGame, RunningTutorial, GamePaused, GamePausedSettings
    }

    /**
     * Only ever constructed, for the update and render speeds.
     */
    class Counter {
    }

    public GameState gameState = GameState.Startup;

    int updateFPS = 60;
    /**
     * Integer division: 1000 / 60 gives 16 ms, so updates run about 62 times a second rather than
     * exactly 60.
     */
    long updateTime = 1000 / updateFPS;
    int pausedSymbolsFPS = 1;
    /**
     * With 1 symbol update per second this is 1000 ms between symbol flickers.
     */
    long pausedSymbolTime = 1000 / pausedSymbolsFPS;
    int scrollableSpaceFPS = 60;
    long updateScrollTime = 1000 / scrollableSpaceFPS;
    long timeBetweenAds = 180000;
    long showAdTime;
    final int MILLIS_BETWEEN_REWARD_ADS = 900000; // 900000 = 15 min
    long lastUpdated;
    long lastPausedSymbol;
    long lastUpdatedScroll;
    boolean UPDATING = false;
    boolean UPDATE_SYMBOLS = false;
    boolean onPauseInitialized;

    SoundFile button_down_sound;
    SoundFile button_up_sound;
    SoundFile drop_item;
    SoundFile printer_start;
    ArrayList<SoundFile> stamp_sounds;
    ArrayList<SoundFile> trash_sounds;
    ArrayList<SoundFile> woosh_sounds;
    SoundFile stampbar_extend;
    SoundFile stampbar_retract;

    SoundFile game_music;
    SoundFile menu_music;

    @Override
    public void settings() {
        fullScreen(P2D);
    }

    @Override
    public void setup() {
        background(0);
        textSize(24 * displayDensity);
        fill(255);
        // A placeholder drawn once, because the real setup is deferred to initGame on the first
        // focused frame of draw().
        text("...", width / 2.0f - textWidth("...") / 2, height / 2.0f);
        databaseActivity = this;
        db = new KetaiSQLite(databaseActivity);
        act = this.getActivity();
        vibrator = (Vibrator) act.getSystemService("vibrator"); // get vibrator

        // Seeding lastFocus with the current value stops checkFocus from seeing a change on the
        // first frame, before initGame has created soundManager.
        lastFocus = focused;

        // The first interstitial cannot appear until timeBetweenAds (180000 ms, 3 min) after
        // setup.
        showAdTime = millis() + timeBetweenAds;
    }

    boolean lastFocus;

    @Override
    public void draw() {
        if (focused) {
            switch (gameState) {
                case Startup:
                    initGame();
                    break;
                case MainMenu:
                case Settings:
                case AreYouSure:
                case ThemeShopWorkspace:
                case ThemeShopGate:
                case ThemeShopStamp:
                case ThemeShopStampBar:
                case PlayerUpgradeShop:
                case Stats:
                case Store:
                case ViewCollectedItems:
                case ViewAchievements:
                    gui.renderPages();
                    break;
                case ViewCollectedItem:
                    gui.renderViewingItem();
                    break;
                case RunningGame:
                    // Updates run at most once per updateTime and are frozen while the newspaper
                    // or the rule book is open, but rendering below still happens every frame. The
                    // UPDATING flag stops a second pass from starting while one is in progress.
                    if (!UPDATING && millis() >= lastUpdated && !timelineManager.showingNewspaper && !toolShelfManager.ruleBook.ruleBookOpened) {
                        UPDATING = true;
                        moveItems();

                        toolShelfManager.update();
                        renderer.updateClouds();
                        notificationManager.updateNotifications();
                        conversationManager.updateConversation();
                        dateManager.update();
                        gateManager.update();
                        vehicleManager.updateCars();
                        // The next update is due updateTime after this one finishes, so slow
                        // passes push later updates back rather than queuing them.
                        lastUpdated = millis() + updateTime;
                        UPDATING = false;
                    } else if (timelineManager.showingNewspaper) {
                        timelineManager.viewingNewspaper.update();
                    } else if (toolShelfManager.ruleBook.ruleBookOpened) {
                        updateSymbols(); // flicker now symbol
                    }
                    renderer.render();
                    break;
                case RunningTutorial:
                    tutorialManager.renderTutorial();
                    break;
                case GamePaused:
                case GamePausedSettings:
                    updateSymbols(); // flicker now symbol
                    renderer.render();
                    break;
            }
        }
        checkFocus();
    }

    void updateSymbols() {
        // Sets UPDATE_SYMBOLS at most once per pausedSymbolTime. This method only ever sets the
        // flag to true, never back to false.
        if (millis() >= lastPausedSymbol) {
            UPDATE_SYMBOLS = true;
            lastPausedSymbol = millis() + pausedSymbolTime;
        }
    }

    void moveItems() {
        // Every document and item is optional, so each is null-checked. Only those currently being
        // dragged are moved.
        if (personManager != null && personManager.personAtWindow != null) {
            if (personManager.personAtWindow.driversLicense != null && personManager.personAtWindow.driversLicense.beingMoved) {
                personManager.personAtWindow.driversLicense.movePosition();
            }
            if (personManager.personAtWindow.vehiclePermit != null && personManager.personAtWindow.vehiclePermit.beingMoved) {
                personManager.personAtWindow.vehiclePermit.movePosition();
            }
            if (personManager.personAtWindow.trailerPermit != null && personManager.personAtWindow.trailerPermit.beingMoved) {
                personManager.personAtWindow.trailerPermit.movePosition();
            }
            if (personManager.personAtWindow.passport != null && personManager.personAtWindow.passport.beingMoved) {
                personManager.personAtWindow.passport.movePosition();
            }

            if (personManager.personAtWindow.randomItem != null && personManager.personAtWindow.randomItem.beingMoved) {
                personManager.personAtWindow.randomItem.movePosition();
            }

        }

        if (randomItemManager != null) {
            for (RandomItem randomItem : randomItemManager.randomItems) {
                if (randomItem.beingMoved) {
                    randomItem.movePosition();
                }
            }
        }

        if (toolShelfManager != null && toolShelfManager.magnifyingGlass != null && toolShelfManager.magnifyingGlass.beingMoved) {
            toolShelfManager.magnifyingGlass.movePosition();
        }
    }

    public void openInterstitialAd() {
        // Shows at most one interstitial per timeBetweenAds. The deadline moves forward before the
        // ad is requested, and the request is handed to the Android UI thread.
        if(millis() > showAdTime) {showAdTime = millis() + timeBetweenAds;
            runOnUiThread(() -> ((MainActivity) getActivity()).showInterstitial());}
    }

    public void openRewardAd(){
        // The cooldown is measured in epoch time and read from the database, so it holds across
        // app restarts. The timestamp is saved before the ad is shown, so the 15 minutes start
        // even if the ad is never finished.
        if (databaseManager.currentEpochTime() > databaseManager.getLastWatchedRewardAd() + MILLIS_BETWEEN_REWARD_ADS) {
            databaseManager.saveLastWatchedRewardAd();
            getActivity().runOnUiThread(() -> ((MainActivity) getActivity()).showRewardAd());
        }
    }

    public void purchaseNoAds(){
        getActivity().runOnUiThread(() -> ((MainActivity) getActivity()).purchaseNoAds());
    }

    public void purchaseCoins(String str) {
        println("Purchasing Coins");
        getActivity().runOnUiThread(() -> ((MainActivity) getActivity()).purchaseCoins(str));
    }


    public void checkFocus() {
        // Acts only on a change in focus since the last frame, so gainFocus and loseFocus each
        // fire once per transition.
        if (focused != lastFocus) {
            if (focused) {
                gainFocus();
            } else {
                loseFocus();
            }
        }
        lastFocus = focused;
    }

    public void gainFocus() {
        System.out.println("APP GAINED FOCUS");
        // Clearing the stored state before update keeps the previous state from being reused after
        // focus returns.
        soundManager.state = null;
        soundManager.update();
    }

    public void loseFocus() {
        System.out.println("APP LOST FOCUS");
        soundManager.state = null;
        soundManager.endAllMusic();
    }

    /**
     * Runs from draw() while gameState is Startup and ends by leaving that state, so it runs once.
     */
    public void initGame() {
        System.out.println("##INIT GAME##");

        // Sounds load before the managers are created, and the managers are created before the
        // GUI, database, themes and dates are initialised.
        loadSounds();
        initClasses();

        System.out.println("#GUI INIT VARIABLES");
        gui.guiLayout.initVariables();
        System.out.println("#GUI LAYOUT BUTTONS");
        gui.guiLayout.initButtons();
        System.out.println("#GUI LAYOUT PAGES");
        gui.guiLayout.createAllPages();
        System.out.println("#INIT DB");
        databaseManager.init();
        themeManager.loadThemes();
        dateManager.loadDate();
        timelineManager.loadDailyTotals();
        achievementManager.updateAchievementValues();
        gui.guiLayout.updateMainMenuButtons();
        // The main menu is set first. startTutorial below overrides it with RunningTutorial when
        // the tutorial has not been completed.
        gameState = GameState.MainMenu;
        soundManager.update(); // set the apps sound
        System.out.println("##DONE INIT GAME##");
        // Created only after databaseManager.init(), because its constructor reads viewedTutorial.
        tutorialManager = new TutorialManager();
        if (!tutorialManager.tutorialCompleted) tutorialManager.startTutorial();
    }

    public void loadSounds() {
        System.out.println("*LOADING SOUNDS*");
        button_down_sound = new SoundFile(this, "sounds/ui/click_down.mp3");
        button_up_sound = new SoundFile(this, "sounds/ui/click_up.mp3");

        stampbar_extend = new SoundFile(this, "sounds/game/stamp_bar/extend.mp3");
        stampbar_retract = new SoundFile(this, "sounds/game/stamp_bar/retract.mp3");

        printer_start = new SoundFile(this, "sounds/game/printer/start.mp3");
        drop_item = new SoundFile(this, "sounds/game/item/drop.mp3");

        stamp_sounds = new ArrayList<>();
        // Files are numbered from 1, so stamp_1 is stored at index 0 and stamp_22 at index 21.
        for (int i = 1; i <= 22; i++) {
            stamp_sounds.add(new SoundFile(this, "sounds/game/stamp/" + "stamp_" + i + ".mp3"));
        }

        trash_sounds = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            trash_sounds.add(new SoundFile(this, "sounds/game/trash/" + "trash_" + i + ".mp3"));
        }

        woosh_sounds = new ArrayList<>();
        for (int i = 1; i <= 7; i++) {
            woosh_sounds.add(new SoundFile(this, "sounds/game/item/giveBack/" + "woosh_" + i + ".mp3"));
        }

        System.out.println("*DONE LOADING SOUNDS*");
    }

    public void playWooshSound() {
        int index = (int) random(0, 7);
        woosh_sounds.get(index).play();
    }


    public void playSmallDropItemSound() {
        drop_item.play();
    }

    public void playDropItemSound() {
        drop_item.play();
    }

    public void playPrinterStartSound() {
        printer_start.play();
    }

    public void playTrashSound() {
        int index = (int) random(0, 3);
        trash_sounds.get(index).play();
    }

    public void playStampSound() {
        int index = (int) random(0, 22);
        stamp_sounds.get(index).play();
    }

    public void playStampbarExtendSound() {
        stampbar_extend.play();
    }

    public void playStampbarRetractSound() {
        stampbar_retract.play();
    }

    public void initClasses() {
        System.out.println("*LOADING CLASSES*");

        System.out.println("#SOUND MANAGER");
        soundManager = new SoundManager();

        System.out.println("#SETTINGS MANAGER");
        settingsManager = new SettingsManager();

        System.out.println( "#DATABASE MANAGER");
        databaseManager = new DatabaseManager();

        System.out.println("#DATE MANAGER");
        dateManager = new DateManager();

        System.out.println("#TIMELINE MANAGER");
        timelineManager = new TimelineManager();

        System.out.println("#GUI");
        gui = new GUI();

        System.out.println("#TOUCH MANAGER");
        touchManager = new TouchManager();

        System.out.println("#DATA");
        data = new Data();

        System.out.println("#REPUTATION MANAGER");
        reputationManager = new ReputationManager();

        System.out.println("#DIFFICULTY MANAGER");
        difficultyManager = new DifficultyManager();

        System.out.println("#ACHIEVEMENT MANAGER");
        achievementManager = new AchievementManager();


        System.out.println("#PERSON MANAGER");
        personManager = new PersonManager();
        System.out.println("#TOOL SHELF MANAGER");
        toolShelfManager = new ToolShelfManager();
        System.out.println("#VEHICLE MANAGER");
        vehicleManager = new VehicleManager();

        System.out.println("#RENDERER");
        renderer = new Renderer();

        System.out.println("#RANDOM ITEM MANAGER");
        randomItemManager = new RandomItemManager();

        System.out.println("GATE MANAGER");
        gateManager = new GateManager();

        System.out.println("#NOTIFICATION MANAGER");
        notificationManager = new NotificationManager();

        System.out.println("CONVERSATION MANAGER");
        conversationManager = new ConversationManager();

        System.out.println("#UPDATE COUNTER");
        updateSpeed = new Counter();

        System.out.println("#RENDER COUNTER");
        renderSpeed = new Counter();

        System.out.println("#THEME MANAGER");
        themeManager = new ThemeManager();

        System.out.println("*DONE LOADING CLASSES*");
    }

    public int getLevelUpExperience(int level){
        // Experience needed is 200 per level. Level 3 needs 600.
        return floor(100 * level * 2);
    }

    @Override
    public void touchStarted() {
        // Touch handlers are called before initGame has created touchManager, so touches are
        // ignored until it exists.
        if (touchManager == null) return;
        // During play, touches go to gameTouch. Menus, tutorial and pause screens go to
        // startTouch.
        if (gameState == GameState.RunningGame) {
            touchManager.gameTouch();
        } else {
            touchManager.startTouch();
        }
    }

    @Override
    public void touchMoved() {
        if(touchManager == null)return;
        touchManager.moveTouches();
    }

    @Override
    public void touchEnded() {
        if(touchManager == null)return;
        touchManager.endTouch();
    }

    public void startMenuMusic() {
        // The old track is stopped before being replaced so two loops never play over each other.
        // Each call reloads the file from disk.
        if (menu_music != null) {
            menu_music.stop();
            menu_music = null;
        }
        menu_music = new SoundFile(this, "sounds/music/menu_music.mp3");
        menu_music.loop();
    }

    public void startGameMusic() {
        // The old track is stopped first for the same reason, and the file is reloaded on every
        // call.
        if (game_music != null) {
            game_music.stop();
            game_music = null;
        }
        game_music = new SoundFile(this, "sounds/music/game_music.mp3");
        game_music.loop();
    }

  class Data {
    PImage roadBackground;
    PImage roadSkyBackground;
    PImage roadShadowBackground;
    PImage windowBackground;
    PImage windowShadowBackground;
    PImage gates[];
    PImage workspaceBackground;
    PImage itemsBackground;
    PImage itemsShadowBackground;
    PImage workspaceStampHereBackground;

    PImage ruleBook;
    PImage ruleBookBackground;

    PImage ticketPrinter;


    //Items
    PImage driversLicenseBackground;
    PImage driversLicenseItemBackground;
    PImage hiddenDriversLicenseBackground;

    PImage vehiclePermitBackground;
    PImage vehiclePermitItemBackground;
    PImage hiddenVehiclePermitBackground;

    PImage passportBackground;
    PImage passportItemBackground;
    PImage hiddenPassportBackground;


    //People Images
    ArrayList<PImage> male_seniorImages = new ArrayList<PImage>();
    ArrayList<PImage> male_adultImages = new ArrayList<PImage>();
    ArrayList<PImage> male_youngAdultImages = new ArrayList<PImage>();
    ArrayList<PImage> female_seniorImages = new ArrayList<PImage>();
    ArrayList<PImage> female_adultImages = new ArrayList<PImage>();
    ArrayList<PImage> female_youngAdultImages = new ArrayList<PImage>();

    //All Names
    String[] maleFirstNames = loadStrings("names/male_firstnames.txt");
    String[] femaleFirstNames = loadStrings("names/female_firstnames.txt");
    String[] lastNames = loadStrings("names/lastnames.txt");

    //Fonts
    PFont officialText;
    PFont simpleHandwriting;
    PFont simpleWriting;
    PFont regularText;
    PFont UIFont;

    //Names and prices for themes
    String[] workspaceNames;
    int[] workspacePrices;

    String[] gateNames;
    int[] gatePrices;

    String[] stampNames;
    int[] stampPrices;

    String[] stampBarNames;
    int[] stampBarPrices;

    /**
     * The sizes in images() come from the sketch's current width and height when Data is
     * constructed.
     */
    Data() {
      images();
      fonts();
      namesAndPrices();
    }

    void namesAndPrices() {
      workspaceNames = new String[] {"Default", "Default Clean", "Wood", "Light Wood", "Dark Wood", "Marble", "Gold"};
      workspacePrices = new int[] {0, 250, 500, 750, 1000, 3000, 5000};

      gateNames = new String[] {"Default", "Wood", "Steel", "Gold"};
      gatePrices = new int[] {0, 500, 1000, 2500};

      stampNames = new String[] {"Default", "Type 1", "Type 2", "Type 3", "Type 4", "Type 5"};
      stampPrices = new int[] {0, 250, 250, 250, 500, 500};

      stampBarNames = new String[] {"Default", "Wood", "Light Wood", "Dark Wood", "Marble", "Gold"};
      stampBarPrices = new int[] {0, 500, 750, 1000, 3000, 5000};
    }

    void images() {
      roadBackground = loadImage("images/road_background.png");
      roadSkyBackground = loadImage("images/road_sky_background.png");
      roadShadowBackground = loadImage("images/road_shadow_background.png");
      windowBackground = loadImage("images/windowBackground/window_background_0.png");
      windowShadowBackground = loadImage("images/windowBackground/window_shadow_background.png");

      // The road is resized first because the later window, workspace and items sizes use its
      // height. For example, with a height of 900 the road is 300 tall, and the window and items
      // panels are each (900-300)/2 = 300.
      roadBackground.resize(width, height/3);
      roadSkyBackground.resize(width, height/3);
      roadShadowBackground.resize(width, height/3);
      windowBackground.resize(width/3, (height-roadBackground.height)/2);
      windowShadowBackground.resize(width/3, (height-roadBackground.height)/2);

      // This must come after the road resize, because it sizes by roadBackground.height. It must
      // also come before the item resizes below, which read itemsBackground.width.
      loadWorkspaceBackground(0);

      driversLicenseBackground = loadImage("images/items/driversLicense/driversLicenseBackground.png");
      driversLicenseItemBackground = loadImage("images/items/driversLicense/driversLicenseItemBackground.png");
      hiddenDriversLicenseBackground = loadImage("images/items/driversLicense/driversLicenseItemBackground.png");

      // A resize height of 0 keeps the aspect ratio. With itemsBackground 400 wide, this thumbnail
      // is 66 wide, the opened documents are (int)(400/1.75) = 228, and the passport thumbnail
      // (width/5) is 80.
      driversLicenseItemBackground.resize(itemsBackground.width/6, 0);
      driversLicenseBackground.resize((int) (itemsBackground.width/1.75), 0);
      hiddenDriversLicenseBackground.resize((int) (itemsBackground.width/1.75), 0);

      vehiclePermitBackground = loadImage("images/items/vehiclePermit/vehiclePermitBackground.png");
      vehiclePermitItemBackground = loadImage("images/items/vehiclePermit/vehiclePermitItemBackground.png");
      hiddenVehiclePermitBackground = loadImage("images/items/vehiclePermit/vehiclePermitItemBackground.png");

      vehiclePermitItemBackground.resize(itemsBackground.width/6, 0);
      vehiclePermitBackground.resize((int) (itemsBackground.width/1.75), 0);
      hiddenVehiclePermitBackground.resize((int) (itemsBackground.width/1.75), 0);

      passportBackground = loadImage("images/items/passport/passportBackground.png");
      passportItemBackground = loadImage("images/items/passport/passportItemBackground.png");
      hiddenPassportBackground = loadImage("images/items/passport/passportItemBackground.png");

      passportItemBackground.resize(itemsBackground.width/5, 0);
      passportBackground.resize((int) (itemsBackground.width/1.75), 0);
      hiddenPassportBackground.resize((int) (itemsBackground.width/1.75), 0);

      loadPeopleImages();
      loadGateBackground(0);

      ruleBook = loadImage("images/rule_book.png");
      ruleBookBackground = loadImage("images/rulebook_background.png");
      ticketPrinter = loadImage("images/ticket_printer.png");
    }

    void loadGateBackground(int gateNumber) {
      String type = "regular";

      switch (gateNumber) {
        // default sits above case 0, so any gate number outside 0..3 falls through to "regular".
        default:
        case 0:
          type = "regular";
          break;
        case 1:
          type = "wood";
          break;
        case 2:
          type = "steel";
          break;
        case 3:
          type = "gold";
          break;
      }

      println("loading gate: " + type);

      // A new array is built on every call. Index 0 is closed, 1 and 2 are opening frames, and 3
      // is open.
      gates = new PImage[4];
      gates[0] = loadImage("images/gate/" + type + "/gate_closed.png");
      gates[1] = loadImage("images/gate/" + type + "/gate_opening_1.png");
      gates[2] = loadImage("images/gate/" + type + "/gate_opening_2.png");
      gates[3] = loadImage("images/gate/" + type + "/gate_open.png");

      //Rebuild the traffic gate graphic with the new images
      if (gateManager != null)
        gateManager.trafficGate.createGraphic();
    }

    /**
     * typeNumber goes straight into the file names with no range check, unlike loadGateBackground.
     */
    void loadWorkspaceBackground(int typeNumber) {
      workspaceBackground = loadImage("images/workspace/workspace_background_" + typeNumber + ".png");
      PImage workspaceStampBackground = loadImage("images/workspace/workspace_stamp_here_background.png");

      workspaceBackground.resize(width-width/3, height-roadBackground.height);
      workspaceStampBackground.resize(width-width/3, height-roadBackground.height);

      // The stamp-here overlay is flattened onto the current workspace image. Calling this method
      // again rebuilds it, so both always match the selected theme.
      PGraphics workspaceStampHereBackgroundGraphic = createGraphics(workspaceBackground.width, workspaceBackground.height);

      workspaceStampHereBackgroundGraphic.beginDraw();
      workspaceStampHereBackgroundGraphic.image(workspaceBackground, 0, 0);
      workspaceStampHereBackgroundGraphic.image(workspaceStampBackground, 0, 0);
      workspaceStampHereBackgroundGraphic.endDraw();

      workspaceStampHereBackground = workspaceStampHereBackgroundGraphic.get();

      itemsBackground = loadImage("images/workspace/items_background_" + typeNumber + ".png");
      itemsShadowBackground = loadImage("images/workspace/items_shadow_background.png");
      // Every items theme is scaled to the same width/3, so the item sizes computed once in
      // images() still fit after a workspace theme change.
      itemsBackground.resize(width/3, (height-roadBackground.height)/2);
      itemsShadowBackground.resize(width/3, (height-roadBackground.height)/2);
    }

    void loadPeopleImages() {
      println("Loading People Images");
      println("Window background mid height: " + windowBackground.height/2);

      // These loop limits must equal the number of numbered files in each folder.
      for (int j = 1; j <= 17; j++) {
        male_seniorImages.add(loadImage("images/people/male/senior/male_senior_" + j + ".png"));
      }

      for (int j = 1; j <= 11; j++) {
        male_adultImages.add(loadImage("images/people/male/adult/male_adult_" + j + ".png"));
      }

      for (int j = 1; j <= 8; j++) {
        male_youngAdultImages.add(loadImage("images/people/male/youngAdult/male_youngAdult_" + j + ".png"));
      }

      for (int j = 1; j <= 10; j++) {
        female_seniorImages.add(loadImage("images/people/female/senior/female_senior_" + j + ".png"));
      }

      for (int j = 1; j <= 13; j++) {
        female_adultImages.add(loadImage("images/people/female/adult/female_adult_" + j + ".png"));
      }

      for (int j = 1; j <= 14; j++) {
        female_youngAdultImages.add(loadImage("images/people/female/youngAdult/female_youngAdult_" + j + ".png"));
      }
    }

    void fonts() {
      officialText = loadFont("fonts/OfficialText.vlw");
      simpleHandwriting = loadFont("fonts/Handwriting.vlw");
      simpleWriting = createFont("fonts/SimpleWriting.ttf", 32);
      regularText = createFont("fonts/ARDOURGM.TTF", 32);
      UIFont = createFont("fonts/UI_Font.ttf", 32);
    }
  }

  //Manages all data to do with the themes and contains functions to change the themes
  class ThemeManager {
    int stampThemeID;
    int stamperBarThemeID;
    int workspaceThemeID;
    int gateThemeID;

    ThemeManager () {
      setDefaults();
    }

    /**
     * This only resets the IDs. Textures and backgrounds keep whatever was loaded last.
     */
    void setDefaults() {
      stampThemeID = 0;
      stamperBarThemeID = 0;
      workspaceThemeID = 0;
      gateThemeID = 0;

    }

    /**
     * This needs databaseManager, toolShelfManager and data to be assigned already.
     */
    void loadThemes() {
      setTheme(databaseManager.getSelectedStampID(), databaseManager.getSelectedStampBarID(), databaseManager.getSelectedWorkbenchID(), databaseManager.getSelectedGateID());
    }

    /**
     * Each argument is an index into the matching name/price arrays in Data. Every call reloads
     * the workspace and gate images from disk.
     */
    void setTheme (int stampTheme, int stamperBarTheme, int workspaceTheme, int gateTheme) {
      stampThemeID = stampTheme;
      stamperBarThemeID = stamperBarTheme;
      workspaceThemeID = workspaceTheme;
      gateThemeID = gateTheme;

      toolShelfManager.stamper.setStampTexture(stampTheme);
      toolShelfManager.stamper.setStampBarTexture(stamperBarTheme);
      data.loadWorkspaceBackground(workspaceTheme);
      data.loadGateBackground(gateTheme);
    }

    void setStampTheme (int stampTheme) {
      stampThemeID = stampTheme;
      toolShelfManager.stamper.setStampTexture(stampTheme);
    }
    void setStamperBarTheme (int stamperBarTheme) {
      stamperBarThemeID = stamperBarTheme;
      toolShelfManager.stamper.setStampBarTexture(stamperBarTheme);
    }
    void setWorkspaceTheme (int workspaceTheme) {
      workspaceThemeID = workspaceTheme;
      data.loadWorkspaceBackground(workspaceTheme);
    }
    void setGateTheme (int gateTheme) {
      gateThemeID = gateTheme;
      data.loadGateBackground(gateTheme);
    }
  }

    /**
     * In the order Tutorial.nextStep walks them.
     */
    enum TutorialStep {
        Welcome, GameObjective, Level, Reputation, Reputation2, Coins, Coins2, Coins3, CorrectStamps,
        CorrectStamps2, CollectableTab, CollectableTab2, AchievementsTab, AchievementsTab2, ThemeShopTab,
        ThemeShopTab2, StoreTab, StoreTab2, PersonWindow, ItemDesk, TimeAndWeight, TimeAndWeight2,
        Workspace, Workspace2, Workspace3, Workspace4, TicketPrinter, TicketPrinter2, Garbage, Rulebook,
        Rulebook2, Rulebook3, Stamper, Stamper2, MagnifyingGlass, MagnifyingGlass2, Traffic, Traffic2,
        MenuButton, MenuButton2
    }

    /**
     * Walks the player through the screen, one step at a time. Each render dims the scene and then
     * redraws only the element the current step describes.
     */
    class Tutorial {
        TutorialStep currentStep;
        String text;

        /**
         * Text is filled in at once so the first render has something to show.
         */
        Tutorial() {
            currentStep = TutorialStep.Welcome;
            setText();
        }

        /**
         * The switch has no default. A step without a case here keeps the text of the previous
         * step.
         */
        void setText() {
            switch (currentStep) {
                case Welcome: {
                    text = "Welcome to Border Crossing";
                    break;
                }
                case GameObjective: {
                    text = "Your objective is to stamp as many passports as you can without making mistakes.";
                    break;
                }
                case Level: {
                    text = "This is your current player level and experience";
                    break;
                }
                case Reputation: {
                    text = "This is your current reputation grade";
                    break;
                }
                case Reputation2: {
                    text = "The higher your reputation, the more complex the rules will be and the more experience you will get.";
                    break;
                }
                case Coins: {
                    text = "This is your current coin balance";
                    break;
                }
                case Coins2: {
                    text = "You can use coins to buy themes.";
                    break;
                }
                case Coins3: {
                    text = "You earn coins by stamping passports correctly.";
                    break;
                }
                case CorrectStamps: {
                    text = "These are the amount of stamps you have correctly given.";
                    break;
                }
                case CorrectStamps2: {
                    text = "Some themes require you to have a certain amount of correct stamps given.";
                    break;
                }
                case CollectableTab: {
                    text = "This is the collectables tab.";
                    break;
                }
                case CollectableTab2: {
                    text = "You can view the items that you have collected here.";
                    break;
                }
                case AchievementsTab:{
                    text = "This is the achievements tab.";
                    break;
                }
                case AchievementsTab2: {
                    text = "You can view the achievements that you have unlocked here.";
                    break;
                }
                case ThemeShopTab: {
                    text = "This is the theme shop tab.";
                    break;
                }
                case ThemeShopTab2: {
                    text = "You can buy themes here for different things such as the gate or your workspace.";
                    break;
                }
                case StoreTab: {
                    text = "This is the store tab.";
                    break;
                }
                case StoreTab2: {
                    text = "You can purchase no ads or more coins here.";
                    break;
                }
                case PersonWindow: {
                    text = "This is the main window in which people will arrive.";
                    break;
                }
                case ItemDesk: {
                    text = "This is where the person will put all of their items down onto.";
                    break;
                }
                case TimeAndWeight: {
                    text = "This is the current time and weight of the vehicle";
                    break;
                }
                case TimeAndWeight2: {
                    text = "Check this to make sure things arent expired or overweight.";
                    break;
                }
                case Workspace: {
                    text = "This is your workspace.";
                    break;
                }
                case Workspace2: {
                    text = "You can move items from the desk to here.";
                    break;
                }
                case Workspace3: {
                    text = "You can then review the details on the items.";
                    break;
                }
                case Workspace4: {
                    text = "Then you will need to stamp the passport.";
                    break;
                }
                case TicketPrinter: {
                    text = "This is the ticket printer.";
                    break;
                }
                case TicketPrinter2: {
                    text = "If you make mistakes, this will print them out.";
                    break;
                }
                case Garbage: {
                    text = "This is a garbage can, you can recycle certain items here.";
                    break;
                }
                case Rulebook: {
                    text = "This is the rulebook.";
                    break;
                }
                case Rulebook2: {
                    text = "You can use this to review the current rules.";
                    break;
                }
                case Rulebook3: {
                    text = "Ensure to check this when your reputation changes.";
                    break;
                }
                case Stamper: {
                    text = "This is the stamper.";
                    break;
                }
                case Stamper2: {
                    text = "You will use this to stamp the passport.";
                    break;
                }
                case MagnifyingGlass: {
                    text = "This is a magnifying glass.";
                    break;
                }
                case MagnifyingGlass2: {
                    text = "You can use this to view the details of an item better.";
                    break;
                }
                case Traffic: {
                    text = "This is a view of outside.";
                    break;
                }
                case Traffic2: {
                    text = "Here you can see the traffic for your gate.";
                    break;
                }
                case MenuButton: {
                    text = "This is the menu button.";
                    break;
                }
                case MenuButton2: {
                    text = "You can use this to access game settings or quit to menu.";
                    break;
                }
            }
        }

        /**
         * Step order is fixed by this chain, not by the order of the TutorialStep constants. A new
         * step must be linked in here, given text in setText and given a case in render.
         */
        void nextStep() {
            switch (currentStep) {
                case Welcome: {
                    currentStep = TutorialStep.GameObjective;
                    break;
                }
                case GameObjective: {
                    currentStep = TutorialStep.Level;
                    break;
                }
                case Level: {
                    currentStep = TutorialStep.Reputation;
                    break;
                }
                case Reputation: {
                    currentStep = TutorialStep.Reputation2;
                    break;
                }
                case Reputation2: {
                    currentStep = TutorialStep.Coins;
                    break;
                }
                case Coins: {
                    currentStep = TutorialStep.Coins2;
                    break;
                }
                case Coins2: {
                    currentStep = TutorialStep.Coins3;
                    break;
                }
                case Coins3: {
                    currentStep = TutorialStep.CorrectStamps;
                    break;
                }
                case CorrectStamps: {
                    currentStep = TutorialStep.CorrectStamps2;
                    break;
                }
                case CorrectStamps2: {
                    currentStep = TutorialStep.CollectableTab;
                    break;
                }
                case CollectableTab: {
                    currentStep = TutorialStep.CollectableTab2;
                    break;
                }
                case CollectableTab2: {
                    currentStep = TutorialStep.AchievementsTab;
                    break;
                }
                case AchievementsTab: {
                    currentStep = TutorialStep.AchievementsTab2;
                    break;
                }
                case AchievementsTab2: {
                    currentStep = TutorialStep.ThemeShopTab;
                    break;
                }
                case ThemeShopTab: {
                    currentStep = TutorialStep.ThemeShopTab2;
                    break;
                }
                case ThemeShopTab2: {
                    currentStep = TutorialStep.StoreTab;
                    break;
                }
                case StoreTab: {
                    currentStep = TutorialStep.StoreTab2;
                    break;
                }
                case StoreTab2: {
                    currentStep = TutorialStep.PersonWindow;
                    break;
                }
                case PersonWindow: {
                    currentStep = TutorialStep.ItemDesk;
                    break;
                }
                case ItemDesk: {
                    currentStep = TutorialStep.TimeAndWeight;
                    break;
                }
                case TimeAndWeight: {
                    currentStep = TutorialStep.TimeAndWeight2;
                    break;
                }
                case TimeAndWeight2: {
                    currentStep = TutorialStep.Workspace;
                    break;
                }
                case Workspace: {
                    currentStep = TutorialStep.Workspace2;
                    break;
                }
                case Workspace2: {
                    currentStep = TutorialStep.Workspace3;
                    break;
                }
                case Workspace3: {
                    currentStep = TutorialStep.Workspace4;
                    break;
                }
                case Workspace4: {
                    currentStep = TutorialStep.TicketPrinter;
                    break;
                }
                case TicketPrinter: {
                    currentStep = TutorialStep.TicketPrinter2;
                    break;
                }
                case TicketPrinter2: {
                    currentStep = TutorialStep.Garbage;
                    break;
                }
                case Garbage: {
                    currentStep = TutorialStep.Rulebook;
                    break;
                }
                case Rulebook: {
                    currentStep = TutorialStep.Rulebook2;
                    break;
                }
                case Rulebook2: {
                    currentStep = TutorialStep.Rulebook3;
                    break;
                }

                case Rulebook3: {
                    currentStep = TutorialStep.Stamper;
                    break;
                }

                case Stamper: {
                    currentStep = TutorialStep.Stamper2;
                    break;
                }

                case Stamper2: {
                    currentStep = TutorialStep.MagnifyingGlass;
                    break;
                }

                case MagnifyingGlass: {
                    currentStep = TutorialStep.MagnifyingGlass2;
                    break;
                }

                case MagnifyingGlass2: {
                    currentStep = TutorialStep.Traffic;
                    break;
                }

                case Traffic: {
                    currentStep = TutorialStep.Traffic2;
                    break;
                }

                case Traffic2: {
                    currentStep = TutorialStep.MenuButton;
                    break;
                }

                case MenuButton: {
                    currentStep = TutorialStep.MenuButton2;
                    break;
                }

                case MenuButton2: {
                    // A null step marks the end of the tutorial. TutorialManager.nextStep checks
                    // for null to save the viewed flag and return to the main menu.
                    currentStep = null;
                    break;
                }
            }

            // Without this guard, setText would switch on a null enum and throw a
            // NullPointerException.
            if (currentStep != null) {
                setText();
            }
        }

        void render() {
            background(0);
            fill(255);
            textSize(18 * displayDensity);

            // Never called with a null step: TutorialManager drops the tutorial as soon as the
            // step becomes null, and switching on null would throw. A step with no case here shows
            // only the black background.
            switch (currentStep) {
                case Welcome:
                case GameObjective:{
                    renderTutorialText(width / 2f, height / 2f, "CENTER");
                    break;
                }

                case Level: {
                    // The background is drawn first so the highlighted element and the text drawn
                    // after it sit above the dimming.
                    renderFadedBackground();
                    gui.renderPlayerLevel();
                    renderTutorialText(width / 2f, height / 3.5f, "CENTER");
                    break;
                }

                case Reputation:
                case Reputation2:{
                    renderFadedBackground();
                    gui.renderPlayerReputation();
                    renderTutorialText(width / 2f, height / 3.5f, "CENTER");

                    break;
                }

                case Coins:
                case Coins2:
                case Coins3: {
                    renderFadedBackground();
                    gui.renderPlayerCoins();
                    renderTutorialText(width / 2f, height / 3.5f, "CENTER");

                    break;
                }

                case CorrectStamps:
                case CorrectStamps2: {
                    renderFadedBackground();
                    gui.renderPlayerValidStamps();
                    renderTutorialText(width / 2f, height / 3.5f, "CENTER");

                    break;
                }

                case CollectableTab:
                case CollectableTab2: {
                    renderFadedBackground();

                    // Only the first main menu page is searched
                    search: {
                        for (GUIPage page: gui.pages) {
                            if (page.forGameState == GameState.MainMenu) {
                                for (Button button: page.buttons) {
                                    if (Objects.equals(button.name, "Collectables")) {
                                        renderButton(button);
                                        break search;
                                    }
                                }
                                // Leaves after the first MainMenu page even if the button was not
                                // there. If the button is missing, no button is highlighted, but
                                // the text is still drawn.
                                break search;
                            }
                        }
                    }

                    renderTutorialText(width / 2f, height / 3.5f, "CENTER");

                    break;
                }

                case AchievementsTab:
                case AchievementsTab2: {
                    renderFadedBackground();

                    search: {
                        for (GUIPage page: gui.pages) {
                            if (page.forGameState == GameState.MainMenu) {
                                for (Button button: page.buttons) {
                                    if (Objects.equals(button.name, "Achievements")) {
                                        renderButton(button);
                                        break search;
                                    }
                                }
                                break search;
                            }
                        }
                    }

                    renderTutorialText(width / 2f, height / 3.5f, "CENTER");

                    break;
                }

                case ThemeShopTab:
                case ThemeShopTab2: {
                    renderFadedBackground();

                    search: {
                        for (GUIPage page: gui.pages) {
                            if (page.forGameState == GameState.MainMenu) {
                                for (Button button: page.buttons) {
                                    if (Objects.equals(button.name, "Theme Shop")) {
                                        renderButton(button);
                                        break search;
                                    }
                                }
                                break search;
                            }
                        }
                    }

                    renderTutorialText(width / 2f, height / 3.5f, "CENTER");

                    break;
                }

                case StoreTab:
                case StoreTab2: {
                    renderFadedBackground();

                    search: {
                        for (GUIPage page: gui.pages) {
                            if (page.forGameState == GameState.MainMenu) {
                                for (Button button: page.buttons) {
                                    if (Objects.equals(button.name, "Store")) {
                                        renderButton(button);
                                        break search;
                                    }
                                }
                                break search;
                            }
                        }
                    }

                    renderTutorialText(width / 2f, height / 3.5f, "CENTER");

                    break;
                }

                case PersonWindow:
                {
                    renderFadedGameBackground();

                    // The window image is redrawn at full brightness at the same place the scene
                    // uses for it, so it stands out from the dimmed copy.
                    image(data.windowBackground, 0, renderer.oneThirdHeight);

                    renderTutorialText(20 * displayDensity, renderer.oneThirdHeight - 25 * displayDensity, "LEFT");

                    break;
                }

                case ItemDesk:
                {
                    renderFadedGameBackground();

                    image(data.itemsBackground, 0, height - data.itemsBackground.height);
                    renderTutorialText(20 * displayDensity, height - data.itemsBackground.height - 25 * displayDensity, "LEFT");

                    break;
                }

                case TimeAndWeight:
                case TimeAndWeight2:
                {
                    renderFadedGameBackground();
                    renderer.drawItemsBackgroundInformation();

                    renderTutorialText(20 * displayDensity, height - 100 * displayDensity, "LEFT");

                    break;
                }

                case Workspace:
                case Workspace2:
                case Workspace3:
                case Workspace4: {
                    renderFadedGameBackground();
                    image(data.workspaceBackground, renderer.oneThirdWidth, renderer.oneThirdHeight);

                    renderTutorialText(renderer.oneThirdWidth, renderer.oneThirdHeight - 25 * displayDensity, "LEFT");

                    break;
                }

                case TicketPrinter:
                case TicketPrinter2:
                {
                    renderFadedGameBackground();
                    toolShelfManager.ticketPrinter.render();

                    renderTutorialText(width / 2f, height - 100 * displayDensity, "CENTER");

                    break;
                }

                case Garbage:
                {
                    renderFadedGameBackground();
                    toolShelfManager.trashCan.render();

                    renderTutorialText(width / 2f, height - 100 * displayDensity, "CENTER");

                    break;
                }

                case Rulebook:
                case Rulebook2:
                case Rulebook3: {
                    renderFadedGameBackground();
                    toolShelfManager.ruleBook.renderItem();

                    renderTutorialText(width / 2f, height - 100 * displayDensity, "CENTER");

                    break;
                }

                case Stamper:
                case Stamper2:
                {
                    renderFadedGameBackground();
                    toolShelfManager.stamper.render();

                    renderTutorialText(width / 2f, height / 2f, "CENTER");

                    break;
                }

                case MagnifyingGlass:
                case MagnifyingGlass2:
                {
                    renderFadedGameBackground();
                    image(toolShelfManager.magnifyingGlass.magnifyingGlassButton, toolShelfManager.magnifyingGlass.buttonPosition.x, toolShelfManager.magnifyingGlass.buttonPosition.y);

                    // Placed just below the road image, so it follows that image's height rather
                    // than a fixed row.
                    renderTutorialText(width - 250 * displayDensity, data.roadBackground.height + 40 * displayDensity, "CENTER");

                    break;
                }

                case Traffic:
                case Traffic2:
                {
                    renderFadedGameBackground();

                    renderer.renderTopScene();

                    renderTutorialText(width / 2f, data.roadBackground.height + 40 * displayDensity, "CENTER");

                    break;
                }

                case MenuButton:
                case MenuButton2:
                {
                    renderFadedGameBackground();

                    // The pause button is matched by its event rather than its name. Only the
                    // first match is drawn.
                    for (Button button: gui.gameButtons) {
                        if (Objects.equals(button.event, "PauseGame")) {
                            renderButton(button);
                            break;
                        }
                    }

                    renderTutorialText(width - 250 * displayDensity, 40 * displayDensity, "CENTER");

                    break;
                }
            }
        }

        /**
         * The order matters. Page rendering runs with the state set to MainMenu, the state is put
         * back, and then the translucent rect dims everything drawn so far. Whatever the caller
         * draws afterwards appears undimmed above the overlay.
         */
        void renderFadedBackground() {
            // Draw the main menu pages underneath the tutorial overlay
            gameState = GameState.MainMenu;
            gui.renderPages();

            // The state is always set back to RunningTutorial, not to whatever it was before this
            // call.
            gameState = GameState.RunningTutorial;

            // Alpha 200 of 255 dims the pages to about a fifth of their brightness, but they stay
            // visible.
            fill(0, 0, 0, 200);
            rect(0, 0, width, height);
        }

        /**
         * The tutorial date is set before the scene is drawn, so the time shown comes from
         * setTutorialDate and not from the running game.
         */
        void renderFadedGameBackground() {
            dateManager.setTutorialDate();

            renderer.render();

            fill(0, 0, 0, 200);
            rect(0, 0, width, height);
        }

        /**
         * An alignment other than "CENTER" or "LEFT" leaves whatever textAlign was set last.
         */
        void renderTutorialText(float x, float y, String alignment) {
            textFont(data.UIFont);
            textSize(18 * displayDensity);

            if (Objects.equals(alignment, "CENTER")) {
                textAlign(CENTER, CENTER);
            }
            else if (Objects.equals(alignment, "LEFT")) {
                textAlign(LEFT, CENTER);
            }

            fill(255);
            text(text, x, y);
        }

        /**
         * Draws a button the same way over the overlay, since the button was dimmed along with the
         * page it belongs to.
         */
        void renderButton(Button button) {
            image(button.getImage(), button.position.x, button.position.y);

            // Buttons with an empty name get no label.
            if (!Objects.equals(button.name, "")) {
                fill(255);
                // Set before textWidth is called below, because the measured width depends on the
                // current text size.
                textSize(16 * displayDensity);

                // Example: at density 2 with position.y 100 and size.y 90, textY is 100 + 16 + 30
                // = 146. A pressed button moves the label to 158.
                float textY = button.position.y + 8 * displayDensity + button.size.y / 3f;

                if (button.isClickedDown) {
                    textY += 6 * displayDensity;
                }

                // Centres the label horizontally: the button's middle minus half the label's
                // width.
                text(button.name, button.position.x + button.size.x / 2f - textWidth(button.name) / 2f, textY);
            }
        }
    }

    /**
     * Holds the single tutorial run. tutorial stays null until startTutorial and goes back to null
     * when the last step is passed.
     */
    class TutorialManager {
        Tutorial tutorial;
        boolean tutorialCompleted;
        boolean runningTutorial;

        /**
         * databaseManager must already be assigned on the outer Game, or this throws.
         * runningTutorial starts false.
         */
        TutorialManager() {
            tutorial = null;
            tutorialCompleted = databaseManager.viewedTutorial;
        }

        /**
         * Always starts over from Welcome, even if the tutorial was completed before.
         */
        void startTutorial() {
            runningTutorial = true;
            tutorial = new Tutorial();
            gameState = GameState.RunningTutorial;
        }

        /**
         * Requires startTutorial to have been called first; with no tutorial this throws.
         */
        void nextStep() {
            tutorial.nextStep();

            // The viewed flag is saved before the tutorial is cleared. runningTutorial stays true,
            // so renderTutorial relies on the null check.
            if (tutorial.currentStep == null) {
                databaseManager.setViewedTutorial(true);
                tutorialCompleted = true;
                tutorial = null;
                // The tutorial shows its own date, so the stored one is put back.
                dateManager.loadDate();
                gameState = GameState.MainMenu;
            }
        }

        void renderTutorial() {
            // Both checks are needed, because runningTutorial is never reset when the tutorial
            // ends.
            if (tutorial != null && runningTutorial) {
                tutorial.render();
            }
        }
    }

    /**
     * Progress toward an achievement. The achievement counts as earned once currentAmount reaches
     * earnAmount, and it can be hidden until a prerequisite achievement is earned.
     */
    public class Achievement {
        String achievementID;
        String name;

        boolean isVisible;
        String achievementPrerequisite;

        int groupID;
        int currentAmount;
        int earnAmount;
        int earnedReward;
        boolean isEarned;

        public Achievement(String achievementID, int groupID, String name, int earnAmount, int earnedReward, String achievementPrerequisite) {
            this.achievementID = achievementID;
            this.name = name;
            this.groupID = groupID;
            this.currentAmount = 0;
            this.earnAmount = earnAmount;
            this.earnedReward = earnedReward;
            this.isEarned = false;
            this.achievementPrerequisite = achievementPrerequisite;
        }

        /**
         * Earned achievements are always shown. With an empty prerequisite, or one that names no
         * known achievement, the achievement is shown. Otherwise it is shown only once the
         * prerequisite is earned.
         */
        void updateVisibility() {
            if (isEarned) {
                isVisible = true;
            }
            else if (Objects.equals(achievementPrerequisite, "") || achievementManager.getAchievementByName(achievementPrerequisite) == null) {
                isVisible = true;
            }
            else {
                isVisible = achievementManager.getAchievementByName(achievementPrerequisite).isEarned;
            }
        }

        /**
         * The amount is capped at earnAmount. Example: earnAmount 10 and amount 13 store 10 and
         * mark it earned. Amount 9 stores 9 and clears isEarned, so a lower amount can take back
         * an earned state. With earnAmount 0, any amount of 0 or more earns it.
         */
        void setAmount(int amount) {
            this.currentAmount = amount;

            if (this.currentAmount >= this.earnAmount) {
                this.isEarned = true;
                this.currentAmount = this.earnAmount;
            }
            else {
                this.isEarned = false;
            }
        }
    }

    // region (ACHIEVEMENT MANAGER)
    class AchievementManager {
        ArrayList<Achievement> achievements = new ArrayList<>();
        int achievementsToCollectCount = 0;

        public AchievementManager() {
            initAchievements();
        }

        void initAchievements() {
            // Achievement People Processed
            achievements.add(new Achievement("25people", 0,"25 People", 25, 10,""));
            achievements.add(new Achievement("50people",0, "50 People", 50, 25, "25 People"));
            achievements.add(new Achievement("100people", 0, "100 People", 100, 50, "50 People"));
            achievements.add(new Achievement("250people", 0, "250 People", 250, 100, "100 People"));
            achievements.add(new Achievement("500people", 0, "500 People", 500, 200, "250 People"));
            achievements.add(new Achievement("1000people", 0, "1000 People", 1000, 250, "500 People"));
            achievements.add(new Achievement("2500people", 0, "2500 People", 2500, 500, "1000 People"));
            achievements.add(new Achievement("5000people", 0, "5000 People", 5000, 750, "2500 People"));
            achievements.add(new Achievement("10000people", 0, "10000 People", 10000, 1000, "5000 People"));
            achievements.add(new Achievement("25000people", 0, "25000 People", 25000, 1250, "10000 People"));
            achievements.add(new Achievement("50000people", 0, "50000 People", 50000, 1500, "25000 People"));
            achievements.add(new Achievement("100000people", 0, "100000 People", 100000, 1750, "50000 People"));
            achievements.add(new Achievement("250000people", 0, "250000 People", 250000, 2000, "100000 People"));
            achievements.add(new Achievement("500000people", 0, "500000 People", 500000, 2250, "250000 People"));
            achievements.add(new Achievement("1000000people", 0, "1 Million People", 1000000, 2500, "500000 People"));
            // Achievement Mass
            achievements.add(new Achievement("50000weightThroughBorder", 1, "50,000lbs Let Through", 50000, 10, ""));
            achievements.add(new Achievement("100000weightThroughBorder", 1, "100,000lbs Let Through",  100000, 25, "50,000lbs Let Through"));
            achievements.add(new Achievement("250000weightThroughBorder", 1, "250,000lbs Let Through",  250000, 50, "100,000lbs Let Through"));
            achievements.add(new Achievement("500000weightThroughBorder", 1, "500,000lbs Let Through",  500000, 100, "250,000lbs Let Through"));
            achievements.add(new Achievement("1000000weightThroughBorder", 1, "1 Million lbs Let Through",  1000000, 250, "500,000lbs Let Through"));
            achievements.add(new Achievement("2500000weightThroughBorder", 1, "2.5 Million lbs Let Through",  2500000, 500, "1 Million lbs Let Through"));
            achievements.add(new Achievement("5000000weightThroughBorder", 1, "5 Million lbs Let Through",  5000000, 750, "2.5 Million lbs Let Through"));
            achievements.add(new Achievement("10000000weightThroughBorder", 1, "10 Million lbs Let Through",  10000000, 1000, "5 Million lbs Let Through"));
            // Achievement Correct Stamps
            achievements.add(new Achievement("25correctStamps", 2, "25 Correct Stamps", 25, 10, ""));
            achievements.add(new Achievement("50correctStamps", 2, "50 Correct Stamps", 50, 25, "25 Correct Stamps"));
            achievements.add(new Achievement("100correctStamps", 2, "100 Correct Stamps", 100, 50, "50 Correct Stamps"));
            achievements.add(new Achievement("250correctStamps", 2, "250 Correct Stamps", 250, 100, "100 Correct Stamps"));
            achievements.add(new Achievement("500correctStamps", 2, "500 Correct Stamps", 500, 200, "250 Correct Stamps"));
            achievements.add(new Achievement("1000correctStamps", 2, "1000 Correct Stamps", 1000, 300, "500 Correct Stamps"));
            achievements.add(new Achievement("2500correctStamps", 2, "2500 Correct Stamps", 2500, 400, "1000 Correct Stamps"));
            achievements.add(new Achievement("5000correctStamps", 2, "5000 Correct Stamps", 5000, 500, "2500 Correct Stamps"));
            achievements.add(new Achievement("10000correctStamps", 2, "10000 Correct Stamps", 10000, 750, "5000 Correct Stamps"));
            achievements.add(new Achievement("25000correctStamps", 2, "25000 Correct Stamps", 25000, 1000, "10000 Correct Stamps"));
            achievements.add(new Achievement("50000correctStamps", 2, "50000 Correct Stamps", 50000, 1250, "25000 Correct Stamps"));
            achievements.add(new Achievement("100000correctStamps", 2, "100000 Correct Stamps", 100000, 1500, "50000 Correct Stamps"));
            // Achievement Random Items Found
            achievements.add(new Achievement("5randomItems", 3, "5 Random Items", 5, 10, ""));
            achievements.add(new Achievement("10randomItems", 3, "10 Random Items",  10, 25, "5 Random Items"));
            achievements.add(new Achievement("15randomItems", 3, "15 Random Items",  15, 50, "10 Random Items"));
            achievements.add(new Achievement("20randomItems", 3, "20 Random Items",  20, 100, "15 Random Items"));
            achievements.add(new Achievement("25randomItems", 3, "25 Random Items",  25, 150, "20 Random Items"));
            achievements.add(new Achievement("30randomItems", 3, "30 Random Items",  30, 250, "25 Random Items"));
            achievements.add(new Achievement("35randomItems", 3, "All Random Items",  34, 500, "30 Random Items"));


        }

        void updateAchievementValues() {
            int amount; // local value used to update achievements

            // Reset on every pass so the count reflects the current state instead of accumulating
            // across calls.
            achievementsToCollectCount = 0;
            // Loop through achievements and update their values
            for (Achievement achievement : achievements) {
                switch (achievement.groupID) {
                    case 0: //  total people processed
                        // Each case sets the amount only for its own groupID; an achievement with
                        // a group outside 0..3 keeps whatever amount it had.
                        achievement.setAmount(databaseManager.getStat("total_denied") + databaseManager.getStat("total_let_in"));
                        break;
                    case 1: //  weight let in
                        achievement.setAmount(databaseManager.getStat("weight_crossed_border"));
                        break;
                    case 2: //  correct stamps
                        achievement.setAmount(databaseManager.getStat("correct_answers"));
                        break;
                    case 3: // random items found
                        amount = 0;
                        // Indices are positions in renderer.randomItems, the same index a
                        // RandomItem is built from.
                        for (int i = 0; i < renderer.randomItems.size(); i++) {
                            if (databaseManager.isRandomItemCollected(i)) {
                                amount++;
                            } // end if
                        } //end for
                        achievement.setAmount(amount);
                        break;
                } // end switch-case
                // isEarned is read after setAmount in the same iteration. Earned achievements
                // whose reward is not yet marked collected are counted.
                if (achievement.isEarned && !databaseManager.getAchievementRewardCollected(achievement.achievementID)) {
                    achievementsToCollectCount++;
                } // end if
            } // end for

            // Runs only after every amount has been set in the loop above.
            updateVisibility();
        }

        void updateVisibility() {
            for (Achievement achievement : achievements) {
                achievement.updateVisibility();
            }
        }

        Achievement getAchievementByName(String name) {
            for (Achievement achievement : achievements) {
                if (achievement.name.equals(name)) {
                    return achievement;
                } // end if
            } // end for
            // Returns null when no name matches, and the first match when names repeat.
            return null;
        } // end getAchievementByName
    }
    // region (DIFFICULTY MANAGER)
    class DifficultyManager {
        int difficulty;
        final int MAX_DIFFICULTY = 6;
        final int MIN_DIFFICULTY = 1;


        DifficultyManager() {
        }

        int getDifficulty() {
            // Maps reputation linearly onto 1..6 before flooring. With a range of 0..100,
            // reputation 50 gives 3.5 and so difficulty 3, and only reputation at or above the
            // maximum reaches 6. The clamps below cover reputation outside the range.
            difficulty = floor(map(databaseManager.localReputation, reputationManager.minReputation, reputationManager.maxReputation, MIN_DIFFICULTY, MAX_DIFFICULTY));
            if (difficulty > MAX_DIFFICULTY) {
                difficulty = MAX_DIFFICULTY;
            } else if (difficulty < MIN_DIFFICULTY) {
                difficulty = MIN_DIFFICULTY;
            } // end if
            return difficulty;
        }
    }
    // region (MAGNIFYING GLASS)
    public class MagnifyingGlass {
        // Class for the magnifying glass tool
        PVector pos; // position of the top left corner of magnifying glass
        PVector size;
        PVector offset;
        PVector mouseOffset; // offset between the mouse and the magnifying glass
        boolean magnifyingGlassOut = false;
        boolean beingMoved = false;
        PGraphics magnifiedContent;
        PImage magnifyingGlass;
        PVector buttonSize;
        PVector buttonPosition;
        PImage magnifyingGlassButton;
        PImage magnifyingGlassButtonDown;
        int displaySizeX; // display size is the size of what is being magnified
        int displaySizeY;
        int displayScaleSizeX;
        int displayScaleSizeY;
        float scaleAmount = 2;


        MagnifyingGlass() {
			pos = new PVector(width / 2.0f, height / 2.0f);
			size = new PVector(40 * displayDensity, 40 * displayDensity);
			magnifyingGlass = loadImage("ui/magnifyingGlass.png");
            offset = new PVector(size.x / 2.0f, size.y / 2.0f); // offset from the top left corner to the captured area
            // Density is applied a second time here, so at density 2 size is 80 but the lens image
            // is 160 px square. displaySizeX/Y in setScaleAmount use the same product, so the
            // capture matches the lens.
            magnifyingGlass.resize(floor(size.x * displayDensity), floor(size.y * displayDensity));
            magnifiedContent = createGraphics(magnifyingGlass.width, magnifyingGlass.height);
            buttonSize = new PVector(50 * displayDensity, 50 * displayDensity);
            // Reads data.workspaceBackground, so data must be loaded before this is constructed.
            buttonPosition = new PVector(width - buttonSize.x, height - data.workspaceBackground.height);
            magnifyingGlassButton = loadImage("ui/magnifyingGlassButton.png");
            magnifyingGlassButton.resize(floor(buttonSize.x), floor(buttonSize.y));
            magnifyingGlassButtonDown = loadImage("ui/magnifyingGlassButtonDown.png");
            magnifyingGlassButtonDown.resize(floor(buttonSize.x), floor(buttonSize.y));
            // Recomputes the capture and scaled sizes from size, so it must be called again if
            // size changes.
            setScaleAmount(scaleAmount);
        } // end constructor

        void setScaleAmount(float scaleAmount) {
            this.displaySizeX = floor(size.x * displayDensity);
            this.displaySizeY = floor(size.y * displayDensity);
            this.displayScaleSizeX = floor(displaySizeX * scaleAmount);
            this.displayScaleSizeY = floor(displaySizeY * scaleAmount);
        }

        void createGraphic() {
            // create a graphic of what is behind the magnifying glass
            PImage tempImage = get(floor(pos.x  + offset.x), floor(pos.y + offset.y), displaySizeX, displaySizeY);
            // At scale 2 and density 2 the 160 px capture becomes 320 px, but magnifiedContent is
            // only 160 px. Only the top-left quarter of the capture, about 80 px of screen, is
            // shown, at double size.
            tempImage.resize(displayScaleSizeX, displayScaleSizeY);
            magnifiedContent.beginDraw();
            magnifiedContent.image(tempImage, 0, 0);
            magnifiedContent.image(magnifyingGlass, 0, 0);
            magnifiedContent.endDraw();
        }

        void render() {
            if (magnifyingGlassOut) {
                image(magnifyingGlassButtonDown, buttonPosition.x, buttonPosition.y); // draw button down when magnifying glass is out
                createGraphic();
                image(magnifiedContent, pos.x, pos.y);
            } else {
                image(magnifyingGlassButton, buttonPosition.x, buttonPosition.y);
            } // end if
        } // end render

        void movePosition() {
            // mouseOffset is set only by clicked(), so this must follow a successful click on the
            // lens. The clamps keep the whole lens image inside the window.
            pos = new PVector(mouseX - mouseOffset.x, mouseY - mouseOffset.y);
            // lock position to the root node canvas
            if (pos.y < 0) {
                pos.y = 0;
            }
            if (pos.y + magnifyingGlass.height > height) {
                pos.y = height - magnifyingGlass.height;
            }
            if (pos.x < 0) {
                pos.x = 0;
            }
            if (pos.y + magnifyingGlass.height > height) {
                pos.y = height - magnifyingGlass.height;
            }
            if (pos.x + magnifyingGlass.width > width) {
                pos.x = width - magnifyingGlass.width;
            }

        } // end movePosition


        void drop() {
            beingMoved = false;
        } // end drop

        boolean clicked() {
			// Detect whether the button was clicked
			if (mouseX > buttonPosition.x && mouseX <= buttonPosition.x + buttonSize.x &&
					mouseY > buttonPosition.y && mouseY <= buttonPosition.y + buttonSize.y) {
				magnifyingGlassOut = !magnifyingGlassOut;
				return true;
			}
            // If magnifying glass is out, detect clicking on the magnifying glass itself
            else if (magnifyingGlassOut && mouseX > pos.x && mouseX <= pos.x + magnifyingGlass.width &&
                    mouseY > pos.y && mouseY <= pos.y + magnifyingGlass.height) {
                this.mouseOffset = new PVector(mouseX - pos.x, mouseY - pos.y);
                toolShelfManager.magnifyingGlass.beingMoved = true;
                println("CLICKED");
                return true;
            } // end if
            return false;

        }

    }
    // region (RANDOM ITEM OBJECT)
    class RandomItem {
        int imageIndex;
        PImage backgroundFull;
        PImage backgroundItem;
        PVector mouseOffset;
        boolean itemMode;
        boolean beingMoved = false;
        boolean shouldRemove; // when random item is processed, it should be removed
        PVector randomItemPOS;


        RandomItem(int imageIndex) {
            this.imageIndex = imageIndex;
            println("RandomItem created");
            backgroundFull = renderer.randomItems.get(this.imageIndex).copy();
            backgroundItem = renderer.randomItems.get(this.imageIndex).copy();
            backgroundItem.resize(floor(backgroundItem.width / 3.0f * displayDensity), 0);
            // The full image is twice the item: with a 300 px source at density 2, the item becomes
            // 200 px wide and the full image floor(300 / 1.5 * 2) = 400 px. A height of 0 keeps the
            // aspect ratio.
            backgroundFull.resize(floor(backgroundFull.width / 1.5f * displayDensity), 0);
            placeItemOnWindowTable();
            itemMode = true;
            shouldRemove = false;
        } // end constructor
        // overload creating an item from an existing image at a given position
        RandomItem(PImage image, float x, float y) {
            println("RandomItem created");
            backgroundFull = image.copy();
            backgroundItem = image.copy();
            // No density factor here, and the item image is 2/3 of the source width, so a 300 px
            // image gives 200. The item starts in full mode at the given position, and imageIndex
            // stays 0.
            backgroundItem.resize(floor(backgroundItem.width / 1.5f), 0);

            randomItemPOS = new PVector(x, y);
            itemMode = false;
            shouldRemove = false;
        } // end constructor
        void placeItemOnWindowTable() {
            // place the item in the window table,
            randomItemPOS = new PVector(data.itemsBackground.width / 2.0f + random(-data.itemsBackground.width / 4.0f, data.itemsBackground.width / 4.0f), height - data.itemsBackground.height + 15 + random(data.itemsBackground.height / 3.0f));
        } // end placeItemOnWindowTable

        void render() {
            if (itemMode) {
                // At or above the table's top edge the item counts as leaving the table and is
                // drawn at 80% size, tinted gray.
                if (randomItemPOS.y <= height - data.itemsBackground.height) { // this means the image is being dragged out of the window table
                    pushMatrix();
                    translate(randomItemPOS.x, randomItemPOS.y);
                    scale(0.8f, 0.8f);
                    tint(200);
                    image(backgroundItem, 0, 0);
                    noTint();
                    popMatrix();
                } else {
                    image(backgroundItem, randomItemPOS.x, randomItemPOS.y);
                } // end if
            } else if (beingMoved && toolShelfManager.isOverTrash(mouseX, mouseY)) {
                pushMatrix();
                // Over the trash the full image is shrunk to 80%, shifted down by half its height
                // and tinted.
                translate(randomItemPOS.x, randomItemPOS.y + backgroundFull.height / 2.0f);
                scale(0.8f, 0.8f);
                tint(200);
                image(backgroundFull, 0, 0);
                noTint();
                popMatrix();
            } else {
                image(backgroundFull, randomItemPOS.x, randomItemPOS.y);
            } // end if
        } // end render

        void movePosition() {
            randomItemPOS = new PVector(mouseX - mouseOffset.x, mouseY - mouseOffset.y);
            // Integer division: in a 1000 px window the switch happens at x 333. On a mode change
            // the grab offset is re-centred on the new image. The position above already used the
            // old offset, so the change shows on the next call.
            if (mouseX <= (width / 3)) {// inside window table
                if (!itemMode) {
                    mouseOffset.x = backgroundItem.width / 2.0f;
                    mouseOffset.y = backgroundItem.height / 2.0f;
                }
                itemMode = true;
            } else {
                if (itemMode) {
                    mouseOffset.x = backgroundFull.width / 2.0f;
                    mouseOffset.y = backgroundFull.height / 2.0f;
                }
                itemMode = false;
            } // end if

            // lock position to the root node canvas
            if (randomItemPOS.y < data.roadBackground.height) {
                randomItemPOS.y = data.roadBackground.height;
            }
            if (itemMode && randomItemPOS.y + backgroundItem.height > height) {
                randomItemPOS.y = height - backgroundItem.height;
            }
            if (itemMode && randomItemPOS.x < 0) {
                randomItemPOS.x = 0;
            }
            if (!itemMode && randomItemPOS.y + backgroundFull.height > height) {
                randomItemPOS.y = height - backgroundFull.height;
            }
            if (!itemMode && randomItemPOS.x + backgroundFull.width > width) {
                randomItemPOS.x = width - backgroundFull.width;
            }

        } // end movePosition


        /**
         * Returns true only in item mode when the item's top is at or above the table's top edge.
         * shouldRemove is only flagged here; this method removes nothing.
         */
        boolean drop() {
            beingMoved = false;
            boolean itemIsBeingDropped = false;

            if (toolShelfManager.isOverTrash(mouseX, mouseY)) {
                shouldRemove = true; // dropping on trash will remove the item
            }

            if (itemMode) {
                if (randomItemPOS.y <= height - data.itemsBackground.height) { // this means the image is being dropped out of the window table
                    itemIsBeingDropped = true; // item is being dropped
                } // end if
                 if (!itemIsBeingDropped) { playSmallDropItemSound();} else { playWooshSound();} // final sound check when releasing object on the processing window
            } else { if (!shouldRemove) {playDropItemSound();}// if the item is dropping other than over the trash play a sound
            }// end if
            return itemIsBeingDropped;
        } // end drop

        boolean clicked() {
            // Detect clicking on the item in its current mode
            if (!itemMode) {
                if (mouseX > randomItemPOS.x && mouseX <= randomItemPOS.x + backgroundFull.width &&
                        mouseY > randomItemPOS.y && mouseY <= randomItemPOS.y + backgroundFull.height) {
                    // The grab offset keeps the point under the cursor fixed while dragging. The
                    // hit box is the image of the current mode.
                    this.mouseOffset = new PVector(mouseX - randomItemPOS.x, mouseY - randomItemPOS.y);
                    println("CLICKED");
                    return true;
                } // end if
            } else {
                if (mouseX > randomItemPOS.x && mouseX <= randomItemPOS.x + backgroundItem.width &&
                        mouseY > randomItemPOS.y && mouseY <= randomItemPOS.y + backgroundItem.height) {
                    this.mouseOffset = new PVector(mouseX - randomItemPOS.x, mouseY - randomItemPOS.y);
                    println("CLICKED");
                    return true;
                } // end if
            } //end if
            return false;
        } // end clicked
    } // end RandomItem
    // region (RANDOM ITEM MANAGER)
    class RandomItemManager {
        ArrayList<RandomItem> randomItems;
        RandomItemManager() {
            // this will be used to manage the random items that are displayed on the screen
            println("RandomItemManager created");
            randomItems = new ArrayList<>();
        } // end constructor

        void addRandomItem(RandomItem randomItem) {
            randomItems.add(randomItem);
        } // end addRandomItem

        void render() {
            // Drawn in insertion order, so later items appear on top.
            for (RandomItem randomItem : randomItems) {
                randomItem.render();
            } // end for
        } // end render
    } // end RandomItemManager

    class TrailerPermit{

        PGraphics fullTexture;
        PVector mouseOffset;
        boolean beingMoved = false;
        String firstname;
        String lastname;
        boolean nameIsIncorrect;
        String sex;
        PImage image;
        boolean incorrectImage;
        PImage backgroundFull;
        PImage backgroundItem;
        PVector trailerPermitPOS;
        boolean itemMode;
        String trailerPermitID;
        boolean incorrectID;
        boolean expired;
        String expiredDate;
        String vehicleType;
        boolean commercial;
        boolean commercialRequired;
        boolean vehicleTypeIsIncorrect;
        boolean commercialTypeIncorrect;

        TrailerPermit(String firstname, String lastname, String sex, PImage image, boolean incorrectImage, String trailerPermitID, String vehicleType) {
            println("TrailerPermit created");

            this.firstname = firstname;
            this.lastname = lastname;
            this.sex = sex;
            nameIsIncorrect = false;

            // With a 1 in 25 chance the name is swapped. nameIsIncorrect stays false if the same
            // name happens to be drawn.
            if (random(25) < 1 ) {
                makeNameIncorrect();
            }

            this.image = image;
            this.incorrectImage = incorrectImage;
            backgroundFull = data.vehiclePermitBackground;
            backgroundItem = data.vehiclePermitItemBackground;
            // The start position is centred ± a quarter of the tray width, 15 px into the tray
            // plus up to a third of its height.
            trailerPermitPOS = new PVector(data.itemsBackground.width / 2.0f + random(-data.itemsBackground.width / 4.0f, data.itemsBackground.width / 4.0f),
                    height - data.itemsBackground.height + 15 + random(data.itemsBackground.height / 3.0f));
            itemMode = true;

            // Calendar months are zero-based, so dateManager.month is read as 0 = January. The +1
            // when formatting turns it back into 1 to 12.
            Calendar currentDate = Calendar.getInstance();
            currentDate.set(dateManager.year, dateManager.month, dateManager.day);

            this.trailerPermitID = trailerPermitID;
            incorrectID = false;
            // With a 1 in 25 chance the ID is replaced by a random "dddd-dddd-dddd" string (each
            // block zero-padded, 0000 to 9999, e.g. "0042-1234-9876"). It is only flagged when the
            // new ID differs from the given one.
            if (random(25) < 1 && !Objects.equals(
                    (this.trailerPermitID = nf(floor(random(10000)), 4) + "-" + nf(floor(random(10000)), 4) + "-" + nf(floor(random(10000)), 4)),
                    trailerPermitID)) {
                incorrectID = true;
            }

            // About 2 in 20 permits are expired, dated 1 to 600 days before the current date.
            // Valid ones run 5 to 604 days ahead, so they never expire today.
            if (random(20) > 17) {
                expired = true;
                currentDate.add(Calendar.DAY_OF_YEAR, - floor(random(600) + 1));
            } else {
                expired = false;
                currentDate.add(Calendar.DAY_OF_YEAR, floor(random(600) + 5));
            }

            // Month and day are not zero-padded, so month 3 day 7 prints as "-3-7".
            expiredDate = currentDate.get(Calendar.YEAR) + "-" + (currentDate.get(Calendar.MONTH) + 1) + "-" + currentDate.get(Calendar.DAY_OF_MONTH);

            this.vehicleType = vehicleType;
            vehicleTypeIsIncorrect = false;
            // vehicleType must not be null. Any value other than "Car" flips to "Car".
            if (random(25) < 1) {
                vehicleTypeIsIncorrect = true;

                if (this.vehicleType.equals("Car")) {
                    this.vehicleType = "Truck";
                } else {
                    this.vehicleType = "Car";
                }
            }

            commercialTypeIncorrect = false;
            // Trucks always require a commercial permit. With a 1 in 25 chance a truck gets a
            // plain one and is flagged. For other vehicles commercial is a 1 in 20 extra that is
            // never required.
            if (Objects.equals(this.vehicleType, "Truck")) {
                commercial = true;
                commercialRequired = true;

                if (random(25) < 1) {
                    commercial = false;
                    commercialTypeIncorrect = true;
                }
            } else {

                commercial = random(20) < 1;
                commercialRequired = false;
            }

            // Must run last: the texture bakes in the final name, ID, type and expiry. Later field
            // changes do not show.
            createFullImage();
        }

        void createFullImage() {
            fullTexture = createGraphics(backgroundFull.width, backgroundFull.height);
            fullTexture.beginDraw();
            fullTexture.image(backgroundFull, 0, 0);
            // Frame padding is 10% of the photo width. A 100 px photo gets a 120 px frame.
            float imageOffset = image.width * 0.1f;
            fullTexture.stroke(0);
            fullTexture.strokeWeight(1 * displayDensity);
            fullTexture.fill(100);
            fullTexture.rect(10, backgroundFull.height / 4.0f, image.width + imageOffset*2, image.height + imageOffset*2);
            fullTexture.noStroke();
            fullTexture.image(image, 10 + imageOffset, backgroundFull.height / 4.0f + imageOffset);

            // Draw all text
            fullTexture.fill(255);
            fullTexture.textFont(data.officialText, 16);
            fullTexture.textSize(floor(backgroundFull.height / 8));
            String licenceTypeName = "TRAILER PERMIT";

            if (commercial) {
                if (random(3) < 1) {
                    // Longer titles use a smaller size so they fit the card.
                    fullTexture.textSize(floor(backgroundFull.height / 10));
                    licenceTypeName = "COMMERCIAL TRAILER PERMIT";
                } else {
                    fullTexture.textSize(floor(backgroundFull.height / 10));
                    licenceTypeName = "ENHANCED TRAILER PERMIT";
                }

                if (commercialTypeIncorrect) {
                    fullTexture.textSize(floor(backgroundFull.height / 8));
                    licenceTypeName = "TRAILER PERMIT";
                }
            }

            fullTexture.text(licenceTypeName, 10, backgroundFull.height / 8.0f + 10);
            fullTexture.fill(0);

            int line = 0;
            // The text column starts right of the framed photo: 10 margin + 10 gap + frame width.
            // A 100 px photo gives 140.
            int xOffset = floor(10 + 10 + image.width + imageOffset*2);
            int fontSize = floor(backgroundFull.width / 20);
            int lineSpacing = fontSize + floor(fontSize / 4);

            fullTexture.textSize(fontSize);
            fullTexture.text("For License: " + trailerPermitID, xOffset, backgroundFull.height/3.5f); line++;
            fullTexture.text("LN: " + lastname, xOffset, backgroundFull.height/3.5f + lineSpacing * line); line++;
            fullTexture.text("FN: " + firstname, xOffset, backgroundFull.height/3.5f + lineSpacing * line); line++;
            fullTexture.text("TYPE: " + vehicleType, xOffset, backgroundFull.height/3.5f + lineSpacing * line); line++;
            fullTexture.text("Exp: " + expiredDate, xOffset, backgroundFull.height/3.5f + lineSpacing * line); line++;

            // Draw the handwritten name
            fullTexture.textFont(data.simpleHandwriting, 16);
            fullTexture.text(firstname + " " + lastname, 10, backgroundFull.height/4.0f + image.height + imageOffset*2 + 20);
            fullTexture.textFont(data.officialText, 16);
            fullTexture.endDraw();
        }

        void makeNameIncorrect() {

            String firstnameCache = firstname;

            // Sex is always overwritten with the drawn list's sex, even when the first name stays
            // the same.
            if (random(2) < 1) {

                sex = "F";
                // Gives an index from 0 to length-1. Because of the rounding, the first and last
                // entries come up half as often.
                int firstNameIndex = round(random(data.femaleFirstNames.length - 1));
                if (!Objects.equals(firstnameCache, data.femaleFirstNames[firstNameIndex])) {
                    firstname = data.femaleFirstNames[firstNameIndex];
                    nameIsIncorrect = true;
                }
            } else
            {
                sex = "M";
                int firstNameIndex = round(random(data.maleFirstNames.length - 1));
                if (!Objects.equals(firstnameCache, data.maleFirstNames[firstNameIndex])) {
                    firstname = data.maleFirstNames[firstNameIndex];
                    nameIsIncorrect = true;
                }
            }

            if (random(3) < 1) {

                int lastNameIndex = round(random(data.lastNames.length - 1));
                if (!Objects.equals(lastname, data.lastNames[lastNameIndex])) {
                    lastname = data.lastNames[lastNameIndex];
                    nameIsIncorrect = true;
                }
            }
        }

        void render() {
            if (itemMode) {
                // Above the tray the small item is drawn at 80% size and dimmed.
                if (trailerPermitPOS.y <= height - data.itemsBackground.height) {
                    pushMatrix();
                    translate(trailerPermitPOS.x, trailerPermitPOS.y);
                    scale(0.8f, 0.8f);
                    tint(200);
                    image(backgroundItem, 0, 0);
                    noTint();
                    popMatrix();
                } else {
                    image(backgroundItem, trailerPermitPOS.x, trailerPermitPOS.y);
                }
            } else {
                if (gameState != GameState.GamePaused && gameState != GameState.GamePausedSettings) {
                    image(fullTexture, trailerPermitPOS.x, trailerPermitPOS.y);
                } else {
                    // While paused the blank card is drawn instead, so the details cannot be read.
                    image(data.hiddenVehiclePermitBackground, trailerPermitPOS.x, trailerPermitPOS.y);
                }
            }
        }

        /**
         * Needs mouseOffset, which only clicked() sets. Over the left third of the screen the
         * permit becomes the small item. Elsewhere it opens in full. The grab point is re-centred
         * when the mode changes.
         */
        void movePosition() {
            trailerPermitPOS = new PVector(mouseX - mouseOffset.x, mouseY - mouseOffset.y);

            if (mouseX <= width / 3) {
                if (!itemMode) {
                    mouseOffset.x = backgroundItem.width / 2.0f;
                    mouseOffset.y = backgroundItem.height / 2.0f;
                }
                itemMode = true;
            } else {
                if (itemMode) {
                    mouseOffset.x = backgroundFull.width / 2.0f;
                    mouseOffset.y = backgroundFull.height / 2.0f;
                }
                itemMode = false;
            }

            // The top clamp runs first, so the bottom clamp wins if the piece is taller than the
            // free space.
            if (trailerPermitPOS.y < data.roadBackground.height) { //Limit the object height
                trailerPermitPOS.y = data.roadBackground.height;
            }

            if (itemMode) {
                if (trailerPermitPOS.y + backgroundItem.height > height) { //Limit the object height
                    trailerPermitPOS.y = height - backgroundItem.height;
                }

                if (trailerPermitPOS.x < 0) { //Limit the object position on X axis
                    trailerPermitPOS.x = 0;
                }
            } else {
                if (trailerPermitPOS.y + backgroundFull.height > height) { //Limit the object height
                    trailerPermitPOS.y = height - backgroundFull.height;
                }

                if (trailerPermitPOS.x + backgroundFull.width > width) { //Limit the object position on X axis
                    trailerPermitPOS.x = width - backgroundFull.width;
                }
            }
        }

        /**
         * Returns true only when the small item is released above the tray line.
         */
        boolean drop() { //Disable moving permission
            beingMoved = false;
            if (itemMode)
            {
                if (trailerPermitPOS.y > height - data.itemsBackground.height) {
                    playSmallDropItemSound();
                    return false;
                }
                else
                {
                    playWooshSound();
                    return true;
                }

            }
            else {
                playDropItemSound();
            }
            return false;
        }

        /**
         * The hit box matches the current mode's size. Left and top edges are excluded, right and
         * bottom included. The unbraced if makes full mode always return in the first block.
         */
        boolean clicked() { // Check if clicked and remember where the permit was grabbed
            if (!itemMode)
            if (mouseX > trailerPermitPOS.x && mouseX <= trailerPermitPOS.x + backgroundFull.width &&//Check if within X position
                    mouseY > trailerPermitPOS.y && mouseY <= trailerPermitPOS.y + backgroundFull.height) { // check if within Y position
                mouseOffset = new PVector(mouseX - trailerPermitPOS.x, mouseY - trailerPermitPOS.y);

                println("CLICKED");
                return true;
            }
            else
            {
                return false;
            }

            if (mouseX > trailerPermitPOS.x && mouseX <= trailerPermitPOS.x + backgroundItem.width &&//Check if within X position
                    mouseY > trailerPermitPOS.y && mouseY <= trailerPermitPOS.y + backgroundItem.height) { // check if within Y position
                mouseOffset = new PVector(mouseX - trailerPermitPOS.x, mouseY - trailerPermitPOS.y);

                println("CLICKED");
                return true;
            }
            else
            {
                return false;
            }
        }
    }

    /**
     * A vehicle permit that may carry random errors. Each error is recorded in its own flag, and
     * the drawn texture shows the altered values.
     */
    class VehiclePermit {

        PGraphics fullTexture;
        PVector mouseOffset;
        boolean beingMoved = false;
        String firstname;
        String lastname;
        boolean nameIsIncorrect;
        int allowedWeight;
        boolean overMaxWeight;
        String sex;
        PImage image;
        PImage backgroundFull;
        PImage backgroundItem;
        PVector vehiclePermitPOS;
        boolean itemMode;
        String vehiclePermitID;
        boolean incorrectID;
        boolean expired;
        String expiredDate;
        String vehicleType;
        boolean vehicleTypeIsIncorrect;
        boolean commercialTypeIncorrect;
        boolean commercial;
        boolean commercialRequired;

        VehiclePermit(String firstname, String lastname, String sex, PImage image, String vehiclePermitID, String vehicleType, int weight) {
            this.firstname = firstname;
            this.lastname = lastname;
            this.sex = sex;
            nameIsIncorrect = false;
            if (random(25) < 1) {
                makeNameIncorrect();
            }

            // Rounds the weight up to the next multiple of 500, e.g. 1234 becomes 1500. ceil(x) -
            // 1 < x, so either reduction always leaves overMaxWeight true.
            allowedWeight = ceil(weight / 500.0f) * 500;
            if (random(25) < 1) {
                if (random(2) < 1) {
                    allowedWeight -= 500;
                } else {
                    allowedWeight -= 1000;
                }
            }
            overMaxWeight = weight > allowedWeight;

            this.image = image;
            backgroundFull = data.vehiclePermitBackground;
            backgroundItem = data.vehiclePermitItemBackground;
            vehiclePermitPOS = new PVector(data.itemsBackground.width / 2.0f + random(-data.itemsBackground.width / 4.0f, data.itemsBackground.width / 4.0f), height - data.itemsBackground.height + 15 + random(data.itemsBackground.height / 3.0f));
            itemMode = true;

            //Get date
            Calendar expDate = Calendar.getInstance();
            expDate.set(dateManager.year, dateManager.month, dateManager.day);

            this.vehiclePermitID = vehiclePermitID;
            incorrectID = false;

            if (random(25) < 1) {
                // The replacement ID uses three zero-padded 4-digit groups. If it happens to equal
                // the real ID, the permit stays correct and unflagged.
                String modifiedID = nf(floor(random(10000)), 4) + "-" + nf(floor(random(10000)), 4) + "-" + nf(floor(random(10000)), 4);
                if (!modifiedID.equals(vehiclePermitID)) {
                    incorrectID = true;
                    this.vehiclePermitID = modifiedID;
                }
            }

            // random(20) lies in [0, 20), so this is a 15% chance. Expired permits lapse 1 to 600
            // days before the current date; valid ones run 5 to 604 days after it.
            if (random(20) > 17) {
                expired = true;
                expDate.add(Calendar.DAY_OF_YEAR, -floor(random(600) + 1));
            } else {
                expired = false;
                expDate.add(Calendar.DAY_OF_YEAR, floor(random(600) + 5));
            }
            // There is no zero padding, so month 3 prints as "3", not "03".
            expiredDate = expDate.get(Calendar.YEAR) + "-" + (expDate.get(Calendar.MONTH) + 1) + "-" + expDate.get(Calendar.DAY_OF_MONTH);

            this.vehicleType = vehicleType;

            vehicleTypeIsIncorrect = false;
            if (random(25) < 1) {
                vehicleTypeIsIncorrect = true;
                // Any type other than "Car" is swapped to "Car".
                if (this.vehicleType.equals("Car")) {
                    this.vehicleType = "Truck";
                } else {
                    this.vehicleType = "Car";
                }
            }
            commercialTypeIncorrect = false;
            // This tests the possibly swapped type, so the commercial requirement follows the
            // printed type.
            if (Objects.equals(this.vehicleType, "Truck")) {
                commercial = true;
                commercialRequired = true;
                if (random(25) < 1) {
                    commercial = false;
                    commercialTypeIncorrect = true;
                }
            } else {
                // About 1 in 20 non-trucks show a commercial permit they don't need.
                commercial = random(20) < 1;
                commercialRequired = false;
            }

            // Must run last, because the texture bakes in every field set above.
            createFullImage();
        }

        void createFullImage() {
            fullTexture = createGraphics(backgroundFull.width, backgroundFull.height);
            fullTexture.beginDraw();
            fullTexture.image(backgroundFull, 0, 0);

            //PHOTO
            float paddingPixels = image.width * 0.1f;
            float margin = 10;
            fullTexture.stroke(0);
            fullTexture.strokeWeight(1 * displayDensity);
            fullTexture.fill(100);
            fullTexture.rect(margin, backgroundFull.height / 4.0f, image.width + paddingPixels * 2, image.height + paddingPixels * 2);
            fullTexture.noStroke();
            fullTexture.image(image, margin + paddingPixels, backgroundFull.height / 4.0f + paddingPixels);

            //TITLE
            fullTexture.fill(255);
            fullTexture.textFont(data.officialText, 16);
            fullTexture.textSize(floor(backgroundFull.height / 8.0f));
            String title = "VEHICLE PERMIT";
            if (commercial) {
                // The title wording is chosen at random here. It is not stored, so it is fixed
                // once the texture is drawn.
                if (random(3) < 1) {
                    fullTexture.textSize(floor(backgroundFull.height / 10.0f));
                    title = "COMMERCIAL VEHICLE PERMIT";
                } else {
                    fullTexture.textSize(floor(backgroundFull.height / 10.0f));
                    title = "ENHANCED VEHICLE PERMIT";
                }
                if (commercialTypeIncorrect) {
                    fullTexture.textSize(floor(backgroundFull.height / 8.0f));
                    title = "VEHICLE PERMIT";
                }
            }
            fullTexture.text(title, margin, backgroundFull.height / 8.0f + margin);

            //OTHER INFORMATION

            float otherPosX = floor(margin + image.width + margin + paddingPixels * 2);
            double otherPosY = backgroundFull.height / 3.5;
            fullTexture.fill(0);

            int fontSize = floor(backgroundFull.width / 20.0f);
            // For a background 400 wide, fontSize is 20 and lineHeight is 25.
            int lineHeight = fontSize + floor(fontSize / 4.0f);
            fullTexture.textSize(fontSize);

            fullTexture.text("For License: " + vehiclePermitID, otherPosX, (float) otherPosY);
            fullTexture.text("LN: " + lastname, otherPosX, (float) (otherPosY + lineHeight));
            fullTexture.text("FN: " + firstname, otherPosX, (float) (otherPosY + lineHeight * 2));
            fullTexture.text("TYPE: " + vehicleType, otherPosX, (float) (otherPosY + lineHeight * 3));
            fullTexture.text("MAX-WEIGHT: " + allowedWeight, otherPosX, (float) (otherPosY + lineHeight * 4));
            fullTexture.text("Exp: " + expiredDate, otherPosX, (float) (otherPosY + lineHeight * 5));

            //SIGNATURE
            fullTexture.textFont(data.simpleHandwriting, 16);
            fullTexture.text(firstname + " " + lastname, margin, backgroundFull.height / 4.0f + image.height + paddingPixels * 2 + 20);
            fullTexture.textFont(data.officialText, 16);
            fullTexture.endDraw();

        }

        void makeNameIncorrect() {
            if (random(2) < 1) {
                this.sex = "F";
                // round(random(n - 1)) yields indices 0..n-1, with the first and last indices
                // drawn half as often as the rest.
                int randomFemale = round(random(data.femaleFirstNames.length - 1));
                // The sex is changed even when the drawn name matches, but the flag is set only on
                // a real change.
                if (!Objects.equals(firstname, data.femaleFirstNames[randomFemale])) {
                    firstname = data.femaleFirstNames[randomFemale];
                    nameIsIncorrect = true;
                }
            } else {
                this.sex = "M";
                int randomMale = round(random(data.maleFirstNames.length - 1));
                if (!Objects.equals(firstname, data.maleFirstNames[randomMale])) {
                    firstname = data.maleFirstNames[randomMale];
                    nameIsIncorrect = true;
                }
            }
            if (random(3) < 1) {
                int lastNameIndex = round(random(data.lastNames.length - 1));
                if (!Objects.equals(lastname, data.lastNames[lastNameIndex])) {
                    lastname = data.lastNames[lastNameIndex];
                    nameIsIncorrect = true;
                }
            }


        }

        void render() {
            if (itemMode) {
                // Above the top of the item tray, the item is drawn at 80% scale and darkened.
                if (vehiclePermitPOS.y <= height - data.itemsBackground.height) {
                    pushMatrix();
                    translate(vehiclePermitPOS.x, vehiclePermitPOS.y);
                    scale(0.8f, 0.8f);
                    tint(200);
                    image(backgroundItem, 0, 0);
                    noTint();
                    popMatrix();
                } else {
                    image(backgroundItem, vehiclePermitPOS.x, vehiclePermitPOS.y);
                }

            } else {
                // While paused, a blank permit hides the contents.
                if (gameState != GameState.GamePaused && gameState != GameState.GamePausedSettings) {
                    image(fullTexture, vehiclePermitPOS.x, vehiclePermitPOS.y);
                } else {
                    image(data.hiddenVehiclePermitBackground, vehiclePermitPOS.x, vehiclePermitPOS.y);
                }
            }
        }

        void movePosition() {
            // Requires mouseOffset from a prior successful clicked(). The position uses the old
            // offset, and a mode switch's new offset takes effect on the next call.
            vehiclePermitPOS = new PVector(mouseX - mouseOffset.x, mouseY - mouseOffset.y);
            // The left third of the screen shows the small item, and anything further right shows
            // the full permit.
            if (mouseX <= width / 3) {
                if (!itemMode) {
                    mouseOffset.x = backgroundItem.width / 2.0f;
                    mouseOffset.y = backgroundItem.height / 2.0f;
                }
                itemMode = true;
            } else {
                if (itemMode) {
                    mouseOffset.x = backgroundFull.width / 2.0f;
                    mouseOffset.y = backgroundFull.height / 2.0f;
                }
                itemMode = false;
            }


            // Never lets the permit enter the road area at the top.
            if (vehiclePermitPOS.y < data.roadBackground.height) {
                vehiclePermitPOS.y = data.roadBackground.height;
            }

            if (itemMode && vehiclePermitPOS.y + backgroundItem.height > height) {
                vehiclePermitPOS.y = height - backgroundItem.height;
            }

            // Item mode clamps only the left and bottom edges, and full mode only the bottom and
            // right.
            if (itemMode && vehiclePermitPOS.x < 0) {
                vehiclePermitPOS.x = 0;
            }

            if (!itemMode && vehiclePermitPOS.y + backgroundFull.height > height) {
                vehiclePermitPOS.y = height - backgroundFull.height;
            }

            if (!itemMode && vehiclePermitPOS.x + backgroundFull.width > width) {
                vehiclePermitPOS.x = width - backgroundFull.width;
            }
        }

        /**
         * Returns true only for an item released above the tray. Dropping a full permit always
         * returns false.
         */
        boolean drop() {
            beingMoved = false;
            if (itemMode) {
                boolean returnValue = vehiclePermitPOS.y <= height - data.itemsBackground.height;
                if (!returnValue) {
                    playSmallDropItemSound();
                } else {
                    playWooshSound();
                }
                return returnValue;
            }
            playDropItemSound();
            return false;
        }

        boolean clicked() {
            if (!itemMode) {
                // The left and top edges are exclusive, and the right and bottom edges are
                // inclusive.
                if (mouseX > vehiclePermitPOS.x && mouseX <= vehiclePermitPOS.x + backgroundFull.width && mouseY > vehiclePermitPOS.y && mouseY <= vehiclePermitPOS.y + backgroundFull.height) {
                    mouseOffset = new PVector(mouseX - vehiclePermitPOS.x, mouseY - vehiclePermitPOS.y);
                    println("CLICKED");
                    return true;
                }
            } else {
                if (mouseX > vehiclePermitPOS.x && mouseX <= vehiclePermitPOS.x + backgroundItem.width && mouseY > vehiclePermitPOS.y && mouseY <= vehiclePermitPOS.y + backgroundItem.height) {
                    mouseOffset = new PVector(mouseX - vehiclePermitPOS.x, mouseY - vehiclePermitPOS.y);
                    println("CLICKED");
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * A driver's license handed over at the booth. nameIsIncorrect, expired and
     * commercialTypeIncorrect mark the discrepancies the player is meant to find. fakeImage is
     * stored as given.
     */
    class DriversLicense {
        PGraphics fullTexture;
        PVector mouseOffset;
        boolean beingMoved = false;
        String firstname, lastname;
        boolean nameIsIncorrect;
        boolean fakeImage;
        String sex;
        String dob;
        PImage image;
        PImage backgroundFull, backgroundItem;
        PVector licensePOS;
        boolean itemMode;
        boolean expired;
        String expiredDate;
        String licenseID;
        boolean commercialTypeIncorrect;
        boolean commercial, commercialRequired;

        DriversLicense(String _firstname, String _lastname, String _sex, String _dob, PImage _image, String type, boolean fakeImage){
            firstname = _firstname;
            lastname = _lastname;
            sex = _sex;
            nameIsIncorrect = false;
            this.fakeImage = fakeImage;
            // About 1 in 25 licenses get a changed name. makeNameIncorrect reads the data name
            // arrays, so data must be loaded first.
            if (random(25)<1){
                makeNameIncorrect();
            }
            dob = _dob;
            image = _image;
            backgroundFull = data.driversLicenseBackground;
            backgroundItem = data.driversLicenseItemBackground;
            // Starts at a random spot in the items panel. For example, with a 400x300 panel, x
            // falls between 100 and 300 and y between the panel top + 15 and the panel top + 115.
            licensePOS = new PVector(data.itemsBackground.width/2.0F+random(-data.itemsBackground.width/4.0F,data.itemsBackground.width/4.0F),
                    height-data.itemsBackground.height+15+random(data.itemsBackground.height/3.0F));
            itemMode = true;

            Calendar date = Calendar.getInstance();
            date.set(dateManager.year, dateManager.month, dateManager.day);
            // random(20) > 17 holds about 3 times in 20. Expired dates lie 1 to 600 days back, and
            // valid ones 5 to 604 days ahead, so a valid license never expires within the next 4
            // days.
            if (random(20)>17){
                expired = true;
                date.add(Calendar.DAY_OF_YEAR, -floor(random(600)+1));
            }
            else{
                expired = false;
                date.add(Calendar.DAY_OF_YEAR, floor(random(600)+5));
            }
            // Month and day are not zero-padded, so the text can have single-digit parts.
            expiredDate = date.get(Calendar.YEAR) + "-" + (date.get(Calendar.MONTH)+1) + "-" + date.get(Calendar.DATE);

            // Three groups of four digits. nf pads each group with leading zeros, so 42 prints as
            // "0042".
            licenseID = nf(floor(random(10000)),4) + "-" + nf(floor(random(10000)),4) + "-" + nf(floor(random(10000)),4);
            commercialTypeIncorrect = false;
            // A truck always needs a commercial license. About 1 in 25 trucks carry a plain one,
            // and that is flagged as commercialTypeIncorrect.
            if (Objects.equals(type, "Truck")){
                commercial = true;
                commercialRequired = true;
                if (random(25)<1){
                    commercial = false;
                    commercialTypeIncorrect = true;
                }
            }
            else{
                // Other vehicles hold a commercial license about 1 in 20 times, but never require
                // one.
                commercial = random(20) < 1;
                commercialRequired = false;
            }
            // Must run last, because the texture bakes in every field set above. Later field
            // changes are not visible until it is called again.
            createFullImage();
        }
        void createFullImage(){
            fullTexture = createGraphics(backgroundFull.width, backgroundFull.height);
            fullTexture.beginDraw();
            fullTexture.image(backgroundFull, 0, 0);
            fullTexture.stroke(0);
            fullTexture.fill(128);
            // The grey box is sized to the photo, so any transparent parts of the photo show grey
            // rather than the card background.
            fullTexture.rect(10, backgroundFull.height/4.0F, image.width, image.height);
            fullTexture.noStroke();
            fullTexture.image(image, 10, backgroundFull.height/4.0F);
            fullTexture.fill(255);
            fullTexture.textFont(data.officialText, 16);
            fullTexture.textSize(floor(backgroundFull.height/8.0F));
            String title = "DRIVERS LICENSE";
            // Commercial cards get the longer title about 1 in 3 times and "ENHANCED" otherwise.
            // Both use a smaller size, height/10 instead of height/8, so the longer text fits.
            if (commercial){
                if (random(3)<1) {
                    fullTexture.textSize(floor(backgroundFull.height/10.0F));
                    title = "COMMERCIAL DRIVERS LICENSE";
                }
                else {
                    fullTexture.textSize(floor(backgroundFull.height/10.0F));
                    title = "ENHANCED DRIVERS LICENSE";
                }
                if (commercialTypeIncorrect){
                    fullTexture.textSize(floor(backgroundFull.height/8.0F));
                    title = "DRIVERS LICENSE";
                }
            }
            fullTexture.text(title, 10, backgroundFull.height/8.0F + 10);
            fullTexture.fill(0);
            // The text column starts 10 px right of the photo, which itself is at x = 10.
            int xSpace = image.width+10+10;
            int txtSize = floor(backgroundFull.width/20.0F);
            // The line step is the text size plus a quarter. For example, a width of 400 gives
            // size 20 and a step of 25.
            int ySpace = txtSize + floor(txtSize/4.0F);
            fullTexture.textSize(txtSize);
            fullTexture.text("ID: "+licenseID, xSpace, (float) (backgroundFull.height/3.5));
            fullTexture.text("LN: "+lastname, xSpace, (float) (backgroundFull.height/3.5 + ySpace));
            fullTexture.text("FN: "+firstname, xSpace, (float) (backgroundFull.height/3.5 + ySpace * 2));
            fullTexture.text("Exp: "+ expiredDate, xSpace, (float) (backgroundFull.height/3.5 + ySpace * 3));
            fullTexture.text("SEX: "+sex, xSpace, (float) (backgroundFull.height/3.5 + ySpace * 4));
            fullTexture.text("DOB: "+dob, xSpace, (float) (backgroundFull.height/3.5+ySpace*5));
            fullTexture.textFont(data.simpleHandwriting, 16);
            // The signature goes 20 px below the photo in the handwriting font. The next line
            // restores the official font.
            fullTexture.text(firstname + " " + lastname, 10,backgroundFull.height/4.0F+image.height+20);
            fullTexture.textFont(data.officialText, 16);
            fullTexture.endDraw();
        }
        /**
         * round(random(n - 1)) yields 0 to n - 1, with the end indexes half as likely, so the name
         * arrays must not be empty. The first name counts as changed only if the draw differs from
         * the current one. A new last name is drawn about 1 in 3 times, with the same rule.
         */
        void makeNameIncorrect(){
            if (random(2) < 1){
                sex = "F";
                int fNameIndex = round(random(data.femaleFirstNames.length-1));
                if (!Objects.equals(firstname, data.femaleFirstNames[fNameIndex])){
                    firstname = data.femaleFirstNames[fNameIndex];
                    nameIsIncorrect = true;
                }
            }
            else {
                sex = "M";
                int mNameIndex = round(random(data.maleFirstNames.length-1));
                if (!Objects.equals(firstname, data.maleFirstNames[mNameIndex])){
                    firstname = data.maleFirstNames[mNameIndex];
                    nameIsIncorrect = true;
                }
            }
            if (random(3) < 1){
                int lNameIndex = round(random(data.lastNames.length-1));
                if (!Objects.equals(lastname, data.lastNames[lNameIndex])){
                    lastname = data.lastNames[lNameIndex];
                    nameIsIncorrect = true;
                }
            }
        }
        /**
         * In item mode, a card raised above the items panel is drawn at 80% scale and darkened.
         * While paused, the hidden background replaces the detailed texture.
         */
        void render(){
            if (itemMode){
                if (licensePOS.y<=height-data.itemsBackground.height) {
                    pushMatrix();
                    translate(licensePOS.x,licensePOS.y);
                    scale(0.8F,0.8F);
                    tint(200);
                    image(backgroundItem,0,0);
                    noTint();
                    popMatrix();
                }
                else{
                    image(backgroundItem,licensePOS.x, licensePOS.y);
                }
            }
            else if (gameState==GameState.GamePaused || gameState==GameState.GamePausedSettings){
                image(data.hiddenDriversLicenseBackground, licensePOS.x, licensePOS.y);
            }
            else{
                image(fullTexture,licensePOS.x, licensePOS.y);
            }
        }
        /**
         * mouseOffset must already be set by clicked(). The left third of the screen uses the
         * small item image, and the rest uses the full card. The position is computed with the old
         * offset, so re-centring on a mode switch only takes effect on the next call.
         */
        void movePosition(){
            licensePOS = new PVector(mouseX-mouseOffset.x, mouseY-mouseOffset.y);
            if (mouseX<=width/3){
                if (!itemMode) {
                    mouseOffset.x = backgroundItem.width / 2.0F;
                    mouseOffset.y = backgroundItem.height / 2.0F;
                }
                itemMode = true;
            }
            else {
                if (itemMode) {
                    mouseOffset.x = backgroundFull.width / 2.0F;
                    mouseOffset.y = backgroundFull.height / 2.0F;
                }
                itemMode = false;
            }
            // The top clamp runs first, so if the image is taller than the space below the road,
            // the bottom clamp wins. Item mode only guards the left and bottom edges, and full
            // mode only the right and bottom.
            if (licensePOS.y<data.roadBackground.height){
                licensePOS.y = data.roadBackground.height;
            }
            if (itemMode && licensePOS.y+backgroundItem.height>height){
                licensePOS.y = height-backgroundItem.height;
            }
            if (itemMode && licensePOS.x<0){
                licensePOS.x = 0;
            }
            if ((!itemMode) && (licensePOS.y+backgroundFull.height>height)){
                licensePOS.y = height-backgroundFull.height;
            }
            if ((!itemMode) && (licensePOS.x+backgroundFull.width>width)){
                licensePOS.x = width-backgroundFull.width;
            }
        }
        /**
         * Returns true only for an item dropped above the items panel. A full card always returns
         * false.
         */
        boolean drop(){
            boolean canBeStamped = false;
            beingMoved = false;
            if (itemMode){
                if (licensePOS.y<=height-data.itemsBackground.height){
                    canBeStamped = true;
                }
                if (!canBeStamped){
                    playSmallDropItemSound();
                }
                else{
                    playWooshSound();
                }
                return canBeStamped;
            }
            else{
                playDropItemSound();
            }
            return false;
        }
        boolean clicked(){
            if (!itemMode) {
                // The hit box excludes the left and top edge and includes the right and bottom
                // edge. The grab offset keeps the card from jumping to the cursor.
                if (mouseX > licensePOS.x && mouseX <= licensePOS.x + backgroundFull.width && mouseY > licensePOS.y && mouseY <= licensePOS.y + backgroundFull.height) {
                    mouseOffset = new PVector(mouseX - licensePOS.x, mouseY - licensePOS.y);
                    println("CLICKED");
                    return true;
                }
            }
            else{
                if (mouseX > licensePOS.x && mouseX <= licensePOS.x + backgroundItem.width && mouseY > licensePOS.y && mouseY <= licensePOS.y + backgroundItem.height) {
                    mouseOffset = new PVector(mouseX - licensePOS.x, mouseY - licensePOS.y);
                    println("CLICKED");
                    return true;
                }
            }
            return false;
        }
    }
    /**
     * Passport shown by the traveller. stampLocations and stampApproved are parallel lists: entry
     * i of each describes one stamp.
     */
    class Passport {
        PGraphics fullTexture;
        PVector mouseOffset;
        boolean beingMoved = false;
        ArrayList<PVector> stampLocations = new ArrayList<>();
        ArrayList<Boolean> stampApproved = new ArrayList<>();
        String firstname, lastname;
        boolean nameIsIncorrect;
        boolean fakeImage;
        String sex;
        String dob;
        PImage backgroundFull, backgroundItem, personImage;
        boolean isStamped, isApproved;
        PVector passportPOS;
        boolean itemMode;
        boolean expired;
        String expiredDate;
        boolean canBeStamped;
        Passport(String _firstname, String _lastname, String _sex, String _dob, PImage _image, boolean fakeImage){
            firstname = _firstname;
            lastname = _lastname;
            sex = _sex;
            nameIsIncorrect = false;
            canBeStamped = false;
            this.fakeImage = fakeImage;
            if (random(25)<1){
                makeNameIncorrect();
            }
            dob = _dob;
            backgroundFull = data.passportBackground;
            backgroundItem = data.passportItemBackground;
            personImage = _image;
            isStamped = false;
            isApproved = false;
            passportPOS = new PVector(data.itemsBackground.width/2.0F+random(-data.itemsBackground.width/4.0F,data.itemsBackground.width/4.0F),height-data.itemsBackground.height+15+random(data.itemsBackground.height/3.0F));
            itemMode = true;

            // The expiry date is shifted from the date dateManager returns, using the same odds
            // and ranges as the license.
            Calendar date = dateManager.getCalendarDate();
            if (random(20)>17){
                expired = true;
                date.add(Calendar.DAY_OF_YEAR, -floor(random(600)+1));
            }
            else{
                expired = false;
                date.add(Calendar.DAY_OF_YEAR, floor(random(600)+5));
            }
            expiredDate = date.get(Calendar.YEAR) + "-" + (date.get(Calendar.MONTH)+1) + "-" + date.get(Calendar.DATE);

            createTexture();
        }
        void makeNameIncorrect(){
            if (random(2) < 1){
                sex = "F";
                int fNameIndex = round(random(data.femaleFirstNames.length-1));
                if (!Objects.equals(firstname, data.femaleFirstNames[fNameIndex])){
                    firstname = data.femaleFirstNames[fNameIndex];
                    nameIsIncorrect = true;
                }
            }
            else {
                sex = "M";
                int mNameIndex = round(random(data.maleFirstNames.length-1));
                if (!Objects.equals(firstname, data.maleFirstNames[mNameIndex])){
                    firstname = data.maleFirstNames[mNameIndex];
                    nameIsIncorrect = true;
                }
            }
            if (random(3) < 1){
                int lNameIndex = round(random(data.lastNames.length-1));
                if (!Objects.equals(lastname, data.lastNames[lNameIndex])){
                    lastname = data.lastNames[lNameIndex];
                    nameIsIncorrect = true;
                }
            }
        }
        /**
         * Sends the passport back to a random spot in the items panel as a small item. Its stamps
         * are kept.
         */
        void giveBack(){
            passportPOS = new PVector(data.itemsBackground.width/2.0F+random(-data.itemsBackground.width/4.0F,data.itemsBackground.width/4.0F),
                    height-data.itemsBackground.height+15+random(data.itemsBackground.height/3.0F));
            itemMode = true;
        }
        void createTexture(){
            fullTexture = createGraphics(backgroundFull.width, backgroundFull.height);
            fullTexture.beginDraw();
            float spacing = backgroundFull.width*0.05F;
            fullTexture.image(backgroundFull, 0, 0);
            fullTexture.fill(0);
            fullTexture.stroke(0);
            fullTexture.fill(128);
            // The photo and details fill the lower half, starting 5% of the width below the
            // middle. Stamps use the upper half.
            fullTexture.rect(10, backgroundFull.height/2.0F+spacing, personImage.width, personImage.height);
            fullTexture.noStroke();
            fullTexture.image(personImage, 10, backgroundFull.height/2.0F+spacing);
            int xSpace = floor(personImage.width+10+spacing);
            int txtSize = floor(backgroundFull.width/20.0F);
            int ySpace = txtSize + floor(txtSize/4.0F);
            fullTexture.textSize(txtSize);
            fullTexture.text("NAME: "+ firstname+" "+lastname, xSpace, backgroundFull.height/2.0F+ySpace+spacing);
            fullTexture.text("NUMBER: ", xSpace, backgroundFull.height/2.0F+ySpace*2+spacing);
            fullTexture.text("Exp: "+ expiredDate, xSpace, backgroundFull.height/2.0F+ySpace*3+spacing);
            fullTexture.text("SEX: "+sex, xSpace, backgroundFull.height/2.0F+ySpace*4+spacing);
            fullTexture.text("DOB: "+dob, xSpace, backgroundFull.height/2.0F+ySpace*5+spacing);
            // Stamps are drawn in the order given, so a later stamp covers an earlier one.
            if (isStamped){
                for (int i = 0; i<stampLocations.size(); i++){
                    if (stampApproved.get(i)){
                        fullTexture.image(toolShelfManager.stamper.approvedStamp, stampLocations.get(i).x, stampLocations.get(i).y);
                    }
                    else{
                        fullTexture.image(toolShelfManager.stamper.rejectedStamp, stampLocations.get(i).x, stampLocations.get(i).y);
                    }
                }
            }
            fullTexture.endDraw();
        }
        /**
         * Every call is counted as a given stamp, even when the passport is out of range and
         * nothing is added.
         */
        void getStamped(boolean approve){
            databaseManager.addToStats("stamps_given",1);
            if (inStampRange()){
                // Each stamp gets a random spot in the upper half, with a 10 px margin. The
                // approved stamp's size is used for both stamp kinds.
                stampLocations.add(new PVector(random(10,backgroundFull.width-10-toolShelfManager.stamper.approvedStamp.width), random(10,backgroundFull.height/2.0F-10F-toolShelfManager.stamper.approvedStamp.height)));
                stampApproved.add(approve);
                if (approve){
                    notificationManager.addNotification("Passport has been approved", NotificationType.Normal);
                    // A reply is only queued on the first stamp or when the verdict flips. A flip
                    // also gets the mind-changed prefix and is counted in the stats.
                    if (!isStamped || !isApproved){
                        String text = "";
                        if (isStamped){
                            text += conversationManager.getMindChangedText() + ", ";
                            databaseManager.addToStats("changed_mind",1);
                        }
                        text += conversationManager.getApprovedPassportText();
                        conversationManager.addConversationElement(text,"",true);
                    }
                }
                else{
                    notificationManager.addNotification("Passport has been rejected", NotificationType.Normal);
                    if (!isStamped || isApproved) {
                        String text = "";
                        if (isStamped) {
                            text += conversationManager.getMindChangedText() + ", ";
                            databaseManager.addToStats("changed_mind",1);
                        }
                        text += conversationManager.getDenyPassportText();
                        conversationManager.addConversationElement(text,"",true);
                    }
                }
                isStamped = true;
                isApproved = approve;
                // Redrawn so the new stamp becomes part of the texture.
                createTexture();
            }
        }
        boolean inStampRange(){
            // In range only when the passport's left edge is past the items panel plus a third of
            // the workspace.
            return passportPOS.x>data.itemsBackground.width+data.workspaceBackground.width/3f;
        }
        void render(){
            if (itemMode){
                if (passportPOS.y<=height-data.itemsBackground.height){
                    pushMatrix();
                    translate(passportPOS.x,passportPOS.y);
                    scale(0.8F,0.8F);
                    tint(200);
                    image(backgroundItem,0,0);
                    noTint();
                    popMatrix();
                }
                else {
                    image(backgroundItem, passportPOS.x, passportPOS.y);
                }
            }
            else if (gameState==GameState.GamePaused || gameState==GameState.GamePausedSettings){
                image(data.hiddenPassportBackground, passportPOS.x, passportPOS.y);
            }
            else{
                image(fullTexture,passportPOS.x, passportPOS.y);
            }
        }
        void movePosition(){
            passportPOS = new PVector(mouseX-mouseOffset.x, mouseY-mouseOffset.y);
            if (mouseX<=width/3){
                if (!itemMode) {
                    mouseOffset.x = backgroundItem.width / 2.0F;
                    mouseOffset.y = backgroundItem.height / 2.0F;
                }
                itemMode = true;
            }
            else {
                if (itemMode) {
                    mouseOffset.x = backgroundFull.width / 2.0F;
                    mouseOffset.y = backgroundFull.height / 2.0F;
                }
                itemMode = false;
                // Opening the full passport can extend the stamper, when that setting is on.
                if (!toolShelfManager.stamper.extended && settingsManager.autoExtendStamper){
                    toolShelfManager.stamper.extend();
                }
            }
            if (passportPOS.y<data.roadBackground.height){
                passportPOS.y = data.roadBackground.height;
            }
            if (itemMode && passportPOS.y+backgroundItem.height>height){
                passportPOS.y = height-backgroundItem.height;
            }
            if (itemMode && passportPOS.x<0){
                passportPOS.x = 0;
            }
            if ((!itemMode) && (passportPOS.y+backgroundFull.height>height)){
                passportPOS.y = height-backgroundFull.height;
            }
            if ((!itemMode) && (passportPOS.x+backgroundFull.width>width)){
                passportPOS.x = width-backgroundFull.width;
            }
        }
        boolean drop(){
            boolean canBeStamped = false;
            beingMoved = false;
            // The field records whether the passport can be stamped. The local of the same name
            // only decides the return value, as in the license drop.
            this.canBeStamped = inStampRange();
            if (itemMode){
                if (passportPOS.y<=height-data.itemsBackground.height){
                    canBeStamped = true;
                }
                if (!canBeStamped){
                    playSmallDropItemSound();
                }
                else{
                    playWooshSound();
                }
                return canBeStamped;
            }
            else{
                playDropItemSound();
            }
            return false;
        }
        boolean clicked(){
            if (!itemMode) {
                if (mouseX > passportPOS.x && mouseX <= passportPOS.x + backgroundFull.width && mouseY > passportPOS.y && mouseY <= passportPOS.y + backgroundFull.height) {
                    mouseOffset = new PVector(mouseX - passportPOS.x, mouseY - passportPOS.y);
                    println("CLICKED");
                    return true;
                }
            }
            else{
                if (mouseX > passportPOS.x && mouseX <= passportPOS.x + backgroundItem.width && mouseY > passportPOS.y && mouseY <= passportPOS.y + backgroundItem.height) {
                    mouseOffset = new PVector(mouseX - passportPOS.x, mouseY - passportPOS.y);
                    println("CLICKED");
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * A traveller at the border. As an inner class of the PApplet, it reaches the shared managers
     * and Processing helpers such as random and round directly.
     */
    class Person
    {
        Passport passport;
        DriversLicense driversLicense;
        TrailerPermit trailerPermit;
        VehiclePermit vehiclePermit;
        RandomItem randomItem;
        Calendar dateOfBirth;
        String firstname;
        String lastname;
        String dob;
        Vehicle insideVehicle;
        String sex;
        int age;
        String ageGroup;
        PImage image;
        int imageIndex;
        boolean driversLicenseOut;
        boolean receivedDriversLicense;
        boolean passportOut;
        boolean receivedPassport;
        boolean vehiclePermitOut;
        boolean receivedVehiclePermit;
        boolean trailerPermitOut;
        boolean receivedTrailerPermit;
        boolean hasRandomItem;
        boolean randomItemOut;
        boolean receivedRandomItem;
        boolean shouldHaveDriversLicense;
        boolean hasDriversLicense;
        boolean shouldHaveVehiclePermit;
        boolean hasVehiclePermit;
        boolean shouldHaveTrailerPermit;
        boolean hasTrailerPermit;
        boolean atWindow;
        boolean driveAway;

        /**
         * The flags are cleared before initPerson runs, so the document setup sees a clean state.
         */
        Person(Vehicle startingVehicle)
        {
            driversLicenseOut = false;
            receivedDriversLicense = false;
            passportOut = false;
            receivedPassport = false;
            vehiclePermitOut = false;
            receivedVehiclePermit = false;
            trailerPermitOut = false;
            receivedTrailerPermit = false;
            randomItemOut = false;
            receivedRandomItem = false;
            hasRandomItem = false;
            atWindow = false;
            driveAway = false;
            hasDriversLicense = false;
            hasVehiclePermit = false;
            hasTrailerPermit = false;
            initPerson(startingVehicle);
        }

        void initPerson(Vehicle newVehicle){

            insideVehicle = newVehicle;
            Log.d("Game",  "Initializing person");
            initVariables();
            initDifficultyVariables();

            initNameAndSex();
            initAge();
            initImage();

            // The order matters here. The passport copies the image set by initImage. The vehicle
            // and trailer permits read driversLicense.licenseID, so the license must exist first.
            // The difficulty switch only sets shouldHaveVehiclePermit or shouldHaveTrailerPermit
            // where shouldHaveDriversLicense is also true.
            initPassport();
            if(shouldHaveDriversLicense){
                initDriversLicense();
            }
            if(shouldHaveVehiclePermit){
                initVehiclePermit(insideVehicle.vehicleImage);
            }
            if(insideVehicle.hasTrailer){
                println("CREATED PERSON WITH TRAILER");
                if(shouldHaveTrailerPermit) {
                    initTrailerPermit(insideVehicle.trailer, insideVehicle.trailerImageIndex);
                }
            }
            initRandomItem();
        }

        /**
         * This resets only the hand-over state. The has* flags and the documents themselves are
         * set false only in the constructor.
         */
        void initVariables() {
            driversLicenseOut = false;
            receivedDriversLicense = false;
            passportOut = false;
            receivedPassport = false;
            vehiclePermitOut = false;
            receivedVehiclePermit = false;
            trailerPermitOut = false;
            receivedTrailerPermit = false;
            randomItemOut = false;
            receivedRandomItem = false;
            atWindow = false;
            driveAway = false;
        }

        void initDifficultyVariables()
        {
            int playDifficulty = difficultyManager.getDifficulty();

            // Any difficulty below 1 matches no branch and leaves the three flags as they were. A
            // new Person starts them all false.
            switch (playDifficulty) {
                case 1:
                    shouldHaveDriversLicense = false;
                    shouldHaveVehiclePermit = false;
                    shouldHaveTrailerPermit = false;
                    break;
                case 2:
                case 3:
                    shouldHaveDriversLicense = true;
                    shouldHaveVehiclePermit = false;
                    shouldHaveTrailerPermit = false;
                    break;
                case 4:
                case 5:
                    shouldHaveDriversLicense = true;
                    shouldHaveVehiclePermit = true;
                    shouldHaveTrailerPermit = false;
                    break;
                default:
                    // Difficulty 6 and higher
                    if (playDifficulty > 5) {
                        shouldHaveDriversLicense = true;
                        shouldHaveVehiclePermit = true;
                        shouldHaveTrailerPermit = true;
                    }
                    break;
            }

        }

        void initNameAndSex()
        {
            if(random(2) < 1){ //Select female
                sex = "F";
                // random(n-1) is below n-1 and rounding reaches at most n-1, so the index stays
                // within 0..n-1. For example, 10 names give random(9), rounded to 0..9.
                firstname = data.femaleFirstNames[round(random(data.femaleFirstNames.length-1))];
            }
            else { //Select male
                sex = "M";
                firstname = data.maleFirstNames[round(random(data.maleFirstNames.length-1))];
            }

            lastname = data.lastNames[round(random(data.lastNames.length-1))];

        }

        void initAge()
        {
            // Rounding lets the top end reach 105, so ages run 14..105. Ages 14..17 make the
            // person under 18 and must be denied.
            age = round(random(14, 105));
            dateOfBirth = dateManager.getCalendarDate();

            // This goes back the years of age plus 0..363 extra days, so the date of birth gives
            // the same age whatever leap days lie between.
            dateOfBirth.add(Calendar.YEAR, -age);
            dateOfBirth.add(Calendar.DAY_OF_YEAR, -floor(random(364)));

            // Calendar.MONTH is zero-based, hence +1. The parts are not zero-padded, for example
            // "2001-3-7".
            dob = dateOfBirth.get(Calendar.YEAR) + "-" + (dateOfBirth.get(Calendar.MONTH) + 1) +"-"+dateOfBirth.get(Calendar.DAY_OF_MONTH);

            // The bands are: under 25 young-adult, 25..64 adult, 65 and over senior. initImage and
            // getFakeImage switch on these exact strings.
            if(age < 25)
                ageGroup = "young-adult";
            else if(age < 65) {
                ageGroup = "adult";
            }
            else{
                ageGroup = "senior";
            }

        }

        boolean isUnder18() {
            return age < 18;
        }

        void initImage()
        {
            switch(ageGroup){
                case "young-adult":
                    if(Objects.equals(sex, "M")) {
                        imageIndex = floor(random(data.male_youngAdultImages.size()));
                        image = data.male_youngAdultImages.get(imageIndex).copy();
                    }
                    else //Female
                    {
                        imageIndex = floor(random(data.female_youngAdultImages.size()));
                        image = data.female_youngAdultImages.get(imageIndex).copy();
                    }
                    break;
                case "adult":
                    if(Objects.equals(sex, "M")) {
                        imageIndex = floor(random(data.male_adultImages.size()));
                        image = data.male_adultImages.get(imageIndex).copy();
                    }
                    else //Female
                    {
                        imageIndex = floor(random(data.female_adultImages.size()));
                        image = data.female_adultImages.get(imageIndex).copy();
                    }
                    break;
                case "senior":
                    if(Objects.equals(sex, "M")) {
                        imageIndex = floor(random(data.male_seniorImages.size()));
                        image = data.male_seniorImages.get(imageIndex).copy();
                    }
                    else //Female
                    {
                        imageIndex = floor(random(data.female_seniorImages.size()));
                        image = data.female_seniorImages.get(imageIndex).copy();
                    }
                    break;
            }
            // A height of 0 keeps the aspect ratio. Width is derived from the window background
            // height, for example 600 / 1.5 = 400 px.
            int newWidth = floor(data.windowBackground.height/1.5f);
            image.resize(newWidth, 0);
        }

        PImage getFakeImage() {
            switch(ageGroup){
                case "young-adult":
                    if(Objects.equals(sex, "M")) {
                        println("Selecting random");
                        int randomIndex = floor(random(data.male_youngAdultImages.size()));
                        println("Index:" + randomIndex);
                        // Only one draw is made. If it lands on the person's own imageIndex, the
                        // method falls through to null and callers keep the real photo. A list
                        // holding one image therefore never yields a fake.
                        if(randomIndex != imageIndex)
                        {
                            return data.male_youngAdultImages.get(randomIndex).copy();
                        }
                    }
                    else //Female
                    {
                        int randomIndex = floor(random(data.female_youngAdultImages.size()));
                        if(randomIndex != imageIndex)
                        {
                            return data.female_youngAdultImages.get(randomIndex).copy();
                        }
                    }
                    break;
                case "adult":
                    if(Objects.equals(sex, "M")) {
                        int randomIndex = floor(random(data.male_adultImages.size()));
                        if(randomIndex != imageIndex)
                        {
                            return data.male_adultImages.get(randomIndex).copy();
                        }
                    }
                    else //Female
                    {
                        int randomIndex = floor(random(data.female_adultImages.size()));
                        if(randomIndex != imageIndex)
                        {
                            return data.female_adultImages.get(randomIndex).copy();
                        }
                    }
                    break;
                case "senior":
                    if(Objects.equals(sex, "M")) {
                        int randomIndex = floor(random(data.male_seniorImages.size()));
                        if(randomIndex != imageIndex)
                        {
                            return data.male_seniorImages.get(randomIndex).copy();
                        }
                    }
                    else //Female
                    {
                        int randomIndex = floor(random(data.female_seniorImages.size()));
                        if(randomIndex != imageIndex)
                        {
                            return data.female_seniorImages.get(randomIndex).copy();
                        }
                    }
                    break;
            }
            return null;
        }

        void initPassport()
        {
            PImage imageToUse = image.copy();
            PImage fakeImageToUse;
            boolean fakeImage = false;

            // One draw in 25 tries a fake photo. If getFakeImage returns null, the real photo
            // stays and fakeImage stays false, so the flag only marks a photo that was really
            // swapped.
            if(random(25) < 1 && (fakeImageToUse = getFakeImage()) != null) {
                imageToUse = fakeImageToUse.copy();
                fakeImage = true;
            }
            // A height of 0 keeps the aspect ratio. This resizes a copy, so the window portrait
            // keeps its size.
            imageToUse.resize(floor(data.passportBackground.height/3.5f), 0); //0 enforces aspect ratio

            passport = new Passport(firstname,lastname,sex,dob, imageToUse, fakeImage);


        }

        void initDriversLicense()
        {
            PImage imageToUse = null;
            boolean fakeImage = false;
            if(random(25) < 1 && (imageToUse = getFakeImage()) != null) {
                imageToUse.resize(image.width, 0);
                fakeImage = true;
            }
            if(imageToUse == null){
                imageToUse = image.copy();
            }

            // The background height cancels out, so the scale is always 1/1.7, about 0.588,
            // whatever its size. A 300 px wide portrait becomes 176 px wide.
            float scale = (float) (data.driversLicenseBackground.height/1.7/data.driversLicenseBackground.height);
            imageToUse.resize(floor(imageToUse.width * scale), floor(imageToUse.height * scale));

            driversLicense = new DriversLicense(firstname, lastname, sex, dob, imageToUse, insideVehicle.type, fakeImage);
            hasDriversLicense = true;

        }

        void initVehiclePermit(PImage vehicleImage)
        {
            // With no vehicle image, no permit is made and hasVehiclePermit stays as it was.
            if(vehicleImage == null) return;

            PImage imageToUse = vehicleImage.copy();
            imageToUse.resize(floor(data.vehiclePermitBackground.width/4f), 0);
            vehiclePermit = new VehiclePermit(firstname, lastname, sex, imageToUse, driversLicense.licenseID, insideVehicle.type, insideVehicle.weight);
            hasVehiclePermit = true;
        }

        void initTrailerPermit(PImage trailerImage, int trailerImageIndex)
        {
            println("INIT TRAILER PERMIT");
            // With no trailer image, no permit is made, and checkForIssues skips the trailer
            // checks when hasTrailerPermit is false.
            if(trailerImage == null){
                println("NO IMAGE");
                return;
            }

            PImage imageToUse = trailerImage.copy();
            imageToUse.resize(floor(data.vehiclePermitBackground.width/4f), 0);
            boolean incorrectImage = false;

            if(random(25) < 1)
            {
                PImage fakeTrailer;
                int randomIndex;

                //Get random trailer index
                randomIndex = floor(random((float) (renderer.trailers.size() - 0.01)));
                int count = 0;
                // There are at most 11 draws in total. With a single trailer image every draw
                // matches, and the permit keeps the real image with incorrectImage false.
                while(randomIndex == trailerImageIndex){
                    randomIndex = floor(random((float) (renderer.trailers.size() - 0.01)));
                    //Limited tries to get new pic (avoid infinite loop)
                    if(++count > 10) break;
                }
                if(randomIndex != trailerImageIndex) {
                    incorrectImage = true;
                    //Get random colour and a darker shade of it
                    float red = random(255);
                    float green = random(255);
                    float blue = random(255);
                    int similarColour = color(red,green,blue);
                    // The shade is 25 darker per channel, clamped at 0. For example, (30, 10, 200)
                    // gives (5, 0, 175).
                    float shadeRed = red - 25f;
                    float shadeGreen = green - 25f;
                    float shadeBlue = blue - 25f;
                    if (shadeRed < 0) shadeRed = 0;
                    if (shadeGreen < 0) shadeGreen = 0;
                    if (shadeBlue < 0) shadeBlue = 0;
                    int similarShade = color(shadeRed, shadeGreen, shadeBlue);

                    fakeTrailer = renderer.trailers.get(randomIndex).copy();
                    int scaledWidth = floor(data.vehiclePermitBackground.width/4f);

                    //Change color for fake trailer
                    fakeTrailer.resize(scaledWidth, 0);
                    // loadPixels and updatePixels bracket the edits so the pixels array reflects
                    // and then writes back the image.
                    fakeTrailer.loadPixels();
                    for (int x = 0; x < fakeTrailer.width; x++) {
                        for (int y = 0; y < fakeTrailer.height; y++) {
                            float r = red(fakeTrailer.pixels[y * fakeTrailer.width + x]);
                            float g = green(fakeTrailer.pixels[y * fakeTrailer.width + x]);
                            float b = blue(fakeTrailer.pixels[y * fakeTrailer.width + x]);

                            // Pixels within 3 of the replace colour on every channel take the
                            // random colour.
                            if (abs(r - red(renderer.vehicleColourReplaceTarget)) < 3 &&
                                    abs(g - green(renderer.vehicleColourReplaceTarget)) < 3 &&
                                    abs(b - blue(renderer.vehicleColourReplaceTarget)) < 3
                            ) {
                                fakeTrailer.pixels[y * fakeTrailer.width + x] = similarColour;
                            }

                            // The channels are read again because the pixel may have just been
                            // replaced. Only a pixel that still matches the shade target gets the
                            // darker shade.
                            float rUpdated = red(fakeTrailer.pixels[y * fakeTrailer.width + x]);
                            float gUpdated = green(fakeTrailer.pixels[y * fakeTrailer.width + x]);
                            float bUpdated = blue(fakeTrailer.pixels[y * fakeTrailer.width + x]);
                            if (abs(rUpdated - red(renderer.vehicleColourReplaceShadeTarget)) < 3 &&
                                    abs(gUpdated - green(renderer.vehicleColourReplaceShadeTarget)) < 3 &&
                                    abs(bUpdated - blue(renderer.vehicleColourReplaceShadeTarget)) < 3
                            ) {
                                fakeTrailer.pixels[y * fakeTrailer.width + x] = similarShade;
                            }
                        }
                    }
                    fakeTrailer.updatePixels();
                    imageToUse = fakeTrailer;
                }
            }

            trailerPermit = new TrailerPermit(firstname, lastname, sex, imageToUse, incorrectImage, driversLicense.licenseID, insideVehicle.type);
            hasTrailerPermit = true;

        }

        void initRandomItem()
        {
            // People under 18 never carry an item. Otherwise one person in 8 gets one.
            if(isUnder18()) return;
            if (random(8) < 1)
            {
                // Subtracting 0.001 keeps floor below size(). The clamp to 0 covers the negative
                // index an empty list would give.
                int randomItemIndex = floor(random((float) (renderer.randomItems.size() - 0.001)));
                if(randomItemIndex < 0) randomItemIndex = 0;
                randomItem = new RandomItem(randomItemIndex);
                hasRandomItem = true;
            }
        }

        void update()
        {
            if(!atWindow) return; //Skip if not at window
            //Make people slightly random as to whether they will have an item out
            if(!passportOut && !receivedPassport && random(20) < 1) passportOut = true;
            if(hasDriversLicense && !driversLicenseOut && !receivedDriversLicense && random(20) < 1) driversLicenseOut = true;
            if(hasVehiclePermit && !vehiclePermitOut && !receivedVehiclePermit && random(20) < 1) vehiclePermitOut = true;
            if(hasTrailerPermit && !trailerPermitOut && !receivedTrailerPermit && random(20) < 1) trailerPermitOut = true;
            // The item is recorded in the database when it first comes out. randomItemOut then
            // stays true, so it is recorded once per appearance.
            if(hasRandomItem && !randomItemOut && !receivedRandomItem && random(20) < 1)  {
                databaseManager.addRandomItemCollected(randomItem.imageIndex);
                randomItemOut = true;
            }
            // random(frameRate) < 1 fires about once per second on average at a steady frame rate.
            // The unstamped passport is then handed back out and the miss is reported.
            if(receivedPassport && !passport.isStamped && random(frameRate) < 1){
                receivedPassport = false;
                passportOut = true;
                passport.giveBack();
                String stampText = conversationManager.getDidNotStampPassportText();
                conversationManager.addConversationElement(stampText, firstname, false);
                notificationManager.addNotification("Passport Not Stamped", NotificationType.Negative);
            }
        }

        /**
         * The random item is never required, but the passport always is. Each other document
         * counts only if the person holds it.
         */
        boolean hasReceivedAllItems()
        {
            return (!hasDriversLicense || receivedDriversLicense) &&
                    (!hasVehiclePermit || receivedVehiclePermit) &&
                    receivedPassport &&
                    (!hasTrailerPermit || receivedTrailerPermit) ;
        }

        void render()
        {
            if(!atWindow) return;
            if(!driveAway)
                image(image,data.windowBackground.width/2f - image.width/2f,(height-data.itemsBackground.height)-image.height);
            else{ //Drive away
                // This is how far the vehicle front has passed the stop line.
                float vehicleFrontDistance = insideVehicle.location.x + insideVehicle.size.x - vehicleManager.stopLocation;
                final float STOP_DISTANCE = 40f;
                if(vehicleFrontDistance <= STOP_DISTANCE) {
                    if(vehicleFrontDistance < 0) vehicleFrontDistance = 0;
                    // The portrait slides from its centred window position at distance 0 out to
                    // itemsBackground.width at 40. For example, distance 20 puts it halfway.
                    float x = map(vehicleFrontDistance,0, STOP_DISTANCE, data.windowBackground.width/2f - image.width/2f,data.itemsBackground.width);

                    image(image,x,(height-data.itemsBackground.height)-image.height);
                }
                else {
                    // Clearing atWindow makes render return early from the next frame, so this
                    // branch runs once per person.
                    atWindow = false;
                    // setAwayFromWindow is only called while the manager still holds someone at
                    // the window.
                    if (personManager.personAtWindow != null) {
                        setAwayFromWindow();
                    }
                }
            }
        }

        void setAwayFromWindow()
        {
            personManager.setPersonAtWindow(null);
            //If has random item and didn't receive it, hand it to the random item manager
            if(randomItem != null && hasRandomItem && !receivedRandomItem) randomItemManager.addRandomItem(randomItem);
            openInterstitialAd();
        }

        void renderItems()
        {
            // The passport is drawn last so it sits on top of the other documents.
            if(driversLicenseOut) driversLicense.render();
            if(vehiclePermitOut) vehiclePermit.render();
            // The trailer permit and random item are null-checked because they may not exist even
            // when their flags are set.
            if(trailerPermit != null && trailerPermitOut) trailerPermit.render();
            if(randomItem != null && randomItemOut) randomItem.render();
            if(passportOut) passport.render();
        }

        /**
         * shouldGetPassed is the player's decision, with true meaning let through. Each issue is
         * announced only when the player let the person through. The result is true when the
         * decision matched the documents.
         */
        boolean checkForIssues(boolean shouldGetPassed)
        {
            boolean passedCheck = true;
            if(age < 18) {
                if(shouldGetPassed) notificationManager.addNotification("The person was under 18", NotificationType.Negative);
                passedCheck = false;
            }
            //Check passport
            if(passport.expired){
                if(shouldGetPassed) notificationManager.addNotification("The passport was expired", NotificationType.Negative);
                passedCheck = false;
            }
            if(passport.nameIsIncorrect){
                if(shouldGetPassed) notificationManager.addNotification("The passport name was incorrect", NotificationType.Negative);
                passedCheck = false;
            }
            if(passport.fakeImage){
                if(shouldGetPassed) notificationManager.addNotification("The passport image was fake", NotificationType.Negative);
                passedCheck = false;
            }

            if(hasDriversLicense){
                if(driversLicense.expired){
                    if(shouldGetPassed) notificationManager.addNotification("The drivers license was expired", NotificationType.Negative);
                    passedCheck = false;
                }
                if(driversLicense.fakeImage){
                    if(shouldGetPassed) notificationManager.addNotification("The drivers license image was fake", NotificationType.Negative);
                    passedCheck = false;
                }
                if(driversLicense.nameIsIncorrect){
                    if(shouldGetPassed) notificationManager.addNotification("The drivers license name was incorrect", NotificationType.Negative);
                    passedCheck = false;
                }
                if(driversLicense.commercialTypeIncorrect){
                    if(shouldGetPassed) notificationManager.addNotification("The drivers license should be commercial", NotificationType.Negative);
                    passedCheck = false;
                }
            }

            if(hasVehiclePermit){
                if(vehiclePermit.expired){
                    if(shouldGetPassed) notificationManager.addNotification("The vehicle permit was expired", NotificationType.Negative);
                    passedCheck = false;
                }
                if(vehiclePermit.nameIsIncorrect){
                    if(shouldGetPassed) notificationManager.addNotification("The vehicle permit name was incorrect", NotificationType.Negative);
                    passedCheck = false;
                }
                if(vehiclePermit.vehicleTypeIsIncorrect){
                    if(shouldGetPassed) notificationManager.addNotification("The vehicle permit was not for the correct vehicle", NotificationType.Negative);
                    passedCheck = false;
                }
                if(vehiclePermit.incorrectID){
                    if(shouldGetPassed) notificationManager.addNotification("The vehicle permit was not for the correct license ID", NotificationType.Negative);
                    passedCheck = false;
                }
                if(vehiclePermit.overMaxWeight){
                    if(shouldGetPassed) notificationManager.addNotification("The vehicle was over the max allowed weight", NotificationType.Negative);
                    passedCheck = false;
                }
            }

            if(hasTrailerPermit){
                // Trailer permit faults only count when the vehicle actually tows a trailer.
                if(insideVehicle.hasTrailer && trailerPermit.expired){
                    if(shouldGetPassed) notificationManager.addNotification("The trailer permit was expired", NotificationType.Negative);
                    passedCheck = false;
                }
                if(insideVehicle.hasTrailer && trailerPermit.incorrectImage){
                    if(shouldGetPassed) notificationManager.addNotification("The trailer permit image was incorrect", NotificationType.Negative);
                    passedCheck = false;
                }
                if(insideVehicle.hasTrailer && trailerPermit.nameIsIncorrect){
                    if(shouldGetPassed) notificationManager.addNotification("The trailer permit name was incorrect", NotificationType.Negative);
                    passedCheck = false;
                }
                if(insideVehicle.hasTrailer && trailerPermit.vehicleTypeIsIncorrect){
                    if(shouldGetPassed) notificationManager.addNotification("The trailer permit was not for the correct vehicle", NotificationType.Negative);
                    passedCheck = false;
                }
                if(insideVehicle.hasTrailer && trailerPermit.incorrectID){
                    if(shouldGetPassed) notificationManager.addNotification("The trailer permit was not for the correct license ID", NotificationType.Negative);
                    passedCheck = false;
                }
            }

            //Denied although there was no issue
            if(passedCheck && !shouldGetPassed){
                notificationManager.addNotification("There was no reason to deny them", NotificationType.Negative);
                return false;
            }
            //Passed although there were issues (already notified above)
            else if(!passedCheck && shouldGetPassed) {
                return false;
            }

            notificationManager.addNotification("The decision was correct", NotificationType.Positive);
            return true;
        }
    }

    class PersonManager {
        Person personAtWindow;

        PersonManager() {
        }

        void setPersonAtWindow(Person setPerson) {
            this.personAtWindow = setPerson;
        }

        void render() {
            if (this.personAtWindow != null) {
                this.personAtWindow.render();
            } else if (vehicleManager.traffic.size() > 0) {
                for(int i = 0; i < vehicleManager.traffic.size(); i++) {
                    Vehicle vehicle = vehicleManager.traffic.get(i);
                    if(vehicle.renderArrivingAtWindow) {
                        // Only the first vehicle flagged as arriving is drawn, with its driver
                        // standing on top of the items background.
                        image(vehicle.person.image, vehicle.arrivingAtWindowDrawX, height - data.itemsBackground.height - vehicle.person.image.height);
                        break;
                    }
                }
            }
        }

        /**
         * Returns 0 when nobody is at the window.
         */
        int getVehicleWeight() {
            if(this.personAtWindow == null) {
                return 0;
            }
            return this.personAtWindow.insideVehicle.weight;
        }
    }




    public class Vehicle {
        PGraphics vehicleGraphics;
        PVector size;
        PVector location;
        PImage vehicleImage;
        boolean isTruck;
        boolean hasTrailer;
        PImage trailer;
        int trailerImageIndex, imageIndex;
        float setSpeed;
        float moveSpeed;
        float distanceFromStop;
        float arrivingAtWindowDrawX;
        boolean renderArrivingAtWindow;
        float comfortableMoveSpeed;
        int comfortableDistance;
        boolean waiting = false;
        boolean waited = false;
        boolean stopped = false;
        String type;
        int weight;

        String dir;

        Person person;

        boolean canCloseGate;

        Vehicle(String dir) {
            this.dir = dir;

            this.renderArrivingAtWindow = false;

            // About one vehicle in four is a truck.
            if (random(4) < 1) {
                // Flooring keeps the index inside the list. With 3 trucks, random(2.99) floors to
                // 0, 1 or 2.
                imageIndex = floor(random((float) (renderer.trucks.size() - 0.01)));
                // Copied so that resizing and recolouring do not change the shared renderer image.
                this.vehicleImage = renderer.trucks.get(imageIndex).copy();
                this.isTruck = true;
                this.comfortableMoveSpeed = random(3, 5);
                this.comfortableDistance = floor(random(width / 40f, width / 35f));
                this.weight = (int) random(3000, 6000);
            } else {
                imageIndex = floor(random((float) (renderer.cars.size() - 0.01)));
                this.vehicleImage = renderer.cars.get(imageIndex).copy();
                this.isTruck = false;
                this.comfortableMoveSpeed = random(4, 6);
                this.comfortableDistance = floor(random(width / 50f, width / 40f));
                this.weight = (int) random(1000, 3000);
            }

            this.hasTrailer = false;

            // One in three cars gets a trailer. Trucks never do.
            if (random(3) < 1) {
                if (!this.isTruck) {
                    this.hasTrailer = true;
                    this.trailerImageIndex = floor(random((float) (renderer.trailers.size() - 0.01)));
                    this.trailer = renderer.trailers.get(this.trailerImageIndex).copy();
                    println("CREATED VEHICLE WITH TRAILER");
                }
            }

            // Must run after the trailer is chosen and before size is read, because size is taken
            // from the vehicleGraphics built here.
            setVehicleTexture(); //Creates vehicleGraphics from vehicleImage

            this.size = new PVector(vehicleGraphics.width, vehicleGraphics.height);

            if(Objects.equals(this.dir, "rightToLeft")) {
                this.location = new PVector(width + this.size.x, (float) (height/5.5 + random(-10, 0)));
                this.moveSpeed = this.comfortableMoveSpeed;
            } else if(Objects.equals(this.dir, "leftToStop")) {
                this.location = new PVector(-this.size.x, data.roadBackground.height - data.roadBackground.height/3f);
                type = "Car";
                if(this.isTruck) {
                    type = "Truck";
                }
                // Only leftToStop vehicles get a Person and a type, and arrivedAtWindow,
                // approveVehicle and denyVehicle all read person.
                this.person = new Person(this);

            } else if(Objects.equals(this.dir, "stopToRight") || Objects.equals(this.dir, "stopToDown")) {
                this.location = new PVector(vehicleManager.stopLocation - this.size.x, data.roadBackground.height - data.roadBackground.height/3f);
            } else if(Objects.equals(this.dir, "dynamicBackgroundRightToLeft")) {
                this.location = new PVector(width + 100 * displayDensity, height / 2f - this.size.y - 5 * displayDensity);
                // Dynamic background vehicles report double size, and this is set after the
                // location, so the y offset above still uses the unscaled height.
                this.size = new PVector(vehicleGraphics.width * 2, vehicleGraphics.height * 2);

            } else if(Objects.equals(this.dir, "dynamicBackgroundLeftToRight")) {
                this.location = new PVector(-100 * displayDensity, height / 2f + 5 * displayDensity);
                this.size = new PVector(vehicleGraphics.width * 2, vehicleGraphics.height * 2);

            }
        }

        void setVehicleTexture() {
            if (this.isTruck) {
                // A width of 0 keeps the aspect ratio. Trucks are drawn wider than cars, at road
                // height / 3.5 against / 4.
                this.vehicleImage.resize(floor(data.roadBackground.height / 3.5f), 0);
            } else {
                this.vehicleImage.resize(floor(data.roadBackground.height / 4f), 0);
            }

            float baseR = random(255);
            float baseG = random(255);
            float baseB = random(255);
            int baseCol = color(baseR, baseG, baseB);

            // The shade is 25 darker per channel, floored at 0. For example, a base of (10, 100,
            // 200) gives a shade of (0, 75, 175).
            float shadeR = baseR - 25;
            float shadeG = baseG - 25;
            float shadeB = baseB - 25;

            if (shadeR < 0) {
                shadeR = 0;
            }
            if (shadeG < 0) {
                shadeG = 0;
            }
            if (shadeB < 0) {
                shadeB = 0;
            }

            int shadeCol = color(shadeR, shadeG, shadeB);

            vehicleImage.loadPixels();
            for (int x = 0; x < vehicleImage.width; x++) {
                for (int y = 0; y < this.vehicleImage.height; y++) {
                    // Replace pixels close to the placeholder colours with the chosen base and shade colours
                    if (abs(red(this.vehicleImage.pixels[y * this.vehicleImage.width + x]) - red(renderer.vehicleColourReplaceTarget)) < 3 &&
                            abs(green(this.vehicleImage.pixels[y * this.vehicleImage.width + x]) - green(renderer.vehicleColourReplaceTarget)) < 3 &&
                            abs(blue(this.vehicleImage.pixels[y * this.vehicleImage.width + x]) - blue(renderer.vehicleColourReplaceTarget)) < 3 ) {
                        this.vehicleImage.pixels[y * this.vehicleImage.width + x] = baseCol;
                    }
                    // This test reads the pixel after the base test may already have replaced it.
                    if (abs(red(this.vehicleImage.pixels[y * this.vehicleImage.width + x]) - red(renderer.vehicleColourReplaceShadeTarget)) < 3 &&
                            abs(green(this.vehicleImage.pixels[y * this.vehicleImage.width + x]) - green(renderer.vehicleColourReplaceShadeTarget)) < 3 &&
                            abs(blue(this.vehicleImage.pixels[y * this.vehicleImage.width + x]) - blue(renderer.vehicleColourReplaceShadeTarget)) < 3 ) {
                        this.vehicleImage.pixels[y * this.vehicleImage.width + x] = shadeCol;
                    }
                }
            }
            // Pixel edits only take effect in the image once updatePixels is called.
            vehicleImage.updatePixels();

            if (this.hasTrailer) {
                this.trailer.resize(floor(data.roadBackground.height / 4f), 0);
                this.trailer.loadPixels();
                for (int x = 0; x < this.trailer.width; x++) {
                    for (int y = 0; y < this.trailer.height; y++) {
                        if (abs(red(this.trailer.pixels[y * this.trailer.width + x]) - red(renderer.vehicleColourReplaceTarget)) < 3 &&
                                abs(green(this.trailer.pixels[y * this.vehicleImage.width + x]) - green(renderer.vehicleColourReplaceTarget)) < 3 &&
                                abs(blue(this.trailer.pixels[y * this.vehicleImage.width + x]) - blue(renderer.vehicleColourReplaceTarget)) < 3 ) {
                            this.trailer.pixels[y * this.trailer.width + x] = baseCol;
                        }
                        if (abs(red(this.trailer.pixels[y * this.trailer.width + x]) - red(renderer.vehicleColourReplaceShadeTarget)) < 3 &&
                                abs(green(this.trailer.pixels[y * this.vehicleImage.width + x]) - green(renderer.vehicleColourReplaceShadeTarget)) < 3 &&
                                abs(blue(this.trailer.pixels[y * this.vehicleImage.width + x]) - blue(renderer.vehicleColourReplaceShadeTarget)) < 3 ) {
                            this.trailer.pixels[y * this.trailer.width + x] = shadeCol;
                        }
                    }
                }
                this.trailer.updatePixels();
            }


            if (this.hasTrailer) {
                this.vehicleGraphics = createGraphics(this.vehicleImage.width + this.trailer.width, this.vehicleImage.height);
                this.vehicleGraphics.beginDraw();
                this.vehicleGraphics.pushMatrix();
                // Mirrored so that right-to-left vehicles face their direction of travel. The
                // trailer, drawn at x = 0, then ends up trailing on the right.
                if (Objects.equals(this.dir, "rightToLeft") || Objects.equals(this.dir, "dynamicBackgroundRightToLeft")) {
                    this.vehicleGraphics.translate(this.vehicleGraphics.width, 0);
                    this.vehicleGraphics.scale(-1, 1);
                }

                this.vehicleGraphics.image(this.trailer, 0, 0);
                this.vehicleGraphics.image(this.vehicleImage, this.trailer.width, 0);
            } else {
                this.vehicleGraphics = createGraphics(this.vehicleImage.width, this.vehicleImage.height);
                this.vehicleGraphics.beginDraw();
                this.vehicleGraphics.pushMatrix();
                if (Objects.equals(this.dir, "rightToLeft") || Objects.equals(this.dir, "dynamicBackgroundRightToLeft")) {
                    this.vehicleGraphics.translate(this.vehicleGraphics.width, 0);
                    vehicleGraphics.scale(-1, 1);
                }
                this.vehicleGraphics.image(this.vehicleImage, 0, 0);
            }

            this.vehicleGraphics.popMatrix();
            this.vehicleGraphics.endDraw();
        }

        void move(int numInLaneInFront) {

            if(Objects.equals(this.dir, "rightToLeft")) {
                this.rightToLeftMovement(numInLaneInFront);
            } else if(Objects.equals(this.dir, "leftToStop")) {
                this.leftToStopMovement(numInLaneInFront);
            } else if(Objects.equals(this.dir, "stopToRight")) {
                this.stopToRightMovement();
            }  else if(Objects.equals(this.dir, "stopToDown")) {
                this.stopToDownMovement();
            } else if(Objects.equals(this.dir, "dynamicBackgroundRightToLeft")) {
                this.dynamicBackgroundRightToLeftMovement();
            } else if(Objects.equals(this.dir, "dynamicBackgroundLeftToRight")) {
                this.dynamicBackgroundLeftToRightMovement();
            }
        }

        void dynamicBackgroundRightToLeftMovement() {
            this.location.x -= displayDensity * 2;
        }

        void dynamicBackgroundLeftToRightMovement() {
            this.location.x += displayDensity * 2;
        }

        void rightToLeftMovement(int numInLaneInFront) {

            // A stopped vehicle with traffic ahead stays put until a random restart. The chance is
            // 2 / frameRate per frame, so the wait averages about half a second.
            if(numInLaneInFront != 0 && this.stopped) {

                if(random(frameRate / 2) < 1) {
                    this.stopped = false;
                }

                return;
            }
            // The speed is floored, so 4.7 becomes 4.
            this.setSpeed = floor(this.comfortableMoveSpeed);

            this.setSpeed = this.slowForStop(this.setSpeed);

            this.setSpeed = this.adjustForTraffic(this.setSpeed, numInLaneInFront);

            // The wait ends with a chance of 1 / frameRate per frame, about one second on average.
            // waited then stops slowForStop from halting the vehicle again.
            if(this.waiting) {
                if(random(frameRate) < 1) {
                    this.waiting = false;
                    this.waited = true;
                }
            }

            // It accelerates by 0.05 per frame and brakes by 0.1. The speed is not snapped, so it
            // can overshoot setSpeed slightly.
            if(this.moveSpeed < this.setSpeed) {
                this.moveSpeed += 0.05f;
            } else if(this.moveSpeed > this.setSpeed) {
                this.moveSpeed -= 0.1f;
            }

            // stopped is only cleared by the random restart above, and that restart only applies
            // while a vehicle is ahead.
            if(this.moveSpeed <= 0) {
                this.stopped = true;
            }

            this.location.x -= this.moveSpeed;

        }

        float slowForStop(float newSpeed) {
            if(!this.waited) {
                this.distanceFromStop = this.location.x - vehicleManager.stopLocation;

                if(this.distanceFromStop <= 0) {
                    newSpeed = 0;
                    this.moveSpeed = 0;
                    this.waiting = true;
                } else if(this.distanceFromStop <= width/5f) { //Slow down as they approach the stop
                    // Speed scales linearly from comfortable at width / 5 down to 0.5 at the stop.
                    // With a width of 1000 and a comfortable speed of 4, a vehicle 100 px out
                    // moves at 2.25.
                    newSpeed = map(this.distanceFromStop, width/5f,0,this.comfortableMoveSpeed, 0.5f);
                }
            }

            return newSpeed;
        }

        float adjustForTraffic(float newSpeed, int numInLaneInFront) {
            if(numInLaneInFront != 0) {
                if(!this.waiting) {
                    // Relies on opposingTraffic being ordered front first, so entry
                    // numInLaneInFront - 1 is the vehicle directly ahead of this one.
                    Vehicle v = vehicleManager.opposingTraffic.get(numInLaneInFront - 1);
                    // For right-to-left travel, the gap is this vehicle's left edge minus the
                    // leader's right edge (its x plus its width).
                    float distBwn = this.location.x - v.location.x - v.size.x;

                    // When closer than the comfortable distance, it matches the leader's floored
                    // speed at once.
                    if(distBwn < this.comfortableDistance) {
                        newSpeed = floor(v.moveSpeed);
                        this.moveSpeed = newSpeed;
                    } else if(distBwn < this.comfortableDistance * 3 && newSpeed > v.moveSpeed) {
                        // Between one and three comfortable distances, speed blends toward the
                        // leader's. With a distance of 20 and a gap of 40, the speed sits halfway.
                        newSpeed = map(distBwn, this.comfortableDistance * 3, this.comfortableDistance, newSpeed, v.moveSpeed);
                    }
                }
            }

            return newSpeed;
        }

        void leftToStopMovement(int numInLaneInFront) {
            this.moveSpeed = this.comfortableMoveSpeed;

            // This is the front edge relative to the stop, negative while still approaching.
            float frontDistanceFromStop = (this.location.x + this.size.x) - vehicleManager.stopLocation;

            // Over the last 250 px, speed drops from comfortable to 0.5.
            if(frontDistanceFromStop >= -250) {
                this.moveSpeed = map(frontDistanceFromStop, -250, 0, this.comfortableMoveSpeed, 0.5f);
            }

            // Over the last 40 px, the driver slides in from off screen left to the centre of the
            // window, but only while nobody is already there.
            if(frontDistanceFromStop >= -40 && personManager.personAtWindow == null) {
                this.arrivingAtWindowDrawX = map(frontDistanceFromStop, -40, 0, -this.person.image.width, (data.windowBackground.width/2f) - (this.person.image.width/2f));
                this.renderArrivingAtWindow = true;
            }

            // This is called every frame once the stop is reached. The atWindow guard in
            // arrivedAtWindow keeps the setup to a single run.
            if(frontDistanceFromStop >= 0) {
                arrivedAtWindow();
                this.renderArrivingAtWindow = false;
            }

            if(numInLaneInFront != 0) {
                // For left-to-right travel, the gap is the leader's left edge minus this vehicle's
                // right edge.
                Vehicle v = vehicleManager.traffic.get(numInLaneInFront - 1);
                float distBwn = v.location.x - this.location.x - this.size.x;

                if(distBwn < this.comfortableDistance) {
                    this.moveSpeed = 0;
                } else if(distBwn < this.comfortableDistance * 3 && this.moveSpeed > v.moveSpeed) {
                    this.moveSpeed = map(distBwn, this.comfortableDistance * 3, this.comfortableDistance, this.moveSpeed, v.moveSpeed);
                }
            }

            this.location.x += this.moveSpeed;
        }

        void stopToRightMovement() {
            // Closes the gate once, after the vehicle's x is past the gate's right edge.
            if(this.canCloseGate && this.location.x >= gateManager.trafficGate.position.x + gateManager.trafficGate.size.x) {
                gateManager.closeGate();
                this.canCloseGate = false;
            }

            // Accelerates until the speed reaches 3, so it may settle just above 3.
            if(this.moveSpeed < 3) {
                this.moveSpeed += 0.05f;
            }

            this.location.x += this.moveSpeed;
        }

        void stopToDownMovement() {

            float frontDistanceFromStop = (this.location.x + this.size.x) - vehicleManager.stopLocation;

            if(frontDistanceFromStop >= 300) {
                this.moveSpeed = this.comfortableMoveSpeed;
            } else {
                // Speed rises from 0.3 at the stop to comfortable at 300 px past it.
                this.moveSpeed = map(frontDistanceFromStop, 0, 300, 0.3f, this.comfortableMoveSpeed);
            }


            this.location.x += this.moveSpeed;

            // Past width / 3.25 the vehicle also drifts down, at half its horizontal speed.
            if(this.location.x > width/3.25f) {
                this.location.y += this.moveSpeed/2;
            }
        }

        void arrivedAtWindow() {
            this.moveSpeed = 0;
            if(!this.person.atWindow) {
                this.waiting = true;
                this.person.atWindow = true;

                personManager.setPersonAtWindow(this.person);
                toolShelfManager.ticketPrinter.startNewTicket(this.person.firstname + " " + this.person.lastname, dateManager.getDate());
                conversationManager.newConversation();
                notificationManager.addNotification("Person has arrived at the window", NotificationType.Normal);

            }
        }

        void approveVehicle() {
            this.person.driveAway = true;
            this.dir = "stopToRight"; //Vehicle drives on past the gate to the right
            // The argument is the decision taken. The result says whether it was correct.
            boolean correctDecision = this.person.checkForIssues(true);

            personPassesTheGate(correctDecision, true);
        }

        void denyVehicle() {
            this.person.driveAway = true;
            this.dir = "stopToDown"; //Vehicle turns off the road downwards
            boolean correctDecision = this.person.checkForIssues(false);
            personPassesTheGate(correctDecision, false);
        }

        void personPassesTheGate(boolean correctDecision, boolean letIn) {
            if(letIn) {
                timelineManager.personLetIn(this.type, this.weight);
                // canCloseGate lets stopToRightMovement close the gate once the vehicle has passed
                // it.
                gateManager.openGate();
                this.canCloseGate = true;
            } else {
                timelineManager.personDenied();
                gateManager.closeGate();
            }

            if(correctDecision) {
                timelineManager.correctAnswer();

                if(!letIn) {

                    // The XP base is 20 to 49, plus up to 40 more scaled by reputation. At mid
                    // reputation that is up to 20 extra.
                    int xp = floor(random(30) + 20) + floor(random(map(databaseManager.localReputation, reputationManager.minReputation, reputationManager.maxReputation, 0, 40)));
                    databaseManager.addExperience(xp);

                    // The nested random skews coins toward low values, and the + 1 makes at least
                    // 1. Denials scale up to 50 and admissions up to 25.
                    int coins = floor(random(floor(random(map(databaseManager.localReputation, reputationManager.minReputation, reputationManager.maxReputation, 1, 50)))) + 1);
                    databaseManager.addCoins(coins);
                } else {
                    int xp = floor(random(30) + 20) + floor(random(map(databaseManager.localReputation, reputationManager.minReputation, reputationManager.maxReputation, 0, 40)));
                    databaseManager.addExperience(xp);

                    int coins = floor(random(floor(random(map(databaseManager.localReputation, reputationManager.minReputation, reputationManager.maxReputation, 1, 25)))) + 1);
                    databaseManager.addCoins(coins);
                }
                // Reputation gain shrinks as reputation rises, from up to 10 at the minimum to 1
                // at the maximum.
                reputationManager.changeReputation(floor(random(map(databaseManager.localReputation, reputationManager.minReputation, reputationManager.maxReputation, 10, 1))));

            } else {
                timelineManager.wrongAnswer();
                // The penalty grows with reputation, from 5 at the minimum up to 25 at the
                // maximum.
                reputationManager.changeReputation(-floor(random(map(databaseManager.localReputation, reputationManager.minReputation, reputationManager.maxReputation, 5, 25))));
                if(letIn) {
                    timelineManager.badPeopleLetIn();
                } else {
                    timelineManager.goodPeopleDenied();
                }
                // A ticket is printed only for wrong decisions.
                toolShelfManager.ticketPrinter.printTicket();
            }

        }
    }

    public class VehicleManager {
        // The spawn threads below add vehicles while draw() walks these lists, so they copy on
        // write: a walk sees a snapshot and a new vehicle is added whole.
        CopyOnWriteArrayList<Vehicle> opposingTraffic = new CopyOnWriteArrayList<>();
        CopyOnWriteArrayList<Vehicle> traffic = new CopyOnWriteArrayList<>();
        CopyOnWriteArrayList<Vehicle> dynamicBackgroundVehicles = new CopyOnWriteArrayList<>();
        boolean waitForTrafficToClear = false;
        boolean spawningTraffic = false;
        /**
         * Computed once, when the manager is built, from the sketch width at that time. For
         * example, a width of 800 gives 200.
         */
        int stopLocation = floor(width / 4f);

        VehicleManager() {}

        // Dynamic Background Vehicles
        void updateDynamicBackgroundCars() {
            removeDynamicBackgroundVehicle();
            if (!spawningTraffic) {
                spawningTraffic = true;
                // The spawningTraffic flag is shared with updateCars, so only one spawn thread
                // runs at a time across both kinds of traffic, and a new one starts only after the
                // previous thread clears the flag.
                new Thread(() -> {
                    spawnDynamicBackgroundVehicle();
                    spawningTraffic = false;
                }).start();
            }
            updateDynamicBackgroundVehicle();
        }

        void removeDynamicBackgroundVehicle() {
            for (int i = 0; i < dynamicBackgroundVehicles.size(); i++) {
                // Vehicles are dropped only once they are 100 * displayDensity pixels past either
                // edge, so 200 px at density 2. The break removes at most one vehicle per call, so
                // no index is skipped after remove.
                if (dynamicBackgroundVehicles.get(i).location.x < -(100 * displayDensity) || dynamicBackgroundVehicles.get(i).location.x > width + (100 * displayDensity)) {
                    dynamicBackgroundVehicles.remove(i);
                    break;
                }
            }
        }

        void spawnDynamicBackgroundVehicle() {
            // At an updateFPS of 60 this passes with a chance of 1 in 120 per call, or about once
            // every two seconds when called each frame.
            if (random(0, updateFPS * 2) < 1) {
                if (canSpawnDynamicBackgroundVehicle()) {
                    if (random(0, 1) < 0.5) {
                        dynamicBackgroundVehicles.add(new Vehicle("dynamicBackgroundLeftToRight"));
                    } else {
                        dynamicBackgroundVehicles.add(new Vehicle("dynamicBackgroundRightToLeft"));
                    }
                }
            }
        }

        // A new vehicle may only spawn while no existing one is outside the screen
        boolean canSpawnDynamicBackgroundVehicle() {
            // At most 10 background vehicles exist at once.
            boolean canSpawn = dynamicBackgroundVehicles.size() < 10;
            if (canSpawn) {
                for (int i = 0; i < dynamicBackgroundVehicles.size(); i++) {
                    if (dynamicBackgroundVehicles.get(i).location.x < 0 || dynamicBackgroundVehicles.get(i).location.x > width) {
                        canSpawn = false;
                        break;
                    }
                }
            }
            return canSpawn;
        }

        void updateDynamicBackgroundVehicle() {
            for (int i = 0; i < dynamicBackgroundVehicles.size(); i++) {
                // Each vehicle gets its current list position, which changes as earlier vehicles
                // are removed.
                dynamicBackgroundVehicles.get(i).move(i);
            }
        }

        // Interactable Vehicles
        void updateCars() {
            removeOpposingTraffic();
            removeTraffic();
            if (!spawningTraffic) {
                spawningTraffic = true;
                new Thread(() -> {
                    spawnOpposingTraffic();
                    spawnTraffic();
                    spawningTraffic = false;
                }).start();
            }
            updateOpposingTraffic();
            updateTraffic();
        }

        void spawnOpposingTraffic() {
            // The 6/3 thresholds keep spawning from flickering. Once there are 7 vehicles,
            // spawning pauses until only 2 remain.
            if (waitForTrafficToClear) {
                if (opposingTraffic.size() < 3) {
                    waitForTrafficToClear = false;
                }
            } else if (opposingTraffic.size() > 6) {
                waitForTrafficToClear = true;
            } else if (opposingTraffic.size() == 0) {
                opposingTraffic.add(new Vehicle("rightToLeft"));
            } else if (opposingTraffic.get(opposingTraffic.size() - 1).location.x + opposingTraffic.get(opposingTraffic.size() - 1).size.x <= width) {
                if (random(frameRate * 3) < 1) {
                    opposingTraffic.add(new Vehicle("rightToLeft"));
                }
            }
        }

        void removeOpposingTraffic() {
            // Only the oldest vehicle is checked, so this relies on vehicles leaving in the order
            // they spawned. At most one is removed per call.
            if (opposingTraffic.size() > 0) {
                Vehicle car = opposingTraffic.get(0);
                if (car.location.x + car.size.x <= 0) {
                    opposingTraffic.remove(0);
                }
            }
        }

        void updateOpposingTraffic() {
            for (int i = 0; i < opposingTraffic.size(); i++) {
                Vehicle car = opposingTraffic.get(i);
                car.move(i);
            }
        }

        void spawnTraffic() {
            // The queue holds at most 5 cars. An empty queue gets a car at once. Otherwise the
            // newest car's right edge must be at least 40 px short of the right screen edge before
            // another may spawn.
            if (traffic.size() > 0) {
                if (traffic.size() < 5) {
                    Vehicle car = traffic.get(traffic.size() - 1);
                    if (car.location.x + car.size.x <= (width - 40)) {
                        if (random(frameRate * 3) < 1) {
                            traffic.add(new Vehicle("leftToStop"));
                        }
                    }
                }
            } else {
                traffic.add(new Vehicle("leftToStop"));
            }
        }

        void removeTraffic() {
            if (traffic.size() > 0) {
                Vehicle car = traffic.get(0);
                // The oldest car is removed once its left edge reaches the right screen edge.
                if (car.location.x >= width) {
                    traffic.remove(0);
                }
            }
        }

        void updateTraffic() {
            for (int i = 0; i < traffic.size(); i++) {
                Vehicle car = traffic.get(i);
                car.move(i);
                car.person.update();
                // Approval or denial fires only after stamping, all items and arrival at the
                // window. Checking driveAway limits this to cars not already marked as leaving.
                if (car.person.passport.isStamped && car.person.hasReceivedAllItems() && car.person.atWindow && !car.person.driveAway) {
                    if (car.person.passport.isApproved) {
                        car.approveVehicle();
                    } else {
                        car.denyVehicle();
                    }
                }
            }
        }

    }

    public class Gate {
        PGraphics[] graphics;
        long movementTimer;
        boolean openingGate = false;
        boolean closingGate = false;
        PVector position;
        PVector size;
        int currentImageIndex;

        Gate(PVector position) {
            this.position = position;
            // The gate is square, with a side a third of the road background's height.
            this.size = new PVector(data.roadBackground.height / 3f, data.roadBackground.height / 3f);
            this.currentImageIndex = 0;
            createGraphic();
        }

        /**
         * Four frames are pre-scaled once so render never resizes. Index 0 is closed and 3 is
         * open. copy() keeps the shared data.gates images at their own size.
         */
        void createGraphic() {
            graphics = new PGraphics[4];
            for (int i = 0; i < 4; i++) {
                graphics[i] = createGraphics((int) this.size.x, (int) this.size.y);
                graphics[i].beginDraw();
                graphics[i].pushMatrix();
                PImage tempImage = data.gates[i].copy();
                tempImage.resize((int) this.size.x, (int) this.size.y);
                graphics[i].image(tempImage, 0, 0);
                graphics[i].popMatrix();
                graphics[i].endDraw();
            }
        }

        boolean isOpen() {
            return currentImageIndex == 3;
        }

        void openGate() {
            if (!openingGate) {
                openingGate = true;
                closingGate = false;
                // The first step waits one second, then one step each second, so going from closed
                // to open takes about three seconds.
                movementTimer = millis() + 1000;
            }
        }

        void closeGate() {
            // A close request is ignored while the gate is opening, and an open request cancels a
            // close.
            if (!openingGate && !closingGate) {
                closingGate = true;
                movementTimer = millis() + 1000;
            }
        }

        void update() {
            if (openingGate) {
                if (millis() > movementTimer) {
                    if (this.currentImageIndex < 3) {
                        this.currentImageIndex++;
                        movementTimer = millis() + 1000;
                        if (isOpen()) {
                            openingGate = false;
                        }
                    } else {
                        // Already open: the request is done, so a later close is not ignored.
                        openingGate = false;
                    }
                }
            } else if (closingGate) {
                if (millis() > movementTimer) {
                    if (this.currentImageIndex > 0) {
                        this.currentImageIndex--;
                        movementTimer = millis() + 1000;
                        if (currentImageIndex == 0) {
                            closingGate = false;
                        }
                    }
                }
            }
        }

        void render() {
            image(graphics[this.currentImageIndex], this.position.x, this.position.y, this.size.x, this.size.y);
        }
    }


    public class DateManager {
        int day;
        int month;
        int year;
        int minutes;
        int showNewspaperTime = 60 * 8; // 8am
        /**
         * Starting at the current time makes the first clock tick happen on the first update.
         */
        long nextUpdateTime = millis();

        DateManager() {}

        void setTutorialDate() {
            this.year = 2023;
            this.month = 2;
            this.day = 26;
            this.minutes = 60 * 8 + 20; // 8:20am
        }

        void update() {
            timelineManager.update();
            if (millis() > nextUpdateTime) {
                // Five game minutes pass every 500 ms, so a 1440-minute day lasts 288 ticks, about
                // 144 real seconds.
                this.minutes += 5;
                // At midnight the clock wraps to 0 and the date advances. incrementDay then stores
                // 0 minutes.
                if (minutes >= 24 * 60) {
                    minutes = 0;
                    incrementDay();
                }

                databaseManager.setMinutes(this.minutes);

                nextUpdateTime = millis() + 500;
            }
        }

        /**
         * Alpha is 255 after 23:00 and through 1:00. It falls linearly to 0 by 8:00 and stays 0
         * until 18:00, then rises to 255 by 23:00. For example, 20:30 (1230) maps to floor(127.5)
         * = 127.
         */
        int getAlpha() {
            int alpha = 255;

            if (minutes > 60 * 23) {
                alpha = 255;
            } else if (minutes > 60 * 18) {
                alpha = floor(map(minutes, 60 * 18, 60 * 23, 0, 255));
            } else if (minutes > 60 * 8) {
                alpha = 0;
            } else if (minutes > 60) {
                alpha = floor(map(minutes, 60, 60 * 8, 255, 0));
            }

            return alpha;
        }

        /**
         * Example: 810 minutes is hour 13, giving "1:30pm". Minute 0 shows as "12:00am".
         */
        String getTime() {
            int hour = minutes / 60;
            int minute = minutes % 60;
            String amPM = hour < 12 ? "am" : "pm";
            if (hour == 0) {
                hour = 12;
            } else if (hour > 12) {
                hour = hour - 12;
                amPM = "pm";
            }
            String minutesTxt = minute < 10 ? "0" + minute : "" + minute;
            return hour + ":" + minutesTxt + amPM;
        }

        Calendar getCalendarDate() {
            Calendar calendar = Calendar.getInstance();
            // month is stored in Calendar's zero-based form, because incrementDay writes
            // Calendar.MONTH back into it.
            calendar.set(dateManager.year, dateManager.month, dateManager.day);
            return calendar;
        }

        void loadDate() {
            this.year = databaseManager.getDateYear();
            this.month = databaseManager.getDateMonth();
            this.day = databaseManager.getDateDay();
            this.minutes = databaseManager.getDateMinutes();
        }

        void incrementDay() {
            Calendar currentDate = Calendar.getInstance();
            // Calendar handles month and year rollover. For example, 2023, 11, 31 becomes 2024, 0,
            // 1.
            currentDate.set(this.year, this.month, this.day);
            // Add day
            currentDate.add(Calendar.DAY_OF_MONTH, 1);
            this.year = currentDate.get(Calendar.YEAR);
            this.month = currentDate.get(Calendar.MONTH);
            this.day = currentDate.get(Calendar.DAY_OF_MONTH);

            databaseManager.setDate(this.year, this.month, this.day, this.minutes);
        }

        String getDate() {
            return this.year + "-" + (this.month + 1) + "-" + this.day;
        }
    }

    public class TimelineManager {
        boolean showingNewspaper;
        boolean shownNewspaper;
        Newspaper viewingNewspaper;
        JSONObject dailyTotals = new JSONObject();
        ArrayList<Newspaper> newspapers = new ArrayList<>();

        TimelineManager() {}

        /**
         * Each counter is read and then written, so its key must already be set by loadDailyTotals
         * or startOfDay. Every change goes to both the daily totals and the running stats. Vehicle
         * types other than Car and Truck count only toward total_let_in.
         */
        void personLetIn(String vehicleType, int weight) {
            dailyTotals.setInt("total_let_in", dailyTotals.getInt("total_let_in") + 1);
            databaseManager.addToStats("total_let_in", 1);

            if (vehicleType.equals("Car")) {
                dailyTotals.setInt("cars_let_in", dailyTotals.getInt("cars_let_in") + 1);
                databaseManager.addToStats("cars_let_in", 1);
            } else if (vehicleType.equals("Truck")) {
                dailyTotals.setInt("trucks_let_in", dailyTotals.getInt("trucks_let_in") + 1);
                databaseManager.addToStats("trucks_let_in", 1);
            }

            dailyTotals.setInt("weight_crossed_border", dailyTotals.getInt("weight_crossed_border") + weight);
            databaseManager.addToStats("weight_crossed_border", weight);

            saveDailyTotals();
        }

        void personDenied() {
            dailyTotals.setInt("total_denied", dailyTotals.getInt("total_denied") + 1);
            databaseManager.addToStats("total_denied", 1);

            saveDailyTotals();
        }

        void correctAnswer() {
            dailyTotals.setInt("correct_answers", dailyTotals.getInt("correct_answers") + 1);
            databaseManager.addToStats("correct_answers", 1);

            // total_correct_answers is kept only in the daily totals. startOfDay never zeroes it,
            // so it carries over between days.
            dailyTotals.setInt("total_correct_answers", dailyTotals.getInt("total_correct_answers") + 1);

            saveDailyTotals();
        }

        void wrongAnswer() {
            dailyTotals.setInt("wrong_answers", dailyTotals.getInt("wrong_answers") + 1);
            databaseManager.addToStats("wrong_answers", 1);

            saveDailyTotals();
        }

        void badPeopleLetIn() {
            dailyTotals.setInt("bad_people_let_in", dailyTotals.getInt("bad_people_let_in") + 1);
            databaseManager.addToStats("bad_people_let_in", 1);

            saveDailyTotals();
        }

        void goodPeopleDenied() {
            dailyTotals.setInt("good_people_denied", dailyTotals.getInt("good_people_denied") + 1);
            databaseManager.addToStats("good_people_denied", 1);

            saveDailyTotals();
        }

        void loadDailyTotals() {
            dailyTotals.setInt("total_let_in", databaseManager.getDailyTotals("total_let_in"));
            dailyTotals.setInt("cars_let_in", databaseManager.getDailyTotals("cars_let_in"));
            dailyTotals.setInt("trucks_let_in", databaseManager.getDailyTotals("trucks_let_in"));

            dailyTotals.setInt("total_denied", databaseManager.getDailyTotals("total_denied"));

            dailyTotals.setInt("correct_answers", databaseManager.getDailyTotals("correct_answers"));
            dailyTotals.setInt("total_correct_answers", databaseManager.getDailyTotals("total_correct_answers"));
            dailyTotals.setInt("wrong_answers", databaseManager.getDailyTotals("wrong_answers"));

            dailyTotals.setInt("bad_people_let_in", databaseManager.getDailyTotals("bad_people_let_in"));
            dailyTotals.setInt("good_people_denied", databaseManager.getDailyTotals("good_people_denied"));

            dailyTotals.setInt("weight_crossed_border", databaseManager.getDailyTotals("weight_crossed_border"));
        }

        void endOfDay() {
            viewingNewspaper = new Newspaper(
                    dailyTotals.getInt("total_let_in"),
                    dailyTotals.getInt("total_denied"),
                    dailyTotals.getInt("correct_answers"),
                    dailyTotals.getInt("wrong_answers"),
                    dailyTotals.getInt("bad_people_let_in"),
                    dailyTotals.getInt("good_people_denied"),
                    dailyTotals.getInt("cars_let_in"),
                    dailyTotals.getInt("trucks_let_in"),
                    dailyTotals.getInt("weight_crossed_border")
            );
            newspapers.add(viewingNewspaper);
            // The newspaper must be built before startOfDay zeroes the counters it reads.
            startOfDay();
        }

        void startOfDay() {
            databaseManager.setDailyTotals("total_let_in", 0);
            databaseManager.setDailyTotals("total_denied", 0);

            databaseManager.setDailyTotals("correct_answers", 0);
            databaseManager.setDailyTotals("wrong_answers", 0);

            databaseManager.setDailyTotals("bad_people_let_in", 0);
            databaseManager.setDailyTotals("good_people_denied", 0);

            databaseManager.setDailyTotals("cars_let_in", 0);
            databaseManager.setDailyTotals("trucks_let_in", 0);

            databaseManager.setDailyTotals("weight_crossed_border", 0);

            dailyTotals.setInt("total_let_in", 0);
            dailyTotals.setInt("total_denied", 0);

            dailyTotals.setInt("correct_answers", 0);
            dailyTotals.setInt("wrong_answers", 0);

            dailyTotals.setInt("bad_people_let_in", 0);
            dailyTotals.setInt("good_people_denied", 0);

            dailyTotals.setInt("cars_let_in", 0);
            dailyTotals.setInt("trucks_let_in", 0);

            dailyTotals.setInt("weight_crossed_border", 0);

            shownNewspaper = false;

            // Saving and then reloading keeps the in-memory totals equal to the stored ones.
            saveDailyTotals();
            loadDailyTotals();
        }

        void update() {
            // The newspaper appears once, on the first update at or after 8:00. If nothing was
            // checked that day, the day is marked shown without a newspaper and the counters are
            // not reset. The flag is cleared again after midnight, while the time is before 8:00.
            if (!shownNewspaper && dateManager.minutes >= dateManager.showNewspaperTime) {
                if (databaseManager.getDailyTotals("total_let_in") + databaseManager.getDailyTotals("total_denied") == 0) {
                    shownNewspaper = true;
                } else {
                    endOfDay();
                    showNewspaper();
                }
            } else if (dateManager.minutes < dateManager.showNewspaperTime) {
                shownNewspaper = false;
            }
        }

        void showNewspaper() {
            shownNewspaper = true;
            showingNewspaper = true;
        }

        void clicked() {
            // This needs a newspaper created by endOfDay first.
            viewingNewspaper.clicked();
        }

        void stopHolding() {
            viewingNewspaper.stopHolding();
        }

        void renderNewspaper() {
            if (!showingNewspaper) {
                return;
            }
            // closedAmount slides the paper left by that fraction of the width. At 0 it sits 10 *
            // displayDensity from the edge, and at 1 it is fully off screen.
            image(viewingNewspaper.newspaper,
                    (10 * displayDensity) - (width * viewingNewspaper.closedAmount),
                    10 * displayDensity
            );
        }

        void saveDailyTotals() {
            databaseManager.setDailyTotals("total_let_in", dailyTotals.getInt("total_let_in"));
            databaseManager.setDailyTotals("total_denied", dailyTotals.getInt("total_denied"));

            databaseManager.setDailyTotals("correct_answers", dailyTotals.getInt("correct_answers"));
            databaseManager.setDailyTotals("total_correct_answers", dailyTotals.getInt("total_correct_answers"));
            databaseManager.setDailyTotals("wrong_answers", dailyTotals.getInt("wrong_answers"));

            databaseManager.setDailyTotals("bad_people_let_in", dailyTotals.getInt("bad_people_let_in"));
            databaseManager.setDailyTotals("good_people_denied", dailyTotals.getInt("good_people_denied"));

            databaseManager.setDailyTotals("cars_let_in", dailyTotals.getInt("cars_let_in"));
            databaseManager.setDailyTotals("trucks_let_in", dailyTotals.getInt("trucks_let_in"));

            databaseManager.setDailyTotals("weight_crossed_border", dailyTotals.getInt("weight_crossed_border"));
        }
    }

    /**
     * Everything is built once in the constructor. data and dateManager must be ready before a
     * newspaper is created.
     */
    public class Newspaper {

        PGraphics newspaper;

        //stuff to print
        int peopleLetIn, peopleDenied, totalChecked;
        int correctAnswers, wrongAnswers;
        int badPeopleLetIn, goodPeopleDenied;
        int carsLetIn, trucksLetIn;
        int weightCrossedBorder;

        //for displaying the window
        boolean isBeingClosed;
        float closedAmount;

        PVector size;
        String title;
        String headline;
        String story;
        String article;
        String caption;
        String source;
        String date;

        Newspaper(int peopleLetIn, int peopleDenied, int correctAnswers, int wrongAnswers, int badPeopleLetIn, int goodPeopleDenied, int carsLetIn, int trucksLetIn, int weightCrossedBorder) {
            //people
            this.peopleLetIn = peopleLetIn;
            this.peopleDenied = peopleDenied;
            // Everyone checked was either let in or denied, so the total is the sum of the two.
            this.totalChecked = peopleLetIn + peopleDenied;
            //correctness
            this.correctAnswers = correctAnswers;
            this.wrongAnswers = wrongAnswers;
            this.badPeopleLetIn = badPeopleLetIn;
            this.goodPeopleDenied = goodPeopleDenied;
            //stuff
            this.carsLetIn = carsLetIn;
            this.trucksLetIn = trucksLetIn;
            this.weightCrossedBorder = weightCrossedBorder;
            //window
            isBeingClosed = false;
            closedAmount = 0;
            //stuff about the newspaper
            size = new PVector(width - displayDensity * 20, height - displayDensity * 20);
            title = "The Daily News";
            headline = "Border Control";

            // headline
            String[] titles;
            String tone;

            // A tier is reached only if both counts are under its limit, so the worse count
            // decides. For example, 1 good person denied and 3 bad let in gives "good". A title
            // file with no lines makes the index below out of range.
            if (this.goodPeopleDenied == 0 && this.badPeopleLetIn == 0) {
                titles = loadStrings("newspaper/perfect_titles.txt");
                headline = titles[(int) random(titles.length)];
                tone = "perfect";
            } else if (this.goodPeopleDenied < 2 && this.badPeopleLetIn < 2) {
                titles = loadStrings("newspaper/almost_perfect_titles.txt");
                headline = titles[(int) random(titles.length)];
                tone = "almost perfect";
            } else if (this.goodPeopleDenied < 4 && this.badPeopleLetIn < 4) {
                titles = loadStrings("newspaper/good_titles.txt");
                headline = titles[(int) random(titles.length)];
                tone = "good";
            } else if (this.goodPeopleDenied < 6 && this.badPeopleLetIn < 6) {
                titles = loadStrings("newspaper/okay_titles.txt");
                headline = titles[(int) random(titles.length)];
                tone = "okay";
            } else if (this.goodPeopleDenied < 8 && this.badPeopleLetIn < 8) {
                titles = loadStrings("newspaper/bad_titles.txt");
                headline = titles[(int) random(titles.length)];
                tone = "bad";
            } else {
                titles = loadStrings("newspaper/terrible_titles.txt");
                headline = titles[(int) random(titles.length)];
                tone = "terrible";
            }

            // story
            String firstStory = getStory();
            String secondStory = getStory();
            int i = 0;
            // The retries stop after 10 so a story file with one line cannot loop forever. After
            // that, a repeat story is kept.
            while (secondStory.equals(firstStory) && i < 10) {
                secondStory = getStory();
                i++;
            }
            story = firstStory + " " + secondStory;
            // random(3) < 1 adds a third story about one time in three.
            if (random(3) < 1) {
                String thirdStory = getStory();
                i = 0;
                while ((thirdStory.equals(firstStory) || thirdStory.equals(secondStory)) && i < 10) {
                    thirdStory = getStory();
                    i++;
                }
                story += " " + thirdStory;
            }

            // article
            String[] templates = loadStrings("newspaper/templates/goodOrBad.txt");
            // The article starts with the tone sentence. Later template lines are joined with no
            // separator, so each line must carry its own spacing.
            article = templates[(int) random(templates.length)].replace("%value%", tone);


            String[] lines;

            // A count of zero picks from the zero folder so it gets its own phrasing. %value% is
            // still replaced if that line contains it.
            if (totalChecked == 0) {
                lines = loadStrings("newspaper/templates/zero/totalChecked.txt");
            } else {
                lines = loadStrings("newspaper/templates/totalChecked.txt");
            }
            article += lines[(int) random(lines.length)].replace("%value%", totalChecked + "");


            if (this.peopleLetIn == 0) {
                lines = loadStrings("newspaper/templates/zero/peopleLetIn.txt");
            } else {
                lines = loadStrings("newspaper/templates/peopleLetIn.txt");
            }
            article += lines[(int) random(lines.length)].replace("%value%", this.peopleLetIn + "");

            if (this.peopleDenied == 0) {
                lines = loadStrings("newspaper/templates/zero/peopleDenied.txt");
            } else {
                lines = loadStrings("newspaper/templates/peopleDenied.txt");
            }
            article += lines[(int) random(lines.length)].replace("%value%", this.peopleDenied + "");

            if (this.correctAnswers == 0) {
                lines = loadStrings("newspaper/templates/zero/correctAnswers.txt");
            } else {
                lines = loadStrings("newspaper/templates/correctAnswers.txt");
            }
            article += lines[(int) random(lines.length)].replace("%value%", this.correctAnswers + "");

            if (this.wrongAnswers == 0) {
                lines = loadStrings("newspaper/templates/zero/wrongAnswers.txt");
            } else {
                lines = loadStrings("newspaper/templates/wrongAnswers.txt");
            }
            article += lines[(int) random(lines.length)].replace("%value%", this.wrongAnswers + "");

            if (this.badPeopleLetIn == 0) {
                lines = loadStrings("newspaper/templates/zero/badPeopleLetIn.txt");
            } else {
                lines = loadStrings("newspaper/templates/badPeopleLetIn.txt");
            }
            article += lines[(int) random(lines.length)].replace("%value%", this.badPeopleLetIn + "");

            if (this.goodPeopleDenied == 0) {
                lines = loadStrings("newspaper/templates/zero/goodPeopleDenied.txt");
            } else {
                lines = loadStrings("newspaper/templates/goodPeopleDenied.txt");
            }
            article += lines[(int) random(lines.length)].replace("%value%", this.goodPeopleDenied + "");

            if (this.carsLetIn == 0) {
                lines = loadStrings("newspaper/templates/zero/carsLetIn.txt");
            } else {
                lines = loadStrings("newspaper/templates/carsLetIn.txt");
            }
            article += lines[(int) random(lines.length)].replace("%value%", this.carsLetIn + "");

            if (this.trucksLetIn == 0) {
                lines = loadStrings("newspaper/templates/zero/trucksLetIn.txt");
            } else {
                lines = loadStrings("newspaper/templates/trucksLetIn.txt");
            }
            article += lines[(int) random(lines.length)].replace("%value%", this.trucksLetIn + "");

            if (this.weightCrossedBorder == 0) {
                lines = loadStrings("newspaper/templates/zero/weightCrossedBorder.txt");
            } else {
                lines = loadStrings("newspaper/templates/weightCrossedBorder.txt");
            }
            article += lines[(int) random(lines.length)].replace("%value%", this.weightCrossedBorder + "");

            caption = "Border Control";
            source = "The Daily News";

            date = dateManager.getDate();

            createNewspaperGraphics();
        }

        /**
         * The story file is read again on every call, which happens up to three times per
         * newspaper.
         */
        String getStory() {
            String[] stories = loadStrings("stories/stories.txt");
            return stories[(int) random(stories.length)];
        }

        PImage getBackgroundImage() {
            return loadImage("images/newspaperBackgrounds/background_1.png");
        }

        void createNewspaperGraphics() {
            PImage backgroundImage = getBackgroundImage();
            newspaper = createGraphics((int) size.x, (int) size.y);
            newspaper.beginDraw();
            newspaper.image(backgroundImage, 0, 0, size.x, size.y);

            newspaper.textFont(data.simpleWriting);
            newspaper.fill(0);

            newspaper.textAlign(CENTER);
            newspaper.textSize(displayDensity * 20);
            newspaper.text(title, size.x / 2, displayDensity * 20);

            newspaper.textSize(displayDensity * 30);
            if (newspaper.textWidth(headline) > size.x - (displayDensity * 20)) {
                newspaper.textSize(displayDensity * 25);
            }
            if (newspaper.textWidth(headline) > size.x - (displayDensity * 20)) {
                newspaper.textSize(displayDensity * 20);
            }
            newspaper.text(headline, size.x / 2, displayDensity * 50);

            newspaper.textSize(15 * displayDensity);
            String[] words = article.split(" ");
            StringBuilder line = new StringBuilder();
            ArrayList<String> lines = new ArrayList<>();
            for (String word : words) {
                // A word joins the line only if the line still fits 20 * density inside the page
                // width. If the first word is too wide, an empty line is added before it.
                if (newspaper.textWidth(line + word) < size.x - (displayDensity * 20)) {
                    line.append(word).append(" ");
                } else {
                    lines.add(line.toString());
                    line = new StringBuilder(word + " ");
                }
            }
            if (line.length() > 0) {
                lines.add(line.toString());
            }

            for (int i = 0; i < lines.size(); i++) {
                newspaper.text(lines.get(i), size.x / 2, displayDensity * 80 + i * 20 * displayDensity);
            }

            // The number of article lines sets where the story starts.
            int articleLineCount = lines.size();

            words = story.split(" ");
            line = new StringBuilder();
            lines = new ArrayList<>();
            for (String word : words) {
                if (newspaper.textWidth(line + word) < size.x - (displayDensity * 20)) {
                    line.append(word).append(" ");
                } else {
                    lines.add(line.toString());
                    line = new StringBuilder(word + " ");
                }
            }
            if (line.length() > 0) {
                lines.add(line.toString());
            }

            float articleEndY = displayDensity * 80 + (articleLineCount * 20) * displayDensity;
            for (int i = 0; i < lines.size(); i++) {
                // The story starts one row, 20 * density, below the last article line, leaving a
                // gap.
                newspaper.text(lines.get(i), size.x / 2, displayDensity * 20 + articleEndY + i * 20 * displayDensity);
            }

            newspaper.textSize(displayDensity * 10);
            newspaper.text(caption, size.x / 2, size.y - displayDensity * 20 - displayDensity * 5);

            newspaper.textSize(displayDensity * 10);
            newspaper.text(source, size.x / 2, size.y - displayDensity * 10 - displayDensity * 5);

            newspaper.textSize(displayDensity * 10);
            newspaper.text(date, size.x / 2, size.y - displayDensity * 5);

            newspaper.endDraw();
        }

        void update() {
            if (isBeingClosed) {
                if (closedAmount <= 1) {
                    // Closing speeds up as it goes: map() turns closedAmount 0..1 into a step of
                    // 0.01..0.05, so the first step is 0.01 and steps near the end are close to
                    // 0.05. The value passes 1 by up to one step before the else branch runs.
                    closedAmount += map(closedAmount, 0, 1, 0.01f, 0.05f);
                } else {
                    isBeingClosed = false;
                    // The close ends by clearing the timeline's flag, and the newspaper is no
                    // longer shown from then on.
                    timelineManager.showingNewspaper = false;
                }
            } else {
                if (closedAmount > 0) {
                    // When the close is not being held, the progress slides back by 0.01 per
                    // update. A close only finishes if the hold lasts until closedAmount passes 1.
                    closedAmount -= 0.01f;
                }
            }
        }

        /**
         * A click only starts the close. stopHolding() cancels it, so the player must hold for the
         * whole close.
         */
        void clicked() {
            if (!isBeingClosed) {
                isBeingClosed = true;
            }
        }

        void stopHolding() {
            if (isBeingClosed) {
                isBeingClosed = false;

            }
        }
    }


    public class RuleBook {

        PGraphics rulebook;

        PVector size;
        PVector position;
        int currentImageIndex;
        PImage image;

        boolean ruleBookOpened;

        RuleBook() {
            size = new PVector(0, 0);
            size.y = data.workspaceBackground.height / 2f;
            // The rule book icon is half as wide as it is tall and sits in the bottom-right
            // corner.
            size.x = size.y * 0.5f;
            position = new PVector(width - size.x, height - size.y);
            currentImageIndex = 0;
            //resize
            image = data.ruleBook.copy();
            image.resize((int) size.x, (int) size.y);
            ruleBookOpened = false;
        }

        void createGraphic() {

            float padding = 16 * displayDensity;
            // The page covers the whole window, which is why render() draws it at 0, 0.
            rulebook = createGraphics(width, height);
            rulebook.beginDraw();

            rulebook.image(data.ruleBookBackground, padding, padding, width - padding * 2, height - padding * 2);

            rulebook.fill(0);
            rulebook.textFont(data.simpleWriting, 32);
            rulebook.textSize(32 * displayDensity);
            rulebook.textAlign(CENTER);
            float currentY = padding * 3;
            rulebook.text("Rule Book", width / 2f, currentY);
            currentY += 32 * displayDensity;
            rulebook.textSize(18 * displayDensity);
            rulebook.textAlign(LEFT);
            float ruleLineHeight = 16 * displayDensity;
            float lineGap = 4 * displayDensity;
            rulebook.text("The following is a list of rules that must be followed in order to pass the checkpoint:", padding * 2, currentY);
            //reasons
            currentY += (18 * displayDensity) + lineGap;
            rulebook.textSize(16 * displayDensity);
            rulebook.text("- The person is 18 or older.", padding * 2, currentY);
            currentY += ruleLineHeight + lineGap;
            //passport rules
            rulebook.text("- Passport is not expired, the name is correct, and the image is not fake.", padding * 2, currentY);
            currentY += ruleLineHeight + lineGap;
            // Rules are added by difficulty: licence rules from 2, vehicle permit rules from 4,
            // trailer permit rules from 6.
            int difficulty = difficultyManager.getDifficulty();
            if (difficulty >= 2) {
                //license rules
                rulebook.text("- Drivers License is not expired, the name is correct, and the image is not fake.", padding * 2, currentY);
                currentY += ruleLineHeight + lineGap;
                rulebook.text("- Drivers License should be commercial or enhanced if the person is driving a truck.", padding * 2, currentY);
                currentY += ruleLineHeight + lineGap;
            }
            if (difficulty >= 4) {
                //vehicle permit rules
                rulebook.text("- Vehicle Permit is not expired and the name is correct.", padding * 2, currentY);
                currentY += ruleLineHeight + lineGap;
                rulebook.text("- Vehicle Permit type is correct and the vehicle is not over the max weight.", padding * 2, currentY);
                currentY += ruleLineHeight + lineGap;
                rulebook.text("- Vehicle Permit ID should be the same as the Drivers License.", padding * 2, currentY);
                currentY += ruleLineHeight + lineGap;
            }
            if (difficulty > 5) {
                //trailer permit rules
                rulebook.text("- Trailer Permit is not expired, the name is correct, and the image is correct.", padding * 2, currentY);
                currentY += ruleLineHeight + lineGap;
                rulebook.text("- Trailer Permit type is correct.", padding * 2, currentY);
                currentY += ruleLineHeight + lineGap;
                rulebook.text("- Trailer Permit ID should be the same as the Drivers License.", padding * 2, currentY);
            }
            rulebook.endDraw();
        }

        void renderItem() {
            image(image, position.x, position.y, size.x, size.y);
        }

        void render() {
            if (ruleBookOpened) {
                image(rulebook, 0, 0);
            }
        }

        boolean clicked() {
            if (mouseX > position.x && mouseX < position.x + size.x && mouseY > position.y && mouseY < position.y + size.y) {
                // The page is rebuilt on each open so it shows the current difficulty.
                createGraphic();
                ruleBookOpened = true;
                return true;
            }
            return false;
        }

    }

    public class TicketPrinter {

        ArrayList<String> lines;
        PImage ticketBeingPrintedImage;
        boolean ticketBeingPrinted;
        float printProgress;

        PVector size;
        PVector position;
        PImage image;

        int ticketWidth;

        TicketPrinter() {
            //init variables
            ticketBeingPrinted = false;
            printProgress = 0;
            //size and position
            size = new PVector(0, 0);
            size.y = displayDensity * 30;
            size.x = displayDensity * 100;
            position = new PVector(data.windowBackground.width + displayDensity * 10, height - size.y);
            //load image
            image = data.ticketPrinter.copy();
            image.resize((int) size.x, (int) size.y);
            //other
            ticketWidth = floor(size.x);
        }

        /**
         * Every ticket starts from a fresh list. addLineToTicket() and printTicket() need this to
         * have run first, or lines is null.
         */
        void startNewTicket(String name, String date) {
            lines = new ArrayList<>();
            //write name
            addLineToTicket("Name: " + name);
            //write date
            addLineToTicket("Date: " + date);
        }

        void addLineToTicket(String newLine) {
            // textWidth() below measures with the applet's own text size, so that size is set to
            // match the 10 * density used in printTicket().
            textSize(displayDensity * 10);
            // Split the text into words
            ArrayList<String> linesToAdd = new ArrayList<>();
            String[] words = newLine.split(" ");

            // Variable to store current line
            String currentLine = "- ";

            // Loop through words and add to line until it exceeds the max width
            for (int i = 0; i < words.length; i++) {
                // Words wrap at ticketWidth minus 12 * density. The first line starts with "- "
                // and later lines start with two spaces. If the first word alone is too wide, a
                // line holding only "- " is added first.
                if (textWidth(currentLine + words[i]) < ticketWidth - displayDensity * 12) {
                    currentLine += words[i] + " ";
                } else {
                    linesToAdd.add(currentLine); // Add the completed line to the list
                    currentLine = "  " + words[i] + " "; // Start a new line with 2 extra spaces
                }
            }
            linesToAdd.add(currentLine);

            // The trailing space is trimmed so the period lands right after the last word.
            linesToAdd.set(linesToAdd.size() - 1, linesToAdd.get(linesToAdd.size() - 1).trim());
            linesToAdd.set(linesToAdd.size() - 1, linesToAdd.get(linesToAdd.size() - 1) + ".");

            //add lines to main list
            lines.addAll(linesToAdd);
        }

        void printTicket() {
            int ticketStart = floor(displayDensity * 20);
            // The height holds the header plus two spare rows of 12 * density each. For example,
            // with 3 lines at density 1 it is (3 + 2) * 12 + 20 = 80 px.
            int ticketHeight = floor((lines.size() + 2) * 12 * displayDensity) + ticketStart;
            //calc some stuff
            PGraphics graphics = createGraphics(ticketWidth, ticketHeight);
            graphics.beginDraw();
            //draw background
            graphics.fill(200);
            graphics.stroke(180);
            graphics.strokeWeight(4 * displayDensity);
            graphics.rect(0, 0, ticketWidth, ticketHeight);
            //draw edges
            float dashLength = displayDensity * 3;
            float gapLength = displayDensity * 6;
            // Dashes run the full height on both edges, 5 * density in from each side, one dash
            // every 9 * density.
            for (float i = 0; i < ticketHeight; i += dashLength + gapLength) {
                graphics.line(displayDensity * 5, i, displayDensity * 5, i + dashLength);
                graphics.line(ticketWidth - displayDensity * 5, i, ticketWidth - displayDensity * 5, i + dashLength);
            }
            //write text
            graphics.textAlign(CENTER, TOP);
            graphics.textFont(data.officialText);
            graphics.textSize(displayDensity * 12);
            graphics.fill(0);
            graphics.text("Issue Ticket", ticketWidth / 2f, displayDensity * 5);
            graphics.textAlign(LEFT, TOP);
            graphics.textSize(displayDensity * 10);
            for (int i = 0; i < lines.size(); i++) {
                // Text rows start one row below ticketStart, so the first line sits at 32 *
                // density, clear of the header drawn at 5 * density.
                graphics.text(lines.get(i), displayDensity * 5, (i + 1) * 12 * displayDensity + ticketStart);
            }
            //end graphics
            graphics.endDraw();
            //set variables
            ticketBeingPrintedImage = graphics.get();
            ticketBeingPrinted = true;
            //printing sound
            playPrinterStartSound();
        }

        void update() {
            if (ticketBeingPrinted) {
                // Each update adds 0.5 / updateFPS, so at 60 updates per second progress passes 1
                // after 120 updates, about 2 seconds.
                printProgress += 0.5 / updateFPS;
                if (printProgress > 1) {
                    ticketBeingPrinted = false;
                    printProgress = 0;
                    //create item for ticket printed
                    randomItemManager.addRandomItem(new RandomItem(ticketBeingPrintedImage, position.x, position.y - ticketBeingPrintedImage.height));
                }
            }
        }

        void render() {
            if (ticketBeingPrinted) {
                // The ticket slides up by its printed fraction. The printer image is drawn after
                // it, so it covers the part not yet printed.
                image(ticketBeingPrintedImage, position.x, position.y - printProgress * ticketBeingPrintedImage.height);
            }
            image(image, position.x, position.y);
        }

    }

    /*
        Items
     */

    public class TrashCan {

        PImage trash_can;
        PVector position, size;

        TrashCan() {
            initVariables();
            initImages();
        }

        void initVariables() {
            // Needs data already loaded. The can sits 115 density units to the right of the items
            // panel.
            position = new PVector(data.itemsBackground.width + displayDensity * 115, height - displayDensity * 15);
            size = new PVector(data.workspaceBackground.width - data.workspaceBackground.height / 4.0f - 120 * displayDensity, displayDensity * 30);
        }

        void initImages() {
            trash_can = loadImage("images/trash_can.png");
            trash_can.resize((int) size.x, (int) size.y);
        }

        /**
         * Edges are excluded, so a point exactly on the border is not over the can.
         */
        boolean isOverTrash(float x, float y) {
            return x > position.x && x < position.x + size.x &&
                    y > position.y && y < position.y + size.y;
        }

        void render() {
            image(trash_can, position.x, position.y);
        }

    }

    /*
        Stamper
     */

    public class Stamper {

        PImage approvedStamp, rejectedStamp;
        PImage green_stamper, red_stamper;
        PImage front_stamper_bar, back_stamper_bar, open_stamper_bar, static_stamper_bar;
        float extendedPositionX, nonExtendedPositionX;
        boolean moveIn, moveOut, extended;
        boolean greenStamperDown, greenStamperUp, redStamperDown, redStamperUp;
        int greenStamperYOffset, redStamperYOffset;
        PVector position, size;

        Stamper() {
            initVariables();
            initImages();
        }

        void initVariables() {

            moveOut = false;
            moveIn = false;
            extended = false;

            greenStamperDown = false;
            greenStamperUp = false;

            redStamperDown = false;
            redStamperUp = false;

            greenStamperYOffset = 0;
            redStamperYOffset = 0;

            size = new PVector(data.workspaceBackground.width / 2.0f, 0);
            // A 700-wide workspace gives a 350 by 100 bar.
            size.y = size.x / 3.5f;

            // Starts at the retracted stop, with a tenth of the bar showing at the right edge.
            position = new PVector(width - size.x / 10, height / 3f + data.workspaceBackground.height / 2.0f - (size.y - size.y / 5));

            extendedPositionX = width - (size.x - size.x / 10);
            nonExtendedPositionX = width - size.x / 10;

        }

        void initImages() {
            setStampBarTexture(0);
            setStampTexture(0);
        }

        void setStampTexture(int index) {
            println("loading stamp: " + index);
            approvedStamp = loadImage("images/stamps/" + index + "/approved_stamp.png");
            rejectedStamp = loadImage("images/stamps/" + index + "/rejected_stamp.png");
            // size is truncated before the division, so a 350x100 bar gives 116x33 stamp images.
            approvedStamp.resize((int) ((int) size.x / 3f), (int) ((int) size.y / 3f));
            rejectedStamp.resize((int) ((int) size.x / 3f), (int) ((int) size.y / 3f));
        }

        void setStampBarTexture(int index) {
            // index must be 0 to 5. Any other value throws before any texture field is replaced.
            String[] textureNames = {"default", "wood", "lightWood", "darkWood", "marble", "gold"};
            green_stamper = loadImage("images/stampers/" + textureNames[index] + "/green_stamp.png");
            red_stamper = loadImage("images/stampers/" + textureNames[index] + "/red_stamp.png");
            front_stamper_bar = loadImage("images/stampers/" + textureNames[index] + "/front_stamper_bar.png");
            back_stamper_bar = loadImage("images/stampers/" + textureNames[index] + "/back_stamper_bar.png");
            open_stamper_bar = loadImage("images/stampers/" + textureNames[index] + "/open_stamper_bar.png");
            static_stamper_bar = loadImage("images/stampers/" + textureNames[index] + "/static_stamper_bar.png");

            green_stamper.resize((int) size.x, (int) size.y);
            red_stamper.resize((int) size.x, (int) size.y);
            front_stamper_bar.resize((int) size.x, (int) size.y);
            back_stamper_bar.resize((int) size.x, (int) size.y);
            open_stamper_bar.resize((int) size.x, (int) size.y);
            static_stamper_bar.resize((int) size.x, (int) size.y);
        }

        void update() {
            moveStamperBar();
            moveGreenStamper();
            moveRedStamper();
        }

        void moveStamperBar() {
            if (moveOut) {
                if (position.x > extendedPositionX) {
                    // Moves size.x per second whatever the frame rate. The two stops are 0.8 *
                    // size.x apart, so with size.x 350 the slide takes about 0.8 s. The last step
                    // may pass the stop and is pinned to it on the next frame.
                    position.x -= size.x / frameRate;
                } else {
                    position.x = extendedPositionX;
                    moveOut = false;
                    extended = true;
                }
            } else if (moveIn) {
                if (position.x < nonExtendedPositionX) {
                    position.x += size.x / frameRate;
                } else {
                    position.x = nonExtendedPositionX;
                    moveIn = false;
                    extended = false;
                }
            }
        }

        void moveGreenStamper() {

            if (greenStamperDown) {
                if (greenStamperYOffset < size.y / 4) {
                    // The offset is an int, so each step is truncated to whole pixels. With size.y
                    // 100 at 60 fps a frame adds 3 (from 3.33), and the quarter-height mark of 25
                    // is reached after 9 frames.
                    greenStamperYOffset += size.y / (frameRate / 2);
                } else {
                    // The stamp lands at the bottom of the stroke, not on the click. It lands only
                    // when someone is at the window and the passport can be stamped and is not
                    // being dragged. Otherwise a plain notice is shown.
                    greenStamperDown = false;
                    greenStamperUp = true;
                    if (personManager.personAtWindow != null && personManager.personAtWindow.passport.canBeStamped && !personManager.personAtWindow.passport.beingMoved) {
                        personManager.personAtWindow.passport.getStamped(true);
                    } else {
                        notificationManager.addNotification("Nothing to stamp", NotificationType.Normal);
                    }
                }
            } else if (greenStamperUp) {
                if (greenStamperYOffset > 0) {
                    // This can step the offset below zero for one frame. The next frame sets it
                    // back to 0 and ends the stroke, and render treats a negative offset as
                    // resting.
                    greenStamperYOffset -= size.y / (frameRate / 2);
                } else {
                    greenStamperYOffset = 0;
                    greenStamperUp = false;
                }
            }
        }

        void moveRedStamper() {
            if (redStamperDown) {
                if (redStamperYOffset < size.y / 4) {
                    redStamperYOffset += size.y / (frameRate / 2);
                } else {
                    redStamperDown = false;
                    redStamperUp = true;
                    if (personManager.personAtWindow != null && personManager.personAtWindow.passport.canBeStamped && !personManager.personAtWindow.passport.beingMoved) {
                        personManager.personAtWindow.passport.getStamped(false);
                    } else {
                        notificationManager.addNotification("Nothing to stamp", NotificationType.Normal);
                    }
                }
            } else if (redStamperUp) {
                if (redStamperYOffset > 0) {
                    redStamperYOffset -= size.y / (frameRate / 2);
                } else {
                    redStamperYOffset = 0;
                    redStamperUp = false;
                }
            }
        }

        boolean clicked() {
            if (mouseX > position.x && mouseX < position.x + size.x &&
                    mouseY > position.y && mouseY < position.y + size.y) {
                // When extended, the left third fires the green stamper and the middle third the
                // red one. A click anywhere else on the bar retracts it, and so does a click on a
                // stamper that is already going down.
                if (extended) {
                   if (!greenStamperDown && overGreenStamp(mouseX, mouseY)) {
                       greenStamperDown = true;
                       playStampSound();
                   } else if (!redStamperDown && overRedStamp(mouseX, mouseY)) {
                       redStamperDown = true;
                       playStampSound();
                   } else {
                       retract();
                   }
                } else {
                    extend();
                }
                // Any click inside the bar counts as handled, even one that only starts a retract.
                return true;
            }
            return false;
        }

        void extend() {
            // extend and retract each clear the other flag, so the bar never moves both ways at
            // once.
            moveOut = true;
            moveIn = false;
            playStampbarExtendSound();
        }

        void retract() {
            moveIn = true;
            moveOut = false;
            playStampbarRetractSound();
        }

        boolean overGreenStamp(float x, float y) {
            return x > position.x && x < position.x + size.x / 3 &&
                    y > position.y && y < position.y + size.y;
        }

        boolean overRedStamp(float x, float y) {
            return x > position.x + size.x / 3 && x < position.x + size.x / 3 * 2 &&
                    y > position.y && y < position.y + size.y;
        }

        void render() {
            // While either stamper is off its rest position, the bar is drawn in layers: back bar,
            // both stampers, front bar. The moving stamper shows between the two bars.
            if (greenStamperYOffset > 0 || redStamperYOffset > 0) {
                image(back_stamper_bar, position.x, position.y, size.x, size.y);
                image(green_stamper, position.x, position.y + greenStamperYOffset, size.x, size.y);
                image(red_stamper, position.x, position.y + redStamperYOffset, size.x, size.y);
                image(front_stamper_bar, position.x, position.y, size.x, size.y);
            } else {
                if (!extended){
                    // Drawn at the image's own size, which matches size because every texture was
                    // resized on load.
                    image(open_stamper_bar, position.x, position.y);
                } else {
                    image(static_stamper_bar, position.x, position.y);
                }
            }
        }

    }

    /*
        ToolShelfManager
     */

    public class ToolShelfManager {

        Stamper stamper;
        RuleBook ruleBook;
        TrashCan trashCan;
        TicketPrinter ticketPrinter;
        MagnifyingGlass magnifyingGlass;

        /**
         * Each tool reads data in its constructor, so data must be loaded before this runs.
         */
        ToolShelfManager() {
            stamper = new Stamper();
            ruleBook = new RuleBook();
            ticketPrinter = new TicketPrinter();
            trashCan = new TrashCan();
            magnifyingGlass = new MagnifyingGlass();
        }

        void update() {
            stamper.update();
            ticketPrinter.update();
        }

        void render() {
            stamper.render();
            ruleBook.renderItem();
            trashCan.render();
            ticketPrinter.render();
        }

        boolean isOverTrash(float x, float y) {
            return trashCan.isOverTrash(x, y);
        }

    }

    /*
        Notifications
     */

    public class NotificationManager {

        ArrayList<Notification> notifications;
        float notificationDrawX;
        int notificationWidth;
        int notificationHeight;
        int notificationTextColour = color(0);
        PFont notificationFont = createFont("fonts/Roboto-Bold.ttf", displayDensity * 14);

        /**
         * Field initializers run before the constructor body, so these images exist by the time
         * they are resized.
         */
        PImage notificationNeutralBackground = loadImage("images/notifications/notificationNeutralBackground.png"),
                notificationNeutralTopBackground = loadImage("images/notifications/notificationNeutralTopBackground.png"),
                notificationNeutralBottomBackground = loadImage("images/notifications/notificationNeutralBottomBackground.png"),
                notificationNeutralMiddleBackground = loadImage("images/notifications/notificationNeutralMiddleBackground.png");

        PImage notificationNegativeBackground = loadImage("images/notifications/notificationNegativeBackground.png"),
                notificationNegativeTopBackground = loadImage("images/notifications/notificationNegativeTopBackground.png"),
                notificationNegativeBottomBackground = loadImage("images/notifications/notificationNegativeBottomBackground.png"),
                notificationNegativeMiddleBackground = loadImage("images/notifications/notificationNegativeMiddleBackground.png");

        PImage notificationPositiveBackground = loadImage("images/notifications/notificationPositiveBackground.png"),
                notificationPositiveTopBackground = loadImage("images/notifications/notificationPositiveTopBackground.png"),
                notificationPositiveBottomBackground = loadImage("images/notifications/notificationPositiveBottomBackground.png"),
                notificationPositiveMiddleBackground = loadImage("images/notifications/notificationPositiveMiddleBackground.png");

        NotificationManager() {
            notifications = new ArrayList<Notification>();
            // At density 1 this is 16 high (16.8 truncated) and 192 wide.
            notificationHeight = (int) (displayDensity * 14 * 1.2);
            notificationWidth = notificationHeight * 12;

            notificationNeutralBackground.resize(notificationWidth, notificationHeight);
            notificationNeutralTopBackground.resize(notificationWidth, notificationHeight);
            notificationNeutralBottomBackground.resize(notificationWidth, notificationHeight);
            notificationNeutralMiddleBackground.resize(notificationWidth, notificationHeight);

            notificationNegativeBackground.resize(notificationWidth, notificationHeight);
            notificationNegativeTopBackground.resize(notificationWidth, notificationHeight);
            notificationNegativeBottomBackground.resize(notificationWidth, notificationHeight);
            notificationNegativeMiddleBackground.resize(notificationWidth, notificationHeight);

            notificationPositiveBackground.resize(notificationWidth, notificationHeight);
            notificationPositiveTopBackground.resize(notificationWidth, notificationHeight);
            notificationPositiveBottomBackground.resize(notificationWidth, notificationHeight);
            notificationPositiveMiddleBackground.resize(notificationWidth, notificationHeight);
            notificationDrawX = width - (notificationWidth * 2);
        }

        void addNotification(String text, NotificationType type) {
            Notification notification = new Notification(text, type);
            notifications.add(notification);
            // Holds at most 15 notices. The oldest is dropped once a new one pushes the count past
            // that.
            if (notifications.size() > 15) {
                notifications.remove(0);
            }
            updateNotificationImages();
            // Negative notices are also added to the ticket, so toolShelfManager must exist before
            // one is added.
            if (notification.type == NotificationType.Negative) {
                toolShelfManager.ticketPrinter.addLineToTicket(text);
            }
        }

        void updateNotifications() {
            boolean removedNotification = false;
            // Walks backwards so that removing an entry does not skip the next one.
            for (int i = notifications.size() - 1; i >= 0; i--) {
                Notification notification = notifications.get(i);
                notification.update();
                if (notification.isFinished) {
                    notifications.remove(i);
                    removedNotification = true;
                }
            }
            // Backgrounds depend on neighbours, so they are rebuilt when an entry leaves the list.
            if (removedNotification) {
                updateNotificationImages();
            }
        }

        void updateNotificationImages() {
            for (Notification notification : notifications) {
                notification.updateImage();
            }
        }

        void renderNotifications() {
            float y = 0;
            for (Notification notification : notifications) {
                image(notification.image, notificationDrawX, y);
                y += notification.size.y;
            }
        }

    }

    enum NotificationType { Normal, Positive, Negative }

    /**
     * One wrapped message with a prebuilt image. It reads notificationManager's width, so
     * notificationManager must exist first.
     */
    public class Notification {

        String text;
        NotificationType type;
        boolean isFinished;
        int time;
        PVector size;
        PImage image;
        ArrayList<String> lines;

        Notification(String text, NotificationType type) {
            this.text = text;
            this.type = type;
            this.time = 0;
            this.isFinished = false;

            String[] words = text.split(" ");
            StringBuilder currentLine = new StringBuilder();

            // Lines are measured at size 14 here but drawn at 13 in updateImage.
            textSize(displayDensity * 14);

            this.lines = new ArrayList<>();
            for (String word : words) {
                // Greedy wrap. The line under test carries its trailing space, and every stored
                // line ends in a space. An empty text yields one line holding a single space.
                if (textWidth(currentLine + word) < notificationManager.notificationWidth) {
                    currentLine.append(word).append(" ");
                } else {
                    this.lines.add(currentLine.toString());
                    currentLine = new StringBuilder(word + " ");
                }
            }

            if (currentLine.length() > 0) {
                this.lines.add(currentLine.toString());
            }

            // Height allows 1.2 spacing at size 15, so two lines at density 1 give 36.
            this.size = new PVector(notificationManager.notificationWidth,
                    displayDensity * 15 * this.lines.size() * 1.2f);
        }

        void updateImage() {
            PImage background;
            // Consecutive notices of one type share one block. The first gets the top piece, the
            // last the bottom piece and those between the middle piece, while a run of one gets
            // the single piece.
            ArrayList<Notification> notifications = notificationManager.notifications;

            if (notifications.size() == 1) {
                println("SINGLE NOTIFICATION");
                background = getSingleNotificationImage();
            } else {
                background = notificationManager.notificationNeutralBackground.copy();
                // Matching is by identity, so this must run after the notice is in the list.
                // Otherwise the neutral copy above is kept.
                for (int i = 0; i < notifications.size(); i++) {
                    if (notifications.get(i).equals(this)) {
                        if (i == 0) { // top
                            println("TOP NOTIFICATION");
                            if (notifications.size() > 1 && !notifications.get(i + 1).type.equals(this.type)) {
                                background = getSingleNotificationImage();
                            } else {
                                background = getTopNotificationImage();
                            }
                        } else if (i == notifications.size() - 1) { // bottom
                            println("BOTTOM NOTIFICATION");
                            if (notifications.size() > 1 && !notifications.get(i - 1).type.equals(this.type)) {
                                background = getSingleNotificationImage();
                            } else {
                                background = getBottomNotificationImage();
                            }
                        } else { // middle
                            println("MIDDLE NOTIFICATION");
                            if (notifications.size() > 2 && !notifications.get(i - 1).type.equals(this.type) && !notifications.get(i + 1).type.equals(this.type)) {
                                background = getSingleNotificationImage();
                            } else if (notifications.size() > 2 && !notifications.get(i - 1).type.equals(this.type)) {
                                background = getTopNotificationImage();
                            } else if (notifications.size() > 2 && !notifications.get(i + 1).type.equals(this.type)) {
                                background = getBottomNotificationImage();
                            } else {
                                switch (this.type) {
                                    case Positive:
                                        background = notificationManager.notificationPositiveMiddleBackground.copy();
                                        break;
                                    case Negative:
                                        background = notificationManager.notificationNegativeMiddleBackground.copy();
                                        break;
                                    case Normal:
                                        background = notificationManager.notificationNeutralMiddleBackground.copy();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                        break;
                    }
                }
            }

            background.resize((int) this.size.x, (int) this.size.y);

            PGraphics graphics = createGraphics((int) this.size.x, (int) this.size.y);
            graphics.beginDraw();
            graphics.image(background, 0, 0);
            graphics.textFont(notificationManager.notificationFont);
            graphics.textSize(displayDensity * 13);
            graphics.fill(notificationManager.notificationTextColour);
            graphics.textAlign(CENTER);
            for (int i = 0; i < lines.size(); i++) {
                // The first baseline sits one text size down, then each line goes 1.2 sizes
                // further. At size 13 that gives 13, 28.6 and 44.2.
                graphics.text(lines.get(i), this.size.x / 2, (int) graphics.textSize + graphics.textSize * 1.2f * i);
            }
            graphics.endDraw();

            this.image = graphics;
        }

        PImage getSingleNotificationImage() {
            switch (this.type) {
                case Positive:
                    return notificationManager.notificationPositiveBackground.copy();
                case Negative:
                    return notificationManager.notificationNegativeBackground.copy();
                default:
                    return notificationManager.notificationNeutralBackground.copy();
            }
        }

        PImage getTopNotificationImage() {
            switch (this.type) {
                case Positive:
                    return notificationManager.notificationPositiveTopBackground.copy();
                case Negative:
                    return notificationManager.notificationNegativeTopBackground.copy();
                default:
                    return notificationManager.notificationNeutralTopBackground.copy();
            }
        }

        PImage getBottomNotificationImage() {
            switch (this.type) {
                case Positive:
                    return notificationManager.notificationPositiveBottomBackground.copy();
                case Negative:
                    return notificationManager.notificationNegativeBottomBackground.copy();
                default:
                    return notificationManager.notificationNeutralBottomBackground.copy();
            }
        }


        void update() {
            time++;
            // Counts update calls, not wall time. At updateFPS 60 a notice lasts 300 updates,
            // which is five seconds only if update runs 60 times a second.
            if (time >= updateFPS * 5) {
                isFinished = true;
            }
        }

    }

    public class ConversationElement {

        String personsFirstName;
        boolean saidByPlayer;
        PVector size;
        int textSize;
        float textXOffset, posX, posY;
        ArrayList<String> lines;
        float maxLineWidth;
        int timeAlive, timeToLive;
        boolean finished;

        ConversationElement(String text, String personsFirstName, boolean saidByPlayer) {
            this.personsFirstName = personsFirstName;
            this.saidByPlayer = saidByPlayer;

            textSize = (int) (displayDensity * 14);
            textXOffset = (int) (displayDensity * 5);

            timeAlive = 0;
            finished = false;
            // 600 updates at updateFPS 60. finished is set on the 601st update, since the test is
            // strictly greater.
            timeToLive = updateFPS * 10;

            textSize(textSize);
            String[] words = text.split(" ");

            StringBuilder currentLine = new StringBuilder();

            this.lines = new ArrayList<String>();
            for (String word : words) {
                // Wraps at half the items panel width, with the same greedy rule and trailing
                // spaces as notifications.
                if (textWidth(currentLine + word) < data.itemsBackground.width / 2.0f) {
                    currentLine.append(word).append(" ");
                } else {
                    this.lines.add(currentLine.toString());
                    currentLine = new StringBuilder(word + " ");
                }
            }

            if (currentLine.length() > 0) {
                this.lines.add(currentLine.toString());
            }

            maxLineWidth = 0;
            for (String lineText : lines) {
                if (textWidth(lineText) > maxLineWidth) {
                    maxLineWidth = textWidth(lineText);
                }
            }

            if (saidByPlayer) {
                // Player lines end at the right edge of the items panel, and everyone else's start
                // at the left edge.
                posX = (data.itemsBackground.width - maxLineWidth) - (textXOffset * 2);
            } else {
                posX = 0;
            }

            // Width is the widest line plus the margin on both sides. At density 1, a 100-wide
            // line gives 110.
            size = new PVector(maxLineWidth + (textXOffset * 2), (int) (textSize * lines.size() * 1.2f));
        }

        void update() {
            timeAlive++;
            if (timeAlive > timeToLive) {
                finished = true;
            }
        }

        void render() {
            float alpha;
            // Fades linearly from fully opaque to alpha 50 over the lifetime. Halfway through it
            // is about 152.
            alpha = map(timeAlive, 0, timeToLive, 255, 50);
            fill(255, 255, 255, alpha);
            strokeWeight(displayDensity * 2);
            stroke(0, 0, 0, alpha);
            rect(posX, posY, size.x, size.y);

            fill(0, 0, 0, alpha);
            noStroke();
            textSize(textSize);
            for (int i = 0; i < lines.size(); i++) {
                // Same baseline rule as notifications: the first line sits one text size down,
                // then each line goes 1.2 sizes further.
                text(lines.get(i), posX + textXOffset, (posY + textSize) + (textSize * i * 1.2f));
            }
        }

    }

    public class ConversationManager {
        // ArrayList ---------------------------------------------------------------
        ArrayList < ConversationElement > conversationElements = new ArrayList < ConversationElement > ();


        // Boolean -----------------------------------------------------------------
        boolean hasSaidName = false;
        boolean shouldSayName = false;

        ConversationManager() {
            initVariables();
        }



        /**
          Initializes all used variables.
        */
        void initVariables() {
        }



        /**
          Creates a new conversation for the conversation manager to store and process.
        */
        void newConversation() {
            // There is an even chance that this person offers their name at all. hasSaidName is
            // reset so the name can be said once per conversation.
            shouldSayName = (random(0, 1) > 0.5f);
            hasSaidName = false;

            // Starting a new conversation replaces the list, so elements left over from the
            // previous person are dropped. personAtWindow must already be set, because its first
            // name is read here.
            conversationElements = new ArrayList < ConversationElement > ();
            conversationElements.add(new ConversationElement(getHelloText(), personManager.personAtWindow.firstname, false));

            // Update the positions of the conversation elements.
            updatePositions();
        }



        /**
          Updates the conversation and all of its elements.
        */
        void updateConversation() {
            if (shouldSayName && !hasSaidName) { // Check if the person should offer their name, and if they have already said their name.
                // The chance per call is 5 / updateFPS, which is 5 / 60 or about 8%. Changing
                // updateFPS also changes how quickly the name gets said.
                if (random(updateFPS) < 5f) { // Give a small chance for the person to say their name.
                    conversationElements.add(new ConversationElement(getMyNameIsText(), personManager.personAtWindow.firstname, false));
                    hasSaidName = true;

                    updatePositions();
                }
            }

            // Update conversation elements.
            if (conversationElements.size() > 0) {
                boolean updatePositions = false;

                for (int i = 0; i < conversationElements.size(); i++) {
                    ConversationElement conversationElement = conversationElements.get(i);

                    if (conversationElement.finished) { // Check if the conversation element has finished, and remove it from the conversation list.
                        conversationElements.remove(i);
                        // The list shifted left after the removal, so the same index is checked
                        // again. Without this, the element that follows a removed one would be
                        // skipped for this update.
                        i--; // Remove a tick from 'i' to avoid skipping an element if multiple are waiting to be removed.

                        updatePositions = true;
                    } else { // Continue running the conversation element.
                        conversationElement.update();
                    }
                }

                // Update the positions of the conversation elements if any have been removed.
                if (updatePositions) {
                    updatePositions();
                }
            }
        }



        /**
         * Updates the vertical position attribute of all conversation elements.
        */
        void updatePositions() {
            if (conversationElements.size() > 0) {
                // The elements stack downward. The first sits at one third of the screen height,
                // and each later one sits at the previous element's posY plus that element's
                // height. This must run after every add or remove, or the elements overlap or
                // leave gaps.
                for (int i = 0; i < conversationElements.size(); i++) {
                    if (i == 0) { // First element.
                        this.conversationElements.get(i).posY = renderer.oneThirdHeight;
                    } else { // Second, third, etc. elements.
                        ConversationElement newConversationElement = conversationElements.get(i);
                        int elementNum = i - 1;

                        newConversationElement.posY = conversationElements.get(elementNum).posY + conversationElements.get(elementNum).size.y;
                    }
                }
            }
        }



        /**
          Adds a conversation element to the manager's list.

          @param {String} conversationText: The textual dialogue that the conversation element will render.
          @param {String} speaker: The name of the speaker that the conversation element comes from.
          @param {boolean} userElement: The sender of the message. (The player or the person at the window).
        */
        void addConversationElement(String conversationText, String speaker, boolean userElement) {
            this.conversationElements.add(new ConversationElement(conversationText, speaker, userElement)); // Register the new ConversationElement instance in the conversationElements ArrayList.
            updatePositions();
        }



        /**
          Renders the conversation and all of its conversation elements.
        */
        void render() {
            // Each element renders with this font and alignment, so these must be set before the
            // loop.
            textFont(data.UIFont);
            textAlign(LEFT, BOTTOM);

            for (int i = 0; i < conversationElements.size(); i++) {
                conversationElements.get(i).render();
            }
        }



        /**
          @return {String} Returns a greeting for the customer to say to the player.
        */
        String getHelloText() {
            String helloText;
            String[] helloDialogue = loadStrings("conversations/hello.txt");

            // The file is read again on every call. It must hold at least one line, or indexing
            // the empty array throws. random(n) returns a value below n, so the cast gives an
            // index from 0 to n - 1.
            helloText = helloDialogue[(int)(random(helloDialogue.length))]; // Get a random line of dialogue from the 'hello.txt' file.

            // There is a 1 in 5 chance that the hello greeting
            // will be followed by something else, such as
            // another greeting to the player
            // (e.g. "How's it going?").
            if (random(5f) < 1f) {
                String[] afterHelloDialogue = loadStrings("conversations/afterHello.txt");

                // The extra phrase is joined with a comma and a closing period is added. The plain
                // greeting gets no period.
                helloText = helloText + ", " + afterHelloDialogue[(int)(random(afterHelloDialogue.length))] + "."; // Get a random line of dialogue from the 'afterHello.txt' file.
            }

            return helloText;
        }



        /**
          @return: Returns a string with text that tells the player the person's name.
        */
        String getMyNameIsText() {
            String myNameIsText;
            String[] myNameIsDialogue = loadStrings("conversations/myNameIs.txt");

            // Any "%name%" in the line is replaced with the person's first name, and a period is
            // appended. personAtWindow must not be null.
            myNameIsText = myNameIsDialogue[(int)(random(myNameIsDialogue.length))].replace("%name%", personManager.personAtWindow.firstname) + "."; // Get a random line of dialogue from the 'myNameIs.txt' file.

            return myNameIsText;
        }



        /**
          @return: Returns a string stating that the player did not stamp the person's passport. (For the person to say to the player.).
        */
        String getDidNotStampPassportText() {
            String didNotStampPassportText;
            String[] didNotStampPassportDialogue = loadStrings("conversations/didNotStampPassport.txt");

            // Unlike the name-bearing lines, this text gets no "%name%" substitution and no
            // appended period, so the file's lines must carry their own punctuation.
            didNotStampPassportText = didNotStampPassportDialogue[(int)(random(didNotStampPassportDialogue.length))]; // Get a random line of dialogue from the 'didNotStampPassport.txt' file.

            return didNotStampPassportText;
        }



        /**
          @return: Returns a string text that tells the player the person approved of their passport stamping.
        */
        String getApprovedPassportText() {
            String approvedPassportText;
            String[] approvedPassportDialogue = loadStrings("conversations/approvedPassport.txt");

            approvedPassportText = approvedPassportDialogue[(int)(random(approvedPassportDialogue.length))].replace("%name%", personManager.personAtWindow.firstname) + "."; // Get a random line of dialogue from the 'approvedPassport.txt' file.

            return approvedPassportText;
        }



        /**
          @return: Returns a string stating that the customer has changed their mind.
        */
        String getMindChangedText() {
            String mindChangedText;
            String[] mindChangedDialogue = loadStrings("conversations/mindChanged.txt");

            // No substitution or period is added here either.
            mindChangedText = mindChangedDialogue[(int)(random(mindChangedDialogue.length))]; // Get a random line of dialogue from the 'mindChanged.txt' file.

            return mindChangedText;
        }



        /**
          @return: Returns a string for the customer to say when their passport is denied.
        */
        String getDenyPassportText() {
            String denyPassportText;
            String[] denyPassportDialogue = loadStrings("conversations/denyPassport.txt");

            denyPassportText = denyPassportDialogue[(int)(random(denyPassportDialogue.length))].replace("%name%", personManager.personAtWindow.firstname) + "."; // Get a random line of dialogue from the 'denyPassport.txt' file.

            return denyPassportText;
        }
    }

    public class ReputationManager {
        // PVector -----------------------------------------------------------------
        PVector reputationBarPosition;
        PVector reputationBarSize;


        // Integer -----------------------------------------------------------------
        int maxReputation;
        int minReputation;


        // PGraphics -----------------------------------------------------------------
        PGraphics reputationBar; // The graphical PImage representation of the player's reputation grade.


        // PImage -----------------------------------------------------------------
        PImage reputationBarContainerImage;
        PImage reputationBarImage;

        ReputationManager() {
                initVariables();
                initImages();

                createReputationBar(); // Create the reputation bar graphic representation.
            }
            /**
              Initializes all used variables.
              */
        void initVariables() {
            maxReputation = 100;
            minReputation = -100;

            // The height comes from gui, so gui must be created before this manager. The width
            // scales with displayDensity so the bar keeps its physical size.
            reputationBarSize = new PVector(displayDensity * 140f, gui.headerIconHeight);
            reputationBarPosition = new PVector(reputationBarSize.x / 2, reputationBarSize.y);
        }



        /**
          Loads and resizes all images used by the ReputationBar class.
        */
        void initImages() {
            reputationBarImage = loadImage("ui/reputation_bar.png");
            reputationBarContainerImage = loadImage("ui/reputation_bar_container.png");

            // Resize the loaded images to match the new reputation bar size.
            reputationBarImage.resize((int) reputationBarSize.x * 2, (int) reputationBarSize.y);
            reputationBarContainerImage.resize((int) reputationBarSize.x, (int) reputationBarSize.y);
        }



        /**
          Change the player's reputation stat by a certain number.

          @param {int} reputationModifier: The number that will be added to the player's reputation.
        */
        void changeReputation(int reputationModifier) {
            // Clamping happens before saving and redrawing, so the stored value always stays
            // inside the range that the grade lookup and the bar mapping expect.
            databaseManager.localReputation = databaseManager.localReputation + reputationModifier; // Change our local variable.

            if (databaseManager.localReputation > maxReputation) { // Limit the reputation's current value to the maximum reputation value.
                databaseManager.localReputation = maxReputation;
            }

            if (databaseManager.localReputation < minReputation) { // Limit the reputation's current value to the minimum reputation value.
                databaseManager.localReputation = minReputation;
            }

            databaseManager.saveReputation(); // Save the player's new reputation to the database.
            createReputationBar(); // Update the grade currently shown for the player's reputation (in other words, the reputation bar).
        }



        /**
          This function essentially creates the reputation bar, which is used to show how much the player has deducted or gained with their current reputation.
        */
        void createReputationBar() {
            // A new PGraphics is created on every reputation change, so the bar is only redrawn
            // when the value changes, not every frame.
            reputationBar = createGraphics((int) reputationBarSize.x, (int) reputationBarSize.y); // Create a PGraphics object to store and then render out graphical reputation / reputation bar information.

            reputationBar.beginDraw();

            // The bar image is twice the bar's width and slides left as reputation rises, so only
            // part of it shows through the container. With a 140-pixel bar, -100 draws it at 0, 0
            // draws it at -70, and 100 draws it at -140.
            float reputationBorderlessPosX = (-reputationBarSize.x / 2) + map(databaseManager.localReputation, minReputation, maxReputation, reputationBarSize.x / 2, -reputationBarSize.x / 2); // The reputation's x position without the border affected.
            reputationBar.image(reputationBarImage, reputationBorderlessPosX, 0); // Render out the main reputation bar.

            // The container is drawn after the fill so the border covers the fill's edges.
            reputationBar.image(reputationBarContainerImage, 0, 0); // Render out the container for the main reputation bar (the border).

            reputationBar.endDraw();
        }



        /**
          Renders the current status of the player's reputation (reputation bar).

          @param {float} posX: The X position of the top-left corner of the reputation bar.
          @param {float} posY: The Y position of the top-left corner of the reputation bar.
        */
        void render(float posX, float posY) {
            fill(255);
            // The bar is tucked 8 density-scaled pixels under the icon background. The icon is
            // drawn afterwards so it covers that overlap.
            image(reputationBar, posX + gui.playerReputationIconBackground.width - (8 * displayDensity), posY); // Render the reputation bar.

            image(gui.playerReputationIconBackground, posX, posY); // Render the background image for the player's reputation grade.

            // Display a string of text with the player's current grade. (For example "F--" or "A").
            textAlign(CENTER, CENTER);
            text(getReputationGradeRating(databaseManager.localReputation), posX + (gui.playerReputationIconBackground.width / 2f), posY + (gui.playerReputationIconBackground.height / 2f));
            // LEFT, BOTTOM is restored because the conversation text is drawn with that alignment.
            textAlign(LEFT, BOTTOM);
        }



        /**
          @param: {Int} reputation: The local reputation score.
          @return: {String} Returns the letter-grade that matches the current reputation value.
        */
        String getReputationGradeRating(int reputation) {
            String[] gradeLetters = {
                "F--",
                "F-",
                "F",
                "F+",
                "D-",
                "D",
                "D+",
                "C-",
                "C",
                "C+",
                "B-",
                "B",
                "B+",
                "A-",
                "A",
                "A+",
                "A++"
            };

            // The reputation value varies from -100 to 100.
            // So we map this number to have a range from 0 to 16, (the index of the last letter grade).
            return gradeLetters[(int) map(reputation, minReputation, maxReputation, 0, 16)];
        }
    }
    public class Renderer {
        // ArrayList ---------------------------------------------------------------
        ArrayList < PImage > cars = new ArrayList < PImage > ();
        ArrayList < PImage > trucks = new ArrayList < PImage > ();
        ArrayList < PImage > trailers = new ArrayList < PImage > ();

        final int vehicleColourReplaceTarget = color(15, 15, 15);
        final int vehicleColourReplaceShadeTarget = color(10, 10, 10);

        ArrayList < PImage > randomItems = new ArrayList < PImage > ();
        int numberOfRandomItems = 34;

        // Float -------------------------------------------------------------------
        float cloudProgression; // Keeps track of the clouds' position on the x-axis.
        float oneThirdWidth;
        float oneThirdHeight;


        // PImage ---------------------------------------------------------------
        PImage clouds; // The main cloud image.
        PImage randomItemNotFoundImage;
        PImage menuBackground;


        // String ---------------------------------------------------------------
        String vehicleWeightText;

        Renderer() {
            initVariables();
            initImages();
        }



        /**
          Initialize all used variables.
        */
        public void initVariables() {
            cloudProgression = 0;
            // width and height are read once at construction, so the sketch size must already be
            // set, and these values do not follow later resizes.
            oneThirdWidth = width / 3f;
            oneThirdHeight = height / 3f;
        }


        /**
          Load and prepare all images.
        */
        public void initImages() {
            clouds = loadImage("images/clouds.png"); // Load the cloud images.
            // data.roadBackground must be loaded before the Renderer is built. The clouds take a
            // quarter of its height.
            clouds.resize(width, data.roadBackground.height / 4);

            // Cars
            for (int i = 1; i <= 14; i++) {
                cars.add(loadImage("images/cars/car" + i + ".png"));
            }

            // Trucks
            for (int i = 1; i <= 6; i++) {
                trucks.add(loadImage("images/trucks/truck" + i + ".png"));
            }

            // Trailers
            for (int i = 1; i <= 15; i++) {
                trailers.add(loadImage("images/trailers/trailer" + i + ".png"));
            }

            // numberOfRandomItems must match the count of numbered item images.
            for (int i = 1; i <= numberOfRandomItems; i++) {
                randomItems.add(loadImage("images/items/randomItems/" + i + ".png"));
            }

            // Miscellaneous images.
            randomItemNotFoundImage = loadImage("images/items/randomItems/randomItemNotFound.png"); // The image that shows when a random item's image could not be found.

            menuBackground = loadImage("images/background.png"); // Load up an image as the game's background.
            menuBackground.resize(width, height); // Resize the menu background image.
        }



        /**
          Used to render every visual element which makes up the Game, such as all objects including the background, person, GUI, etc.
        */
        public void render() {
            // Draw order sets layering, and each later call paints over the earlier ones. The GUI
            // and the rule book come last so they stay on top.
            background(0);

            drawBackgrounds();
            drawItemsBackgroundInformation();

            renderer.renderTopScene();

            drawPerson(); // The person is drawn before the tool shelf so that it renders behind any objects in the tool shelf (like the magnifying glass).
            renderWorkspace();
            renderPersonItems();

            randomItemManager.render();
            conversationManager.render();
            toolShelfManager.render();
            toolShelfManager.magnifyingGlass.render();
            gui.render();

            toolShelfManager.ruleBook.render();

            // The flag is cleared after one full frame, so a request for new symbols changes them
            // only once.
            UPDATE_SYMBOLS = false;
        }



        /**
          This method displays the background visual, the background changes based on the time of day.
        */
        void renderTopScene() {
            // The sky darkens as the alpha grows, but the clamp at 220 keeps the tint at 35 or
            // above. For example, an alpha of 100 gives a tint of 155, and 250 gives 35.
            tint(255 - constrain(dateManager.getAlpha(), 0, 220)); // As the reddening of the sky darkens or lightens their alpha will be modifed.
            image(data.roadSkyBackground, 0f, 0f); // Draw the road's sky background.
            noTint();

            // Image on top to create illusion of depth
            image(data.roadBackground, 0f, 0f); // Draw the road's background.

            image(clouds, cloudProgression, 0f); // Draw the first cloud image.
            // The second copy fills the gap left as the first copy scrolls off to the left.
            image(clouds, cloudProgression + clouds.width, 0f); // Draw another cloud image to the right of the first cloud, this will create an endless cloud backdrop which is more natural.

            for (Vehicle car: vehicleManager.opposingTraffic) { // Draw the opposing traffic.
                image(car.vehicleGraphics, car.location.x, car.location.y);
            }

            for (Vehicle car: vehicleManager.traffic) { // Draw the local traffic.
                image(car.vehicleGraphics, car.location.x, car.location.y);
            }

            // Draw the pre-border and border gates.
            gateManager.render();

            // Shadows use the same alpha that darkens the sky, so both change together with the
            // time of day.
            tint(255, dateManager.getAlpha()); // Change the shadow imagery's opacity value to simulate and create the illusion of sun light.
            image(data.roadShadowBackground, 0f, 0f); // Render the road's main shadow background.
            noTint();
        }



        /**
          Render the items that the person is interacting with.
        */
        void renderPersonItems() {
            if (personManager.personAtWindow != null) {
                personManager.personAtWindow.renderItems();
            }
        }



        /**
          This method tells the clouds which direction to move in, essentially moving the cloud images.
        */
        void updateClouds() {
            cloudProgression = cloudProgression - 0.5f;

            // Resetting once a whole image width has scrolled makes the second copy land exactly
            // where the first began, so the loop has no visible jump.
            if (cloudProgression <= -clouds.width) {
                cloudProgression = 0;
            }
        }


        /**
          Draws the background image.
        */
        void drawBackgrounds() {
            // Draw background of window.
            image(data.windowBackground, 0, oneThirdHeight);

            // Draw background of lower GUI.
            image(data.itemsBackground, 0, height - data.itemsBackground.height);

            // Draw the shadow backgrounds to simulate in-game lighting and shadows.
            tint(255, dateManager.getAlpha()); // Change the shadow imagery's opacity value to simulate and create the illusion of sun light.
            image(data.windowShadowBackground, 0, oneThirdHeight);
            image(data.itemsShadowBackground, 0, height - data.itemsBackground.height);
            noTint();
        }



        /**
          This method creates and then prints information about the elements in the user's environment, such as the time and the local vehicle's weight.
        */
        void drawItemsBackgroundInformation() {
            fill(255); // By default, make the information text white.
            float fontSize = displayDensity * 14;
            textAlign(LEFT, CENTER); // Set the textAlign property to left and center so the text renders from the left and in the center of its position.

            String dateAndTimeText = dateManager.getDate() + " " + dateManager.getTime();

            // While paused or while the rule book is open, the real weight is hidden behind
            // symbols. If no new symbols are requested, the previous text is kept.
            if (gameState != GameState.GamePaused && gameState != GameState.GamePausedSettings && !toolShelfManager.ruleBook.ruleBookOpened) { // If the game is not paused, render out the given vehicle's weight.
                vehicleWeightText = "Vehicle Weight: " + personManager.getVehicleWeight();
                if (personManager.getVehicleWeight() == 0) {
                    vehicleWeightText = vehicleWeightText + "   ";
                }
            } else { // If the game is paused, create a string of randomised symbol text.
                if (UPDATE_SYMBOLS) { // Only pick a new group of symbols when requested. (Prevent spamming of symbol text changes).
                    String[] symbols = {
                        "!",
                        "@",
                        "#",
                        "$",
                        "%",
                        "^",
                        "&",
                        "*",
                        "(",
                        ")",
                        "-",
                        "_",
                        "+",
                        "=",
                        "{",
                        "}",
                        "[",
                        "]",
                        "|",
                        "\\",
                        ":",
                        ";",
                        "\"",
                        "\'",
                        "<",
                        ">",
                        ",",
                        ".",
                        "?",
                        "/",
                        "~"
                    };

                    StringBuilder stringBuilder = new StringBuilder();
                    // Four symbols are chosen independently, so repeats are possible.
                    for (int i = 0; i < 4; i++) { // Create ('4') symbols.
                        stringBuilder.append(symbols[(int) random(0, symbols.length)]);
                    }

                    vehicleWeightText = "Vehicle Weight: " + stringBuilder;
                }
            }

            String informationText = dateAndTimeText + " " + vehicleWeightText;

            textSize(fontSize);
            // The text shrinks by one density-scaled step at a time until it fits the items
            // background, less a 4-pixel margin. The next line's vertical position depends on the
            // final fontSize.
            while (textWidth(informationText) > data.itemsBackground.width - (4 * displayDensity)) { // Keep reducing text size until it can fit into the vehicle information zone.
                fontSize = fontSize - (1 * displayDensity);
                textSize(fontSize);
            }

            // The text is anchored near the bottom of the screen using the final font size, so
            // smaller text sits slightly lower.
            text(informationText, 10 * displayDensity, height - fontSize + (2 * displayDensity)); // Render the information text.
        }



        /**
          This method renders the work space.
        */
        void renderWorkspace() {
            // The stamp-here background only shows while the setting is on and an unstamped
            // passport is being dragged. Otherwise the plain workspace is drawn.
            if (settingsManager.showStampItemZone && personManager.personAtWindow != null && !personManager.personAtWindow.passport.isStamped && personManager.personAtWindow.passport.beingMoved) {
                image(data.workspaceStampHereBackground, oneThirdWidth, oneThirdHeight);
            } else {
                image(data.workspaceBackground, oneThirdWidth, oneThirdHeight);
            }
        }



        /**
          This method draws the current person that is waiting at the window.
        */
        void drawPerson() {
            personManager.render();
        }
    }

	enum MusicState { MenuMusic, GameMusic }

	public class SoundManager {
		MusicState beforeState;
		MusicState state = null;

		SoundManager() {
		}

		public void update() {
			System.out.println("Updating Sound Manager");
			// Resetting state to null while music is off makes the next enabled update see a
			// change and start the right track.
			if (!settingsManager.playMusic) {
				state = null;

				endAllMusic();
				return;
			}
			beforeState = state;
			// GIVE EACH STATE A MUSIC OPTION
			if (gameState.equals(GameState.RunningGame) || gameState.equals(GameState.GamePaused)
					|| gameState.equals(GameState.GamePausedSettings)) {
				state = MusicState.GameMusic;
			}
			// ALL ELSE USE THIS!
			else {
				state = MusicState.MenuMusic;
			}

			// Music is only restarted when the category changes, not on every update.
			if (!state.equals(beforeState)) {
				stateChanged();
			}
		}

		public void stateChanged() {
			// Every track is stopped and dropped before the new one starts, so two tracks never
			// overlap.
			endAllMusic();
			if (state == null) {
				return;
			}

			switch (state) {
			case MenuMusic:
				System.out.println("START MENU MUSIC");
				startMenuMusic();
				break;

			case GameMusic:
				System.out.println("START GAME MUSIC");
				startGameMusic();
				break;

			default:
				break;
			}
		}

		public void endAllMusic() {
			if (menu_music != null) {
				menu_music.stop();
				menu_music = null;
			}
			if (game_music != null) {
				game_music.stop();
				game_music = null;
			}
		}
	}

	public class SettingsManager {
		boolean playMusic;
		boolean showStampItemZone;
		boolean autoExtendStamper;

		SettingsManager() {
		}

		/**
		 * Every setting is turned on and saved right away.
		 */
		public void defaultSettings() {
			playMusic = true;
			showStampItemZone = true;
			autoExtendStamper = true;

			databaseManager.saveSettings();
		}

		/**
		 * Each toggle saves right away. setSetting below does not save.
		 */
		public void togglePlayMusic() {
			playMusic = !playMusic;
			System.out.println("playMusic: " + playMusic);
			databaseManager.saveSettings();

		}

		public void toggleShowStampItemZone() {
			showStampItemZone = !showStampItemZone;
			System.out.println("showStampItemZone: " + showStampItemZone);

			databaseManager.saveSettings();

		}

		public void toggleAutoExtendStamper() {
			autoExtendStamper = !autoExtendStamper;
			System.out.println("autoExtendStamper: " + autoExtendStamper);

			databaseManager.saveSettings();

		}

		public void setSetting(String event, boolean value) {
			System.out.println(event + " : " + value);
			switch (event) {
			case "playMusic":
				playMusic = value;
				// The music change takes effect immediately rather than on the next state change.
				soundManager.update();
				break;
			case "showStampItemZone":
				showStampItemZone = value;

				break;
			case "autoExtendStamper":
				autoExtendStamper = value;

				break;

			default:
				break;
			}
			// UPDATE ALL
			for (GUIPage page : gui.pages) {
				if (page.toggleButtons != null) {
					for (ToggleButton toggleButton : page.toggleButtons) {
						if (toggleButton.event.equals(event)) {
							toggleButton.toggled = value;

						}
					}
				}
			}
			for (ToggleButton toggleButton : gui.gameToggleButtons) {
				if (toggleButton.event.equals(event)) {
					toggleButton.toggled = value;

				}
			}
		}
	}

	public class TouchManager {
		int movingID = -1;
		int shootingID = -1;

		TouchManager() {
		}

		public void startTouch() {
			// A tap while viewing one collected item returns to the collection. During the
			// tutorial, taps advance the tutorial instead of reaching the GUI.
			if (gameState == GameState.ViewCollectedItem) {
				gameState = GameState.ViewCollectedItems;
			} else {
				if (tutorialManager != null && gameState == GameState.RunningTutorial) {
					tutorialManager.nextStep();
				} else {
					gui.clicked(touches[touches.length - 1].x, touches[touches.length - 1].y);
				}
			}

		}

		int updateTouchFPS = 30;
		long updateTouchTime = 1000 / updateTouchFPS;

		long lastTouchUpdated;

		float maximumTouchLength = 80 * displayDensity;

		public void gameTouch() {
			// PICK WHICH POINTER ID TO USE FOR THIS TOUCH
			int touchID = 1;
			if (((movingID == 1 || shootingID == 1) && (shootingID == -1 || movingID == -1))
					|| (shootingID == -1 && movingID == -1)) {
				touchID = 0;
			}
			float touchX = 0;
			float touchY = 0;
			for (TouchEvent.Pointer touch : touches) {
				if (touchID == touch.id) {
					touchX = touch.x;
					touchY = touch.y;
				}
			}
			// Priority order: GUI, stamper, open rule book, rule book, then game objects. The
			// first one that takes the touch ends handling.
			if (gui.clicked(touchX, touchY)) {
				return;
			}
			if (toolShelfManager.stamper.clicked()) {
				return;
			}
			// While the rule book is open, any touch that reaches here only closes it.
			if (toolShelfManager.ruleBook.ruleBookOpened) {
				toolShelfManager.ruleBook.ruleBookOpened = false;
				return;
			}
			if (toolShelfManager.ruleBook.clicked()) {
				// RULE BOOK KNOWS WHAT TO DO
				return;
			}
			// At most one object starts moving per touch. The magnifying glass comes first, then
			// the documents in this order: license, vehicle permit, trailer permit, item,
			// passport.
			boolean clicked = false;
			if (gameState == GameState.RunningGame) {
				if (timelineManager.showingNewspaper) {
					timelineManager.clicked();
				}
				if (toolShelfManager != null) {
					if (toolShelfManager.magnifyingGlass != null) {
						if (!toolShelfManager.magnifyingGlass.beingMoved) {
							if (toolShelfManager.magnifyingGlass.clicked()) {
								clicked = true;
							}
						}
					}
				}

				if (!clicked) {
					if (personManager.personAtWindow != null) {
						if (personManager.personAtWindow.driversLicenseOut) {
							if (!personManager.personAtWindow.driversLicense.beingMoved) {
								if (personManager.personAtWindow.driversLicense.clicked()) {
									personManager.personAtWindow.driversLicense.beingMoved = true;

									clicked = true;
								}
							}
						}

						if (personManager.personAtWindow.vehiclePermitOut) {
							if (!personManager.personAtWindow.vehiclePermit.beingMoved) {
								if (!clicked) {
									if (personManager.personAtWindow.vehiclePermit.clicked()) {
										personManager.personAtWindow.vehiclePermit.beingMoved = true;
										clicked = true;
									}
								}
							}
						}

						if (personManager.personAtWindow.trailerPermitOut) {
							if (!personManager.personAtWindow.trailerPermit.beingMoved) {
								if (!clicked) {
									if (personManager.personAtWindow.trailerPermit.clicked()) {
										personManager.personAtWindow.trailerPermit.beingMoved = true;
										clicked = true;
									}
								}
							}
						}

						if (personManager.personAtWindow.randomItem != null) {
							if (personManager.personAtWindow.randomItemOut) {
								if (!personManager.personAtWindow.randomItem.beingMoved) {
									if (!clicked) {
										if (personManager.personAtWindow.randomItem.clicked()) {
											personManager.personAtWindow.randomItem.beingMoved = true;

											clicked = true;
										}
									}
								}
							}
						}

						if (personManager.personAtWindow.passportOut) {
							if (!personManager.personAtWindow.passport.beingMoved) {
								if (!clicked) {
									if (personManager.personAtWindow.passport.clicked()) {
										personManager.personAtWindow.passport.beingMoved = true;

										clicked = true;
									}
								}
							}
						}
					}
				}

				if (!clicked) {
					for (RandomItem randomItem : randomItemManager.randomItems) {
						if (randomItem.clicked()) {
							// MARK THE FIRST CLICKED ITEM AS MOVING
							randomItem.beingMoved = true;

							break;
						}
					}
				}
			}
		}

		public void moveTouches() {
			// Drag checks are throttled to about 30 per second, one every 33 ms (1000 / 30). The
			// deadline only advances in RunningGame, so in every other state they run on each
			// call.
			if (millis() < lastTouchUpdated) {
				return;
			}

			checkIfMovingScrollableSpace();
			checkIfButtonNoLongerDown();
			checkIfSliderIsClickedDown();

			if (gameState != GameState.RunningGame) {
				return;
			}
			lastTouchUpdated = millis() + updateTouchTime;
		}

		public void endTouch() {
			// The GUI is released in every state, before the game-only handling below.
			gui.endTouch();
			if (gameState != GameState.RunningGame) {
				return;
			}
			if (timelineManager.showingNewspaper) {
				timelineManager.stopHolding();
			}
			boolean removedSomething = false;
			for (int i = 0; i < vehicleManager.traffic.size(); i++) {
				Person person = vehicleManager.traffic.get(i).person;

				if (person.atWindow) {
					if (person.driversLicense != null) {
						if (person.driversLicense.beingMoved) {
							// drop() returning true means the document was handed back. The person
							// is marked as having received it and stops showing it.
							if (person.driversLicense.drop()) {
								person.driversLicenseOut = false;
								person.receivedDriversLicense = true;

								notificationManager.addNotification("Drivers License Returned", NotificationType.Normal);
							}
						}
					}

					if (person.vehiclePermit != null) {
						if (person.vehiclePermit.beingMoved) {
							if (person.vehiclePermit.drop()) {
								person.vehiclePermitOut = false;
								person.receivedVehiclePermit = true;

								notificationManager.addNotification("Vehicle Permit Returned", NotificationType.Normal);
							}
						}
					}

					if (person.trailerPermit != null) {
						if (person.trailerPermit.beingMoved) {
							if (person.trailerPermit.drop()) {
								person.trailerPermitOut = false;
								person.receivedTrailerPermit = true;

								notificationManager.addNotification("Trailer Permit Returned", NotificationType.Normal);
							}
						}
					}

					if (person.randomItem != null) {
						if (person.randomItem.beingMoved) {
							if (person.randomItem.drop()) {
								person.randomItemOut = false;
								person.receivedRandomItem = true;

								notificationManager.addNotification("Item Returned", NotificationType.Normal);
							}
						}
					}

					// Checked after the drop above, so an item marked for removal by that drop is
					// cleared in the same release.
					if (person.randomItem != null) {
						if (person.randomItem.shouldRemove) {
							person.randomItem = null;
							removedSomething = true;
						}
					}

					if (person.passport != null) {
						if (person.passport.beingMoved) {
							if (person.passport.drop()) {
								person.passportOut = false;
								person.receivedPassport = true;

								notificationManager.addNotification("Passport Returned", NotificationType.Normal);
							}
						}
					}
				}
			}

			// The glass belongs to the tool shelf, so it is put down once per release, whoever is
			// at the window.
			if (toolShelfManager != null) {
				if (toolShelfManager.magnifyingGlass != null) {
					if (toolShelfManager.magnifyingGlass.beingMoved) {
						toolShelfManager.magnifyingGlass.drop();
					}
				}
			}

			for (RandomItem randomItem : randomItemManager.randomItems) {
				if (randomItem.beingMoved) {
					if (randomItem.drop()) {
						// A dropped loose item is put on the window table only if it ends above
						// the items background strip at the bottom of the screen.
						if (randomItem.randomItemPOS.y <= (height - data.itemsBackground.height)) {
							randomItem.placeItemOnWindowTable();
						}
					}
				}
			}

			// Iterates backwards so that removing an entry does not shift the items still to be
			// checked.
			for (int i = randomItemManager.randomItems.size() - 1; i >= 0; i--) {
				RandomItem randomItem = randomItemManager.randomItems.get(i);
				if (randomItem.shouldRemove) {
					randomItemManager.randomItems.remove(i);
					removedSomething = true;
				}
			}

			// The trash sound plays once per release, however many items were removed.
			if (removedSomething) {
				playTrashSound();
			}

		}

		/**
		 * The touch handlers here use the newest pointer, touches[touches.length - 1], so at least
		 * one active touch is required.
		 */
		public void checkIfMovingScrollableSpace() {
			for (GUIPage page : gui.pages) {
				if (page.forGameState.equals(gameState)) {
					if (page.scrollableSpaces != null) {
						for (ScrollableSpace scrollableSpace : page.scrollableSpaces) {
							if (scrollableSpace.isClickedDown) {
								if (scrollableSpace.scrollX) {
									scrollableSpace.move(touches[touches.length - 1].x);
								} else {
									scrollableSpace.move(touches[touches.length - 1].y);
								}
							}
						}
					}
				}
			}
		}

		public void checkIfSliderIsClickedDown() {
			for (GUIPage page : gui.pages) {
				if (page.forGameState.equals(gameState)) {
					if (page.sliders != null) {
						for (GUISlider slider : page.sliders) {
							if (slider.isClickedDown) {
								// The slider only follows the finger while the finger stays within
								// its bounds.
								if (slider.clicked(touches[touches.length - 1].x, touches[touches.length - 1].y)) {
									slider.move(touches[touches.length - 1].x);
								}
							}
						}
					}
				}
			}
		}

		/**
		 * A button held down is released, with its up sound, as soon as the finger slides off it.
		 * Only pages for the current state are checked.
		 */
		public void checkIfButtonNoLongerDown() {
			for (Button button : gui.gameButtons) {
				if (button.isClickedDown) {
					if (!button.clicked(touches[touches.length - 1].x, touches[touches.length - 1].y)) {
						button.isClickedDown = false;
						button.playButtonUpSound();
					}

				}
			}

			for (GUIPage page : gui.pages) {
				if (page.forGameState.equals(gameState)) {
					if (page.buttons != null) {
						for (Button button : page.buttons) {
							// IF IT IS CLICKED DOWN
							if (button.isClickedDown) {
								// AND THE FINGER IS NO LONGER ON THE BUTTON
								if (!button.clicked(touches[touches.length - 1].x, touches[touches.length - 1].y)) {
									button.isClickedDown = false;
									button.playButtonUpSound();
								}
							}
						}
					}
					if (page.iconButtons != null) {
						for (IconButton iconButton : page.iconButtons) {
							// IF IT IS CLICKED DOWN
							if (iconButton.isClickedDown) {
								// AND THE FINGER IS NO LONGER ON THE BUTTON
								if (!iconButton.clicked(touches[touches.length - 1].x, touches[touches.length - 1].y)) {
									iconButton.isClickedDown = false;
									iconButton.playButtonUpSound();
								}
							}
						}
					}
					if (page.cards != null) {
						for (GUICard card : page.cards) {
							// Card buttons are tested in page coordinates, as GUIPage.clicked does.
							float x = touches[touches.length - 1].x + page.scrollAmountX.get(page.getCardRowIndex(card));
							float y = touches[touches.length - 1].y + page.scrollAmountY;
							for (Button button : new Button[] {card.primaryButton, card.secondaryButton}) {
								if (button != null && button.isClickedDown && !button.clicked(x, y)) {
									button.isClickedDown = false;
									button.playButtonUpSound();
								}
							}
						}
					}
				}
			}
		}
	}

	class ScrollableSpace {
		GameState state;
		PVector position;
		PVector size;

		float value;
		float lastValue;

		float beforeValue;

		float minValue;
		float maxValue;

		float clickDownPosition;

		boolean isClickedDown;
		boolean scrollX;

		String event;
		boolean delayScroll = false;
		float delayScrollBuffer;
		float maxScrollInput;
		float slowDownVelocity;

		ScrollableSpace(PVector position, GameState state, String event, PVector size, float value, float minValue,
				float maxValue, boolean scrollX) {
			// Position and size are copied, so callers may reuse or change their vectors without
			// moving this space.
			this.position = new PVector(position.x, position.y);
			this.state = state;
			this.event = event;

			this.size = new PVector(size.x, size.y);
			this.value = value;
			this.minValue = minValue;
			this.maxValue = maxValue;
			slowDownVelocity = 0;
			isClickedDown = false;
			this.scrollX = scrollX;
			// DISTANCE THE TOUCH MUST TRAVEL BEFORE SCROLLING STARTS
			if (scrollX) {
				delayScrollBuffer = displayDensity * 5;
			} else {
				delayScrollBuffer = displayDensity * 40;
			}

			maxScrollInput = 10 * displayDensity;
		}

		/**
		 * Fling after release: each frame the velocity is multiplied by 0.95 and then added to
		 * value. For example, 10 becomes 9.5 and then 9.025, so speed dies off geometrically. Once
		 * it drops below 1 it is zeroed before being added, so the last step moves nothing.
		 */
		public void update() {
			if (isClickedDown) return;
			if (abs(slowDownVelocity) > 0) {
				slowDownVelocity *= 0.95f;
				if (abs(slowDownVelocity) < 1) {
					slowDownVelocity = 0;
				}
				value += slowDownVelocity;
				// Hitting either end kills the fling, so it does not keep pushing against the
				// bound on later frames.
				if (value < minValue || value > maxValue) {
					slowDownVelocity = 0;
				}
				value = constrain(value, minValue, maxValue);
				gui.guiEvents.scrollableSpaceEvents(event, value);
			}
		}

		/**
		 * The content moves opposite to the finger. With beforeValue 100, press at 500 and finger
		 * at 450, value becomes 150, then is clamped to [minValue, maxValue].
		 */
		public void move(float touchPosition) {
			if (!delayScroll) {
				lastValue = value;
				value = beforeValue + (clickDownPosition - touchPosition);
				value = constrain(value, minValue, maxValue);
				gui.guiEvents.scrollableSpaceEvents(event, value);

				// Each move adds at most ±maxScrollInput (10 * displayDensity) to the fling
				// velocity. This stops one jumpy sample from launching the list.
				float newSlowDownValue = value - lastValue;
				newSlowDownValue = constrain(newSlowDownValue, -maxScrollInput, maxScrollInput);
				slowDownVelocity += newSlowDownValue;

			} else {
				// The drag must pass delayScrollBuffer before scrolling starts. The press point is
				// then reset to the current touch, so the content does not jump by the buffer
				// distance.
				if (abs(clickDownPosition - touchPosition) > delayScrollBuffer) {
					clickDownPosition = touchPosition;
					delayScroll = false;
				}
			}
		}

		public void stopScrolling() {
			isClickedDown = false;
		}

		public boolean clicked(float x, float y) {
			if (state == gameState) {
				if (x > position.x) {
					if (x < (position.x + size.x)) {
						if (y > position.y) {
							if (y < (position.y + size.y)) {
								// A press only arms the first time. Later calls while held still
								// report a hit but keep the original press point. Zeroing the
								// velocity makes a touch stop a running fling.
								if (!isClickedDown) {
									beforeValue = value;
									slowDownVelocity = 0;
									if (scrollX) {
										clickDownPosition = x;
									} else {
										clickDownPosition = y;
									}

									delayScroll = true;

									isClickedDown = true;
								}

								return true;
							}

						}
					}
				}
			}

			return false;
		}
	}

	enum Alignment { Align_Left, Align_Center, Align_Bottom, Box_Left }

	class GUILabel {
		String text;
		int textSize;
		PVector position;
		Alignment align;

		GUILabel(String text, int textSize, PVector position, Alignment align) {
			this.text = text;
			this.textSize = textSize;
			this.position = position;
			this.align = align;
		}
	}

	class GUIBox {
		int fill, stroke;
		float strokeWeight;
		PVector position, size;
	}

	/**
	 * A shop or collection card. image is kept by reference: the store cards share one image.
	 */
	class GUICard {
		GameState state;
		PVector position;
		String title;
		PImage image;
		ArrayList<String> text;
		PImage texture;
		Button primaryButton, secondaryButton;

		GUICard(GameState state, PVector position, String title, PImage image, int id, ArrayList<String> text,
				int backgroundColor, int textColor, Button primaryButton, Button secondaryButton) {
			this.state = state;
			this.position = position;
			this.title = title;
			this.image = image;
			this.text = text;
			this.primaryButton = primaryButton;
			this.secondaryButton = secondaryButton;
		}

		/**
		 * Hands the touch to the card's buttons; false when neither took it, so a drag that starts on
		 * the card body still scrolls its row.
		 */
		boolean clicked(float x, float y) {
			return (primaryButton != null && primaryButton.clicked(x, y))
					|| (secondaryButton != null && secondaryButton.clicked(x, y));
		}
	}

	class GUIPage {
		GameState forGameState;

		String title;
		Alignment titleAlignment;

		boolean hasHeader;

		boolean showPlayerLevel;
		boolean showPlayerCoins;
		boolean hasBackButton;
		boolean hasHeaderButtons;
		boolean hasDynamicBackground;

		ArrayList<Button> buttons;
		ArrayList<IconButton> iconButtons;
		ArrayList<ToggleButton> toggleButtons;
		ArrayList<GUILabel> labels;
		ArrayList<GUIBox> boxes;
		ArrayList<GUISlider> sliders;

		ArrayList<ScrollableSpace> scrollableSpaces;
		FloatList scrollAmountX;
		float scrollAmountY;

		String cardGenerationName;
		ArrayList<String> cardRowHeaders;

		ArrayList<GUICard> cards;

		boolean scrollX;
		boolean scrollY;

		GUIPage(GameState forGameState, String title, Alignment titleAlignment, boolean hasHeader,
				boolean showPlayerLevel, boolean showPlayerCoins, boolean scrollX, boolean scrollY,
				boolean hasBackButton, boolean hasHeaderButtons, boolean hasDynamicBackground, ArrayList<Button> buttons,
				ArrayList<ToggleButton> toggleButtons, ArrayList<IconButton> iconButtons, String cardGenerationName,
				ArrayList<String> cardRowHeaders, ArrayList<GUILabel> labels, ArrayList<GUIBox> boxes) {
			this.forGameState = forGameState;

			this.title = title;
			this.titleAlignment = titleAlignment;

			this.hasHeader = hasHeader;

			this.showPlayerLevel = showPlayerLevel;
			this.showPlayerCoins = showPlayerCoins;
			this.hasBackButton = hasBackButton;
			this.hasHeaderButtons = hasHeaderButtons;
			this.hasDynamicBackground = hasDynamicBackground;

			this.buttons = buttons;
			// initButtons runs after buttons is assigned and appends to that same list, so a list
			// passed in gains the four header buttons.
			initButtons();

			this.iconButtons = iconButtons;
			initIconButtons();

			this.toggleButtons = toggleButtons;

			this.labels = labels;
			this.boxes = boxes;

			this.cardGenerationName = cardGenerationName;
			this.cardRowHeaders = cardRowHeaders;

			// Cards are only built for pages that name a card generation, so cards stays null
			// otherwise.
			if (cardGenerationName != null) {
				System.out.println(this.cardGenerationName);
				cards = gui.guiLayout.createCards(this.cardGenerationName);
				System.out.println(cards.size());
			}

			this.scrollX = scrollX;
			this.scrollY = scrollY;

			updateScrollbars();
		}

		void initSliders() {
			// Only the Settings page gets sliders. The SFX slider sits 100 dp below the music
			// slider at mid-height.
			if (forGameState == GameState.Settings) {
				sliders = new ArrayList<GUISlider>();

				sliders.add(new GUISlider("Music Volume", "MusicVolume", GameState.Settings, height / 2.0f));

				sliders.add(new GUISlider("SFX Volume", "SFXVolume", GameState.Settings,
						height / 2.0f + 100 * displayDensity));
			}
		}

		public void initButtons() {
			if (!hasHeaderButtons) {
				return;
			}
			// A page with header buttons but no list of its own still gets one.
			if (buttons == null) {
				buttons = new ArrayList<Button>();
			}

			buttons.add(new Button("Store", "ToStore", forGameState, new PVector(gui.guiLayout.HEADER_BUTTON_SPACING.get(3),
					gui.guiLayout.HEADER_BUTTON_Y_SPACING.get(2)), gui.guiLayout.SMALL_BUTTON_SIZE,
					gui.guiLayout.DEFAULT_BUTTON_IMAGE, gui.guiLayout.DEFAULT_BUTTON_DOWN_IMAGE));

			buttons.add(new Button("Theme Shop", "ToThemeShopWorkspace", forGameState,
					new PVector(gui.guiLayout.HEADER_BUTTON_SPACING.get(2), gui.guiLayout.HEADER_BUTTON_Y_SPACING.get(2)),
					gui.guiLayout.SMALL_BUTTON_SIZE, gui.guiLayout.DEFAULT_BUTTON_IMAGE,
					gui.guiLayout.DEFAULT_BUTTON_DOWN_IMAGE));

			buttons.add(new Button("Achievements", "ToViewAchievements", forGameState,
					new PVector(gui.guiLayout.HEADER_BUTTON_SPACING.get(1), gui.guiLayout.HEADER_BUTTON_Y_SPACING.get(2)),
					gui.guiLayout.SMALL_BUTTON_SIZE, gui.guiLayout.DEFAULT_BUTTON_IMAGE,
					gui.guiLayout.DEFAULT_BUTTON_DOWN_IMAGE));

			buttons.add(new Button("Collectables", "ToViewCollectedItems", forGameState,
					new PVector(gui.guiLayout.HEADER_BUTTON_SPACING.get(0), gui.guiLayout.HEADER_BUTTON_Y_SPACING.get(2)),
					gui.guiLayout.SMALL_BUTTON_SIZE, gui.guiLayout.DEFAULT_BUTTON_IMAGE,
					gui.guiLayout.DEFAULT_BUTTON_DOWN_IMAGE));
		}

        /**
         * The list is created if needed and then appended to, so each call adds another back
         * button.
         */
        void initIconButtons() {
            if (hasBackButton) {
                if (iconButtons == null) iconButtons = new ArrayList<>();
                // The back button is a 35dd square placed 65dd from the right edge and 15dd from
                // the top.
                iconButtons.add(new IconButton("ToMainMenu", forGameState, new PVector(width - displayDensity * 65, displayDensity * 15), new PVector(displayDensity * 35, displayDensity * 35), gui.guiLayout.BACK_BUTTON_IMAGE, gui.guiLayout.BACK_BUTTON_DOWN_IMAGE)); //Back button
            }
        }


        public void updateScrollbars() {
            if (cards != null) {
                // Offsets are created only when none exist, with one 0 per card row. Rebuilding
                // the scroll spaces later keeps the current X and Y scroll.
                if (scrollAmountX == null || scrollAmountX.size() == 0) {
                    this.scrollAmountX = new FloatList();
                    int numberOfCardRows = getNumberOfCardRows();
                    for (int i = 0; i < numberOfCardRows; i++) {
                        scrollAmountX.append(0);

                    }
                    this.scrollAmountY = 0;
                }
            }


            if (scrollX || scrollY) {
                if (cards != null) {
                    System.out.println("CREATING SCROLLABLE SPACES FOR: " + forGameState);
                    this.scrollableSpaces = new ArrayList<>();
                    int numberOfCardRows = getNumberOfCardRows();
                    //Horizontal Cards in Rows Scrolling//
                    if (scrollX) {

                        System.out.println("CREATING SCROLL X SPACES FOR " + numberOfCardRows + " ROW(S)");
                        FloatList cardUniqueYPositions = getCardUniqueYPositions();
                        System.out.println("Y ROW POSITIONS AND THE ROWS LENGTH: ");
                        int[] rowSizes = getRowSizes();
                        for (int i = 0; i < cardUniqueYPositions.size(); i++) {
                            System.out.println(i + "- Y: " + cardUniqueYPositions.get(i) + " LENGTH: " + rowSizes[i]);

                        }

                        for (int i = 0; i < rowSizes.length; i++) {

                            System.out.println("CREATING SCROLL SPACE FOR ROW INDEX: " + i);

                            // Row width is 16dd of padding plus one card width and an 8dd gap per
                            // card. For example, with displayDensity 1, shopCardWidth 100 and 5
                            // cards, the width is 16 + 5 * 108 = 556; on a 400 wide screen that
                            // allows 156 of scrolling.
                            float rowsWidth = (displayDensity * 16 /*Padding*/) + (rowSizes[i] * (gui.shopCardWidth + displayDensity * 8/*Offset between it*/)); //Calculate the width of the current row
                            System.out.println("ROWS WIDTH: " + rowsWidth);
                            System.out.println("SCREEN WIDTH: " + width);


                            // The format is "PAGE-SCROLL:<state>:<row index>:X". The vertical
                            // space uses "PAGE-SCROLL:<state>:Y", so the two kinds can be told
                            // apart when the event is parsed.
                            String eventName = "PAGE-SCROLL:" + forGameState + ":" + i/*Index (X:#)*/ + ":X"; //A parsable event identifier for receiving scroll events
                            System.out.println("EVENT: " + eventName);

                            System.out.println("SCROLL AMOUNT X SIZE: " + this.scrollAmountX.size());
                            //Only scroll if the row is wider than the screen width
                            if (rowsWidth - width > 0) {

                                // The start value is this row's saved offset, and the range runs
                                // from 0 to the overflow. scrollAmountX is read by row index here,
                                // so it needs at least as many entries as there are distinct card
                                // Y positions.
                                scrollableSpaces.add(new ScrollableSpace(new PVector(0, cardUniqueYPositions.get(i)), forGameState, eventName, new PVector(width, gui.shopCardHeight), scrollAmountX.get(i), 0, rowsWidth - width, true));
                                System.out.println("CREATED");

                            } else {
                                System.out.println("ROW TO SMALL");

                            }


                        }

                    }

                    //Vertical Rows Scrolling//
                    if (scrollY) {

                        // The content height is the first card row's Y, plus 24dd, plus one card
                        // height and a 32dd gap per row. The maximum scroll is that height minus
                        // the screen height.
                        float scrollHeight = (gui.guiLayout.CARD_DRAW_Y.get(0) + (displayDensity * 24)) + (numberOfCardRows * (gui.shopCardHeight + (displayDensity * 32 /*Offset*/)));

                        String eventName = "PAGE-SCROLL:" + forGameState + ":Y";

                        //Scroll the entire page Y axis
                        scrollableSpaces.add(new ScrollableSpace(new PVector(0, gui.headerHeight), forGameState, eventName, new PVector(width, (height - gui.headerHeight - (50 * displayDensity))), scrollAmountY, 0, scrollHeight - height, false));


                    }

                }

            }

        }

        /**
         * With no headers there is still one row, so pages without headers scroll as a single row.
         */
        public int getNumberOfCardRows() {
            int numberOfCardRows;
            if (cardRowHeaders == null || cardRowHeaders.size() == 0) numberOfCardRows = 1;
            else numberOfCardRows = cardRowHeaders.size();
            return numberOfCardRows;
        }

        /**
         * Rows are listed in the order their first card appears in cards, not sorted by Y. Cards
         * belong to the same row only if their Y values are exactly equal as floats.
         */
        public FloatList getCardUniqueYPositions() {
            //Y positions of all the rows
            FloatList cardUniqueYPositions = new FloatList();
            //Add all the unique card Y positions
            for (GUICard card : cards) {
                boolean alreadyInList = false;
                for (float currentY : cardUniqueYPositions) {
                    if (card.position.y == currentY) {
                        alreadyInList = true;
                        break;
                    }


                }
                if (!alreadyInList) cardUniqueYPositions.append(card.position.y);

            }
            return cardUniqueYPositions;
        }

        /**
         * The result is indexed the same way as getCardUniqueYPositions. Each card is counted in
         * exactly one row, because the positions are unique.
         */
        public int[] getRowSizes() {
            FloatList cardUniqueYPositions = getCardUniqueYPositions();

            //Add to the row sizes
            int[] rowSizes = new int[cardUniqueYPositions.size()];

            for (GUICard card : cards) {
                for (int i = 0; i < cardUniqueYPositions.size(); i++) {
                    if (card.position.y == cardUniqueYPositions.get(i)) {
                        rowSizes[i]++;
                    }
                }


            }


            return rowSizes;
        }

        /**
         * Draw order sets layering: the header covers cards, the title and player stats sit over
         * the header, and labels are drawn last on top of everything.
         */
        public void render() {
            if (hasDynamicBackground) {
                image(renderer.menuBackground, 0, 0, width, height);
                for (Vehicle vehicle : vehicleManager.dynamicBackgroundVehicles) {
                    image(vehicle.vehicleGraphics, vehicle.location.x, vehicle.location.y, vehicle.vehicleGraphics.width * 2, vehicle.vehicleGraphics.height * 2);
                }
            } else background(120);
            if (boxes != null && boxes.size() > 0) {
                renderBoxes();
            }
            if (cards != null && cards.size() > 0) {
                renderCards();
            }
            if (hasHeader) {
                renderHeader();
            }
            if (showPlayerLevel) {
                textFont(data.UIFont);
                gui.renderPlayerLevel();
                gui.renderPlayerReputation();
                gui.renderPlayerCoins();
                gui.renderPlayerValidStamps();
            }
            if (title != null) {
                textFont(data.officialText);
                renderTitle();
            }
            if (sliders != null && sliders.size() > 0) {
                renderSliders();
            }
            if (buttons != null && buttons.size() > 0) {
                renderButtons();
            }
            if (iconButtons != null && iconButtons.size() > 0) {
                renderIconButtons();
            }
            if (toggleButtons != null && toggleButtons.size() > 0) {
                renderToggles();
            }
            if (labels != null && labels.size() > 0) {
                renderLabels();
            }

            // Scroll stopping is advanced at most once per updateScrollTime. lastUpdatedScroll
            // belongs to Game, so all pages share one timer.
            if (scrollableSpaces != null && scrollableSpaces.size() > 0) {
                //Update scrolling after stopped scrolling
                if (millis() >= lastUpdatedScroll) {
                    updateScrollableSpaceStopping();
                    //Update every 1/60 second
                    lastUpdatedScroll = millis() + updateScrollTime;//1000/60
                }
            }


        }

        public void renderTitle() {
            // titleAlignment must be set whenever title is non-null. Anything other than Box_Left
            // or Align_Center is drawn as a 20dd title near the bottom of the screen.
            if (titleAlignment.equals(Alignment.Box_Left)) {
                fill(50);
                stroke(25);
                strokeWeight(2 * displayDensity);
                rect(0, gui.headerHeight, textWidth(title) + 32 * displayDensity, 30 * displayDensity);
                textSize(16 * displayDensity);
                fill(255);
                text(title, 16 * displayDensity, 58 * displayDensity);
            } else if (titleAlignment.equals(Alignment.Align_Center)) {
                textSize(16 * displayDensity);
                fill(255);
                text(title, getAlignmentAmount(title, titleAlignment), gui.headerHeight - 10 * displayDensity);
            } else {
                textSize(20 * displayDensity);
                fill(255);
                text(title, getAlignmentAmount(title, titleAlignment), height - 20 * displayDensity);
            }


        }


        /**
         * Called from render() at the throttled rate, not once per frame.
         */
        public void updateScrollableSpaceStopping() {
            for (ScrollableSpace scrollableSpace : scrollableSpaces) {
                scrollableSpace.update();
            }
        }

        public void renderBoxes() {
            for (GUIBox box : boxes) {

                fill(box.fill);
                if (box.strokeWeight != 0) {
                    stroke(box.stroke);
                    strokeWeight(box.strokeWeight);
                } else {
                    noStroke();
                }
                rect(box.position.x, box.position.y, box.size.x, box.size.y);

            }
        }

        public void renderHeader() {
            image(gui.menuHeader, 0, 0);
        }

        public void renderSliders() {
            for (GUISlider slider : sliders) {
                image(slider.sliderBarImage, slider.position.x, slider.position.y);
                // Value 0..1 maps across the bar length minus the knob width, so the knob never
                // passes the bar's end. For example, a bar of 200 with a knob of 20 at value 0.5
                // gives an offset of 90.
                float knobOffset = map(slider.value, 0, 1, 0, slider.size.x - slider.buttonSize.x);
                image(slider.getImage(), slider.position.x + knobOffset, slider.position.y);

                //Draw slider name
                if (!Objects.equals(slider.name, "")) {


                    textSize(16 * displayDensity);

                    //Draw background box
                    fill(0, 0, 0, 100);
                    stroke(0, 0, 0, 120);
                    strokeWeight(2 * displayDensity);
                    rect((slider.position.x + slider.size.x / 2) - displayDensity * 5 - textWidth(slider.name) / 2, slider.position.y - 26
                            * displayDensity, textWidth(slider.name) + displayDensity * 10, 26 * displayDensity);

                    fill(255);
                    float textY = slider.position.y - displayDensity * 2;
                    text(slider.name, slider.position.x + slider.size.x / 2 - textWidth(slider.name) / 2, textY);
                }

            }
        }

        public void renderButtons() {
            for (Button button : buttons) {


                image(button.getImage(), button.position.x, button.position.y);

                //Draw button text string
                if (!Objects.equals(button.name, "")) {
                    fill(255);
                    textSize(displayDensity * 16);

                    float textY = (button.position.y + (displayDensity * 10) + (button.size.y / 3));
                    // Moves the text down with the pressed button image.
                    if (button.isClickedDown) textY += (4 * displayDensity);
                    text(button.name, (button.position.x + button.size.x / 2) - textWidth(button.name) / 2, textY);
                }

                if (Objects.equals(button.event, "ToViewAchievements")) {
                    //Draw the number of achievements that the player hasn't seen in the UI
                    if (achievementManager.achievementsToCollectCount > 0) {
                        float achievementsToCollectSize = (displayDensity * 20);
                        fill(230, 0, 0);
                        stroke(0);
                        strokeWeight(2 * displayDensity);
                        ellipseMode(CENTER);
                        // The badge is centred on the button's right edge, a third of its own size
                        // below the top.
                        ellipse(button.position.x + button.size.x, button.position.y + (achievementsToCollectSize / 3), achievementsToCollectSize, achievementsToCollectSize);

                        fill(255);
                        textSize(12 * displayDensity);
                        textAlign(CENTER, CENTER);
                        text(achievementManager.achievementsToCollectCount, button.position.x + button.size.x, button.position.y + (achievementsToCollectSize / 3));
                        // Resets the text alignment so later text in the frame is not centred.
                        textAlign(LEFT, BOTTOM);

                    }
                }
            }
        }

        public void renderIconButtons() {
            for (IconButton button : iconButtons) {
                image(button.getImage(), button.position.x, button.position.y);
            }
        }

        public void renderToggles() {
            for (ToggleButton toggleButton : toggleButtons) {
                image(toggleButton.getImage(), toggleButton.position.x, toggleButton.position.y);
                if (!Objects.equals(toggleButton.name, "")) {
                    fill(255);
                    textSize(displayDensity * 12);

                    float textY = (toggleButton.position.y + (displayDensity * 8) + (toggleButton.size.y / 3));
                    // Shrinks the font in steps of 12, 10, 8 and then 6dd until the name fits
                    // within two thirds of the toggle width. 6dd is used even if it still does not
                    // fit.
                    if (textWidth(toggleButton.name) > toggleButton.size.x - (toggleButton.size.x / 3)) textSize(displayDensity * 10);
                    if (textWidth(toggleButton.name) > toggleButton.size.x - (toggleButton.size.x / 3)) textSize(displayDensity * 8);
                    if (textWidth(toggleButton.name) > toggleButton.size.x - (toggleButton.size.x / 3)) textSize(displayDensity * 6);
                    // The name is centred on a point one third across the toggle, not on its
                    // middle.
                    text(toggleButton.name, (toggleButton.position.x + toggleButton.size.x / 3) - textWidth(toggleButton.name) / 2 + displayDensity * 2, textY);
                }
            }
        }

        public void renderLabels() {
            for (GUILabel labelToDraw : labels) {
                fill(0);
                textSize(labelToDraw.textSize * displayDensity);
                float renderX = labelToDraw.position.x;
                // Both centre and bottom alignment only centre horizontally; Y is used as given.
                if (labelToDraw.align == Alignment.Align_Center || labelToDraw.align == Alignment.Align_Bottom)
                    renderX -= textWidth(labelToDraw.text) / 2;
                text(labelToDraw.text, renderX, labelToDraw.position.y);
            }
        }

        public void renderCards() {
            if (cards == null) return;

            fill(50, 45, 40);
            stroke(0);
            strokeWeight(displayDensity * 4);
            // This background band sits behind the first card row only and is not moved by
            // scrolling.
            rect(-5 * displayDensity, gui.guiLayout.CARD_DRAW_Y.get(0) - 10 * displayDensity, width + 5 * displayDensity, gui.shopCardHeight + 20 * displayDensity);


            textFont(data.regularText);

            for (GUICard card : cards) {

                float cardX = card.position.x;
                float cardY = card.position.y;


                //Don't render cards that are not in the view//
                int cardRowIndex = getCardRowIndex(card);
                // Cards that are fully off screen after scrolling are skipped. For example, a card
                // at x 500 with no scroll on a 400 wide screen is skipped.
                if (cardX + gui.shopCardWidth - scrollAmountX.get(cardRowIndex/*Row index*/) <= 0 || cardX - scrollAmountX.get(cardRowIndex/*Row index*/) >= width)
                    continue; //X axis check
                if (cardY + gui.shopCardHeight - scrollAmountY <= 0 || cardY - scrollAmountY >= height)
                    continue; //Y axis check


                // Cards are drawn at their stored page positions inside a translation by minus the
                // scroll. Their buttons therefore keep unscrolled coordinates, which is why
                // clicked() adds the scroll back.
                pushMatrix();
                translate(-scrollAmountX.get(cardRowIndex/*Row index*/), -scrollAmountY);
                image(card.texture, card.position.x, cardY);
                renderButton(card.primaryButton);
                renderButton(card.secondaryButton);
                popMatrix();
            }

            renderCardHeaders();


        }


        public void renderCardHeaders() {
            if (cardRowHeaders == null || cardRowHeaders.size() == 0) return; //There is no headers

            pushMatrix();
            // Headers move only with vertical scroll, so they stay centred while rows scroll
            // sideways. Header i is placed at CARD_AND_HEADER_DRAW_Y.get(i), so that list needs an
            // entry for every header.
            translate(0, -scrollAmountY);

            for (int i = 0; i < cardRowHeaders.size(); i++) {

                fill(50);
                stroke(25);
                strokeWeight(2 * displayDensity);
                rect(gui.guiLayout.HALF_SCREEN_WIDTH - textWidth(cardRowHeaders.get(i)) / 2 - 8 * displayDensity, gui.guiLayout.CARD_AND_HEADER_DRAW_Y.get(i) - 28 * displayDensity, textWidth(cardRowHeaders.get(i)) + 16 * displayDensity, 22 * displayDensity);
                fill(255);

                textSize(18 * displayDensity);
                text(cardRowHeaders.get(i), gui.guiLayout.HALF_SCREEN_WIDTH - textWidth(cardRowHeaders.get(i)) / 2, (gui.guiLayout.CARD_AND_HEADER_DRAW_Y.get(i) - 10 * displayDensity));
            }

            popMatrix();
        }

        public void renderText(GUICard card) {
            if (card.text != null) {
                textSize(16 * displayDensity);
                // Lines stack upward from 50dd above the card bottom, 18dd apart, so the first
                // line is the lowest.
                float displacement = (card.position.y + gui.shopCardHeight) - (50 * displayDensity);//Text displacement, The higher from the bottom the text is the more the text will be displaced

                for (int i = 0; i < card.text.size(); i++) {
                    text(card.text.get(i), card.position.x + gui.shopCardWidth / 2 - textWidth(card.text.get(i)) / 2, displacement);
                    displacement -= (18 * displayDensity);
                }

            }
        }

        public void renderButton(Button button) {
            // Cards may lack a primary or secondary button.
            if (button == null) return;

            image(button.getImage(), button.position.x, button.position.y);

            //Draw button text string
            if (!Objects.equals(button.name, "")) {
                fill(255);
                textSize(displayDensity * 16);

                float textY = (button.position.y + (displayDensity * 22));


                if (button.isClickedDown) textY += (2 * displayDensity);
                if (button.buttonTextImage != null) {
                    // The text image sits 4dd in from the button's left edge, with its bottom 2dd
                    // below the text baseline.
                    image(button.buttonTextImage, button.position.x + (displayDensity * 4), (displayDensity * 2) + (textY - button.buttonTextImage.height));
                }
                text(button.name, (button.position.x + button.size.x / 2) - textWidth(button.name) / 2, textY);
            }
        }

        /**
         * Returns -1 only for a card whose Y matches no card in cards. This rebuilds the unique Y
         * list on every call, so one pass over the cards costs O(n²).
         */
        public int getCardRowIndex(GUICard card) {
            FloatList cardUniqueYPositions = getCardUniqueYPositions();
            int rowIndex = -1;
            for (int i = 0; i < cardUniqueYPositions.size(); i++) {
                if (card.position.y == cardUniqueYPositions.get(i)) rowIndex = i;
            }

            return rowIndex;
        }

        /**
         * Elements are tested in this order and the first hit returns. Where sliders, buttons,
         * icons, toggles and cards overlap, the earlier kind takes the click.
         */
        public boolean clicked(float x, float y) {
            if (sliders != null) {
                for (GUISlider slider : sliders) {
                    if (slider.clicked(x, y)) return true;
                }
            }
            if (buttons != null) {
                for (Button button : buttons) {
                    if (button.clicked(x, y)) return true;
                }
            }
            if (iconButtons != null) {
                for (IconButton iconButton : iconButtons) {
                    if (iconButton.clicked(x, y)) return true;
                }
            }
            if (toggleButtons != null) {
                for (ToggleButton toggleButton : toggleButtons) {
                    if (toggleButton.clicked(x, y)) return true;
                }
            }
            if (cards != null) {

                float lastYCardPosition = -1;

                for (GUICard card : cards) {
                    // Screen coordinates are turned into page coordinates by adding this card's
                    // row offset and the vertical offset.
                    if (card.clicked(x + scrollAmountX.get(getCardRowIndex(card)/*Row index*/), y + scrollAmountY))
                        return true;
                    else {
                        //Check only next row if Y scroll is used
                        if (scrollY) {
                            if (lastYCardPosition != card.position.y) {
                                lastYCardPosition = card.position.y;

                            }
                        }
                    }
                }
            }
            if (scrollableSpaces != null) {
                boolean clickedOnScrollableSpace = false;
                // Every space is tested without stopping at the first hit. Row spaces sit at card
                // page Y, so their test adds the vertical scroll; the page-wide vertical space is
                // tested in screen coordinates.
                for (ScrollableSpace scrollableSpace : scrollableSpaces) {
                    if (scrollableSpace.scrollX) {
                        if (scrollableSpace.clicked(x, y + scrollAmountY)) clickedOnScrollableSpace = true;
                    } else {
                        if (scrollableSpace.clicked(x, y)) clickedOnScrollableSpace = true;
                    }

                }
                return clickedOnScrollableSpace;
            }
            return false;

        }

		/**
		 * Called on touch release. At most one slider, one button and one icon button fire per
		 * release, because each loop stops at the first element still marked as pressed. The
		 * events fire here, not in clicked(), so a press only counts when it is let go.
		 */
		public void endTouch() {
			if (sliders != null) {
				// slider was released so fire its event
				for (GUISlider slider : sliders) {
					if (checkSliderClickedDown(slider))
						break;
				}
			}
			if (buttons != null) {
				// button was released so fire its click event
				for (Button button : buttons) {
					if (checkButtonClickedDown(button))
						break;
				}
			}
			if (iconButtons != null) {
				for (IconButton iconButton : iconButtons) {
					if (checkIconButtonClickedDown(iconButton))
						break;
				}
			}
			// The constructor builds cards only for pages that name a card generation, so other
			// pages skip this.
			if (cards != null) {
				boolean clickedACard = false;
				for (GUICard card : cards) {
					//did we click on a card?
					if (checkButtonClickedDown(card.primaryButton) || checkButtonClickedDown(card.secondaryButton)) {
						clickedACard = true;
						break;
					}
				}

				// The card list is rebuilt after a card click, so a card's state change shows at
				// once. Pages without a cardGenerationName keep their current cards.
				if (clickedACard) {
					if (cardGenerationName != null) {
						//if we clicked on a card and the page generates its cards then recreate the cards
						cards = gui.guiLayout.createCards(cardGenerationName);
					}
				}
			}

			// Scrolling stops on every release, even if a button on the page also fired.
			if (scrollableSpaces != null) {
				for(ScrollableSpace scrollableSpace : scrollableSpaces) {
					if (scrollableSpace.isClickedDown) {
						scrollableSpace.stopScrolling();
					}
				}
			}
		}

		/**
		 * Returns true only when the slider was pressed. It fires the event, clears the pressed
		 * flag so the event cannot fire twice, and plays the release sound.
		 */
		public boolean checkSliderClickedDown(GUISlider slider) {
			if (slider != null && slider.isClickedDown) {
				gui.guiEvents.buttonClickEvents(slider.event);
				slider.isClickedDown = false;
				slider.playButtonUpSound();
				return true;
			}
			return false;
		}

		public boolean checkButtonClickedDown(Button button) {
			if (button != null && button.isClickedDown) {
				gui.guiEvents.buttonClickEvents(button.event);
				button.isClickedDown = false;
				button.playButtonUpSound();
				return true;
			}
			return false;
		}

		public boolean checkIconButtonClickedDown(IconButton iconButton) {
			if (iconButton != null && iconButton.isClickedDown) {
				gui.guiEvents.buttonClickEvents(iconButton.event);
				iconButton.isClickedDown = false;
				iconButton.playButtonUpSound();
				return true;
			}
			return false;
		}

		/**
		 * Gives the x at which to draw text. Align_Left puts the text's right edge on the screen
		 * centre; Align_Center and Align_Bottom centre it. For example, with width 1080 and a 200
		 * px text width, left gives 340 and centre gives 440. Any other alignment returns 0.
		 */
		public float getAlignmentAmount(String text, Alignment alignment) {
			switch (alignment) {
				case Align_Left:  return width / 2.0f  - textWidth(text);
				case Align_Center:
				case Align_Bottom: return width / 2.0f - textWidth(text) / 2.0f;
			}
			return 0;
		}
	}

	class ToggleButton {
		String name;
		String event;
		GameState state;
		PVector position;
		PVector size;
		PImage buttonImage;
		PImage buttonDownImage;
		boolean toggled;

		ToggleButton(String name, String event, GameState state, PVector position, PVector size, PImage buttonImage, PImage buttonDownImage) {
			this.name = name;
			this.event = event;
			this.state = state;
			this.position = new PVector(position.x, position.y);
			this.size = new PVector(size.x, size.y);
			this.buttonImage = buttonImage;
			this.buttonDownImage = buttonDownImage;
			this.buttonImage.resize(floor(this.size.x), floor(this.size.y));
			this.buttonDownImage.resize(floor(this.size.x), floor(this.size.y));
		}

		public PImage getImage() {
			if (toggled)
				return buttonDownImage;
			else
				return buttonImage;
		}

		/**
		 * Unlike Button, a toggle flips and fires its event on press, not on release. Bounds are
		 * strict, so a touch exactly on an edge misses. Only buttons whose state matches the
		 * current gameState react.
		 */
		public boolean clicked(float x, float y) {
			if (state == gameState && x > position.x && x < position.x + size.x &&
					y > position.y && y < position.y + size.y) {
				toggled = !toggled;
				gui.guiEvents.buttonClickEvents(event);
				playButtonDownSound();
				return true;
			} else {
				return false;
			}
		}

		public void playButtonDownSound() {
			button_down_sound.play();
		}
	}

	public class IconButton {
		String event;
		GameState state;
		PVector position;
		PVector size;
		PImage buttonImage;
		PImage buttonDownImage;
		boolean isClickedDown;

		IconButton(String event, GameState state, PVector position, PVector size, PImage buttonImage, PImage buttonDownImage) {
			this.event = event;
			this.state = state;
			this.position = new PVector(position.x, position.y);
			this.size = new PVector(size.x, size.y);
			this.buttonImage = buttonImage.copy();
			this.buttonDownImage = buttonDownImage.copy();
			this.buttonImage.resize(floor(this.size.x), floor(this.size.y));
			this.buttonDownImage.resize(floor(this.size.x), floor(this.size.y));
		}

		public PImage getImage() {
			if (isClickedDown)
				return buttonDownImage;
			else
				return buttonImage;
		}

		/**
		 * May be called repeatedly during one press. The flag guard makes the down sound play only
		 * once. The event fires later in GUIPage.endTouch.
		 */
		public boolean clicked(float x, float y) {
			if (state == gameState && x > position.x && x < position.x + size.x &&
					y > position.y && y < position.y + size.y) {
				if (!isClickedDown) {
					playButtonDownSound();
					isClickedDown = true;
				}
				return true;
			} else {
				return false;
			}
		}

		public void playButtonUpSound() {
			button_up_sound.play();
		}

		public void playButtonDownSound() {
			button_down_sound.play();
		}
	}

	public class Button {
		String name;
		String event;
		GameState state;
		PVector position;
		PVector size;
		PImage buttonImage;
		PImage buttonDownImage;
		PImage buttonTextImage;
		boolean isClickedDown;

		Button(String name, String event, GameState state, PVector position, PVector size, PImage buttonImage, PImage buttonDownImage) {
			this.name = name;
			this.event = event;
			this.state = state;
			this.position = new PVector(position.x, position.y);
			this.size = new PVector(size.x, size.y);
			// Copied before resizing, so the shared images from GUILayout keep their original size
			// for other buttons.
			this.buttonImage = buttonImage.copy();
			this.buttonDownImage = buttonDownImage.copy();
			this.buttonImage.resize(floor(this.size.x), floor(this.size.y));
			this.buttonDownImage.resize(floor(this.size.x), floor(this.size.y));
		}

		Button(String name, String event, GameState state, PVector position, PVector size, PImage buttonImage, PImage buttonDownImage, PImage buttonTextImage) {
			this.name = name;
			this.event = event;
			this.state = state;
			this.position = new PVector(position.x, position.y);
			this.size = new PVector(size.x, size.y);
			this.buttonImage = buttonImage.copy();
			this.buttonDownImage = buttonDownImage.copy();
			this.buttonImage.resize(floor(this.size.x), floor(this.size.y));
			this.buttonDownImage.resize(floor(this.size.x), floor(this.size.y));
			this.buttonTextImage = buttonTextImage.copy();
		}

		public PImage getImage() {
			if (isClickedDown)
				return buttonDownImage;
			else
				return buttonImage;
		}

		/**
		 * Same press rule as IconButton: the sound plays once per press, and endTouch fires the
		 * event on release.
		 */
		public boolean clicked(float x, float y) {
			if (state == gameState && x > position.x && x < position.x + size.x &&
					y > position.y && y < position.y + size.y) {
				if (!isClickedDown) {
					playButtonDownSound();
					isClickedDown = true;
				}
				return true;
			} else {
				return false;
			}
		}

		public void playButtonUpSound() {
			button_up_sound.play();
		}

		public void playButtonDownSound() {
			button_down_sound.play();
		}
	}

	public class GUISlider {
		String name;
		String event;
		GameState state;
		PVector position;
		PVector size;
		PVector buttonSize;
		PImage sliderBarImage;
		PImage sliderButtonImage;
		PImage sliderButtonDownImage;
		boolean isClickedDown;
		float value;

		GUISlider(String name, String event, GameState state, float y)
		{
			this.name = name;
			this.event = event;
			this.state = state;
			// The bar is a quarter of the screen wide and centred. For example, width 1080 and
			// density 2 give a bar of 270x60 at x = 540 - 135 = 405.
			this.size = new PVector(width / 4.0f, 30 * displayDensity);
			this.buttonSize = new PVector(40 * displayDensity, 40 * displayDensity);
			this.position = new PVector(width / 2.0f - size.x / 2.0f, y);
			// Reads the GUILayout slider images, so initVariables must have run before any slider
			// is built.
			this.sliderBarImage = gui.guiLayout.SLIDER_BAR_IMAGE.copy();
			this.sliderButtonImage = gui.guiLayout.SLIDER_BUTTON_IMAGE.copy();
			this.sliderButtonDownImage = gui.guiLayout.SLIDER_BUTTON_DOWN_IMAGE.copy();
			this.sliderBarImage.resize((int)this.size.x, (int)this.size.y);
			this.sliderButtonImage.resize((int)this.buttonSize.x, (int)this.buttonSize.y);
			this.sliderButtonDownImage.resize((int)this.buttonSize.x, (int)this.buttonSize.y);
			this.value = 0.0f;
		}

		public PImage getImage() {
			if (isClickedDown)
				return sliderButtonDownImage;
			else
				return sliderButtonImage;
		}

		public boolean clicked(float x, float y) {
			if (state == gameState && x > position.x && x < position.x + size.x &&
					y > position.y && y < position.y + size.y) {
				if (!isClickedDown) {
					playButtonDownSound();
					isClickedDown = true;
				}
				return true;
			} else {
				return false;
			}
		}

		/**
		 * Maps the touch x to a 0..1 fraction of the bar. For example, a bar at x 405 with width
		 * 270 and a touch at 540 gives 0.5. Touches past either end clamp to 0 or 1.
		 */
		public void move(float x) {
			value = (x - position.x) / size.x;
			value = constrain(value, 0.0f, 1.0f);
		}

		public void playButtonUpSound() {
			button_up_sound.play();
		}

		public void playButtonDownSound() {
			button_down_sound.play();
		}
	}

    /**
     * Layout helpers read width, height and displayDensity from the enclosing sketch. The sizes,
     * spacing lists, images and half-screen values must be set before any create method runs,
     * since every button is built from them.
     */
	class GUILayout {
		PVector BUTTON_SIZE;
		float HALF_BUTTON_WIDTH;
		PVector SMALL_BUTTON_SIZE;
		float HALF_SMALL_BUTTON_WIDTH;
		PVector TOGGLE_BUTTON_SIZE;
		FloatList HEADER_BUTTON_SPACING;
		FloatList HEADER_BUTTON_Y_SPACING;
		FloatList CARD_DRAW_Y;
		FloatList CARD_AND_HEADER_DRAW_Y;
		PVector CARD_BUTTON_SIZE;
		float CARD_BUTTON_DRAW_X;
		float CARD_BUTTON_DRAW_Y;
		float HALF_SCREEN_WIDTH;
		float HALF_SCREEN_HEIGHT;
		PImage DEFAULT_BUTTON_IMAGE;
		PImage DEFAULT_BUTTON_DOWN_IMAGE;
		PImage DEFAULT_TOGGLE_BUTTON_IMAGE;
		PImage DEFAULT_TOGGLE_BUTTON_DOWN_IMAGE;
		PImage CARD_BUTTON_IMAGE;
		PImage CARD_BUTTON_DOWN_IMAGE;
		PImage BACK_BUTTON_IMAGE;
		PImage BACK_BUTTON_DOWN_IMAGE;
		PImage SLIDER_BAR_IMAGE;
		PImage SLIDER_BUTTON_IMAGE;
		PImage SLIDER_BUTTON_DOWN_IMAGE;
		PImage CARD_BACKGROUND;
		int DEFAULT_CARD_BACKGROUND;
		int DEFAULT_LOCKED_CARD_BACKGROUND;
		boolean reloadAllPages;

		public void initVariables() {
			reloadAllPages = false;

			//load and resize button related images, then init variables
			DEFAULT_BUTTON_IMAGE = loadImage("ui/buttonImage.png");
			DEFAULT_BUTTON_DOWN_IMAGE = loadImage("ui/buttonDownImage.png");
			DEFAULT_TOGGLE_BUTTON_IMAGE = loadImage("ui/toggleButtonImage.png");
			DEFAULT_TOGGLE_BUTTON_DOWN_IMAGE = loadImage("ui/toggleButtonDownImage.png");

			CARD_BUTTON_IMAGE = loadImage("ui/cardButtonImage.png");
			CARD_BUTTON_DOWN_IMAGE = loadImage("ui/cardButtonDownImage.png");

			BACK_BUTTON_IMAGE = loadImage("ui/backButtonImage.png");
			BACK_BUTTON_DOWN_IMAGE = loadImage("ui/backButtonDownImage.png");

			SLIDER_BAR_IMAGE = loadImage("ui/slider_bar.png");
			SLIDER_BUTTON_IMAGE = loadImage("ui/slider_button.png");
			SLIDER_BUTTON_DOWN_IMAGE = loadImage("ui/slider_down_button.png");
			CARD_BACKGROUND = loadImage("ui/cardBackground.png");
			// gui.shopCardWidth and gui.shopCardHeight must already be set; the card sizes and the
			// card row positions below depend on them.
			CARD_BACKGROUND.resize(gui.shopCardWidth, gui.shopCardHeight);
			BACK_BUTTON_IMAGE.resize((int)(50 * displayDensity), (int)(50 * displayDensity));
			BACK_BUTTON_DOWN_IMAGE.resize((int)(50 * displayDensity), (int)(50 * displayDensity));
			BUTTON_SIZE = new PVector(100 * displayDensity, 40 * displayDensity);
			HALF_BUTTON_WIDTH = BUTTON_SIZE.x / 2.0f;
			SMALL_BUTTON_SIZE = new PVector(130 * displayDensity, 34 * displayDensity);
			CARD_BUTTON_SIZE = new PVector(gui.shopCardWidth / 2.0f, 28 * displayDensity);
			HALF_SMALL_BUTTON_WIDTH = SMALL_BUTTON_SIZE.x / 2.0f;
			TOGGLE_BUTTON_SIZE = new PVector(150 * displayDensity, 40 * displayDensity);

			HEADER_BUTTON_SPACING = new FloatList();
			float start = 100 * displayDensity;
			// The four header x positions start 100*density from the left and step by a quarter of
			// the width left after both margins. For example, width 1080 and density 2 give 200,
			// 370, 540, 710.
			float sideButtonSpacing = (width - start * 2) / 4;
			HEADER_BUTTON_SPACING.append(start);
			HEADER_BUTTON_SPACING.append(HEADER_BUTTON_SPACING.get(0) + sideButtonSpacing);
			HEADER_BUTTON_SPACING.append(HEADER_BUTTON_SPACING.get(1) + sideButtonSpacing);
			HEADER_BUTTON_SPACING.append(HEADER_BUTTON_SPACING.get(2) + sideButtonSpacing);

			HEADER_BUTTON_Y_SPACING = new FloatList();
			HEADER_BUTTON_Y_SPACING.append(6 * displayDensity);
			HEADER_BUTTON_Y_SPACING.append(12 * displayDensity + SMALL_BUTTON_SIZE.y);
			HEADER_BUTTON_Y_SPACING.append(16 * displayDensity + SMALL_BUTTON_SIZE.y);
			HEADER_BUTTON_Y_SPACING.append(18 * displayDensity + SMALL_BUTTON_SIZE.y * 2);

			CARD_DRAW_Y = new FloatList();
			// Card rows begin 34*density below the header.
			CARD_DRAW_Y.append(gui.headerHeight + 34 * displayDensity);//row1
			CARD_AND_HEADER_DRAW_Y = new FloatList();
			// Eleven rows, each one card height plus 32*density below the previous one. For
			// example, with density 2, a card height of 300 and a first row at 500, the second row
			// is at 864.
			CARD_AND_HEADER_DRAW_Y.append(CARD_DRAW_Y.get(0) + 24 * displayDensity);//row1
			CARD_AND_HEADER_DRAW_Y.append(CARD_AND_HEADER_DRAW_Y.get(0) + gui.shopCardHeight + 32 * displayDensity);//row2
			CARD_AND_HEADER_DRAW_Y.append(CARD_AND_HEADER_DRAW_Y.get(1) + gui.shopCardHeight + 32 * displayDensity);//row3
			CARD_AND_HEADER_DRAW_Y.append(CARD_AND_HEADER_DRAW_Y.get(2) + gui.shopCardHeight + 32 * displayDensity);//row4
			CARD_AND_HEADER_DRAW_Y.append(CARD_AND_HEADER_DRAW_Y.get(3) + gui.shopCardHeight + 32 * displayDensity);//row5
			CARD_AND_HEADER_DRAW_Y.append(CARD_AND_HEADER_DRAW_Y.get(4) + gui.shopCardHeight + 32 * displayDensity);//row6
			CARD_AND_HEADER_DRAW_Y.append(CARD_AND_HEADER_DRAW_Y.get(5) + gui.shopCardHeight + 32 * displayDensity);//row7
			CARD_AND_HEADER_DRAW_Y.append(CARD_AND_HEADER_DRAW_Y.get(6) + gui.shopCardHeight + 32 * displayDensity);//row8
			CARD_AND_HEADER_DRAW_Y.append(CARD_AND_HEADER_DRAW_Y.get(7) + gui.shopCardHeight + 32 * displayDensity);//row9
			CARD_AND_HEADER_DRAW_Y.append(CARD_AND_HEADER_DRAW_Y.get(8) + gui.shopCardHeight + 32 * displayDensity);//row10
			CARD_AND_HEADER_DRAW_Y.append(CARD_AND_HEADER_DRAW_Y.get(9) + gui.shopCardHeight + 32 * displayDensity);//row11
			// Relative to the card: the button is centred horizontally and sits 5*density above
			// the card's bottom edge.
			CARD_BUTTON_DRAW_X = gui.shopCardWidth / 2.0f - CARD_BUTTON_SIZE.x / 2.0f;
			CARD_BUTTON_DRAW_Y = gui.shopCardHeight - CARD_BUTTON_SIZE.y - 5 * displayDensity;

			HALF_SCREEN_WIDTH = width / 2.0f;
			HALF_SCREEN_HEIGHT = height / 2.0f;

			// color() packs these into an opaque ARGB int.
			DEFAULT_CARD_BACKGROUND = color(77, 185, 215);
			DEFAULT_LOCKED_CARD_BACKGROUND = color(155, 155, 155);
		}

		public void createAllPages() {
			ArrayList<GUIPage> pages = gui.pages;
			// Pages are rebuilt from scratch, so calling this again replaces the pages rather than
			// adding duplicates.
			pages.clear();
			// The booleans are positional, in this order: header, player level, player coins,
			// scroll X, scroll Y, back button, header buttons, dynamic background. They are followed
			// by buttons, toggles, icon buttons, card generation name, card row headers, labels and
			// boxes. A swapped argument compiles but changes what the page shows.
			pages.add(new GUIPage(GameState.MainMenu, "", Alignment.Align_Center, true, true, false, false, false, false, true,
								true, createMainMenuButtons(), null, null, null, null, null, null));

			pages.add(new GUIPage(GameState.Stats, "Stats", Alignment.Align_Center, true, true, true,
					false, false, true, false, true, null, null, null, null, null,
					createStatsLabels(), null));

			pages.add(new GUIPage(GameState.Settings, "Settings", Alignment.Align_Center, true, true, true,
					false, false, true, false, true, createSettingsButtons(),
					createSettingsToggles(), null, null, null, null, null));

			pages.add(new GUIPage(GameState.AreYouSure, "Are You Sure?", Alignment.Align_Center, true, false,
					false, false, false, false, false, true, createAreYouSureButtons(), null, null, null, null, null, null));

			// A non-null card generation name here is what lets endTouch rebuild the cards after a
			// card click.
			pages.add(new GUIPage(GameState.Store, "Store", Alignment.Align_Bottom, true, true, true,
					true, false, true, true, true, null, null, null, "Store", null, null, null));

			pages.add(new GUIPage(GameState.ThemeShopWorkspace, "Theme Shop - Workspace", Alignment.Align_Bottom, true, true, true,
					true, false, true, false, true, createThemeShopHeaderButtons(GameState.ThemeShopWorkspace), null, null, "ThemeShopWorkspace", null, null, null));

			pages.add(new GUIPage(GameState.ThemeShopGate, "Theme Shop - Gate", Alignment.Align_Bottom, true, true, true,
					true, false, true, false, true, createThemeShopHeaderButtons(GameState.ThemeShopGate), null, null, "ThemeShopGate", null, null, null));

			pages.add(new GUIPage(GameState.ThemeShopStamp, "Theme Shop - Stamp", Alignment.Align_Bottom, true, true, true,
					true, false, true, false, true, createThemeShopHeaderButtons(GameState.ThemeShopStamp), null, null, "ThemeShopStamp", null, null, null));

			pages.add(new GUIPage(GameState.ThemeShopStampBar, "Theme Shop - Stamper", Alignment.Align_Bottom, true, true, true,
					true, false, true, false, true, createThemeShopHeaderButtons(GameState.ThemeShopStampBar), null, null, "ThemeShopStampBar", null, null, null));

			pages.add(new GUIPage(GameState.ViewAchievements, "Achievements", Alignment.Align_Bottom, true, true, false,
								true, false, true, true, true, null, null, null, "ViewAchievements", null, null, null));

			pages.add(new GUIPage(GameState.ViewCollectedItems, "Collected Items", Alignment.Align_Bottom, true, true, false,
							true, false, true, true, true, null, null, null, "ViewCollectedItems", null, null, null));

			// Cleared last, so the flag only reads false once every page exists.
			reloadAllPages = false;
		}

		public void initButtons() {
			// Both lists are cleared first, so repeated calls do not stack duplicate buttons.
			gui.gameButtons.clear();
			gui.gameToggleButtons.clear();

			initRunningGameButtons();
			initPausedGameButtons();
			initPausedGameSettingsButtons();
		}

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
                    cards.add(new GUICard(GameState.ThemeShopGate, new PVector(drawX, CARD_DRAW_Y.get(0)), data.gateNames[i], image, -1, text, DEFAULT_CARD_BACKGROUND, color(0), button, null));

                    drawX += (gui.shopCardWidth + (displayDensity * 8));
                }
            } else if ("ThemeShopStamp".equals(state)) {

                println("creating cards for ThemeShopStamp");

                float drawX = displayDensity * 16;

                for (int i = 0; i < data.stampNames.length; i++) {
                    PImage image = null;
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

                    cards.add(new GUICard(GameState.ThemeShopStamp, new PVector(drawX, CARD_DRAW_Y.get(0)), data.stampNames[i], image, -1, text, DEFAULT_CARD_BACKGROUND, color(0), button, null));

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

                    cards.add(new GUICard(GameState.ThemeShopStampBar, new PVector(drawX, CARD_DRAW_Y.get(0)), data.stampBarNames[i], image, -1, text, DEFAULT_CARD_BACKGROUND, color(0), button, null));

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
                graphic.text(card.title, gui.shopCardWidth / 2.0f - graphic.textWidth(card.title) / 2.0f, 20 * displayDensity);
                // From here on, image coordinates give the image's centre.
                graphic.imageMode(CENTER);

                if (card.image != null) {
                    card.image.resize((int) (gui.shopCardWidth - displayDensity * 16), 0);
                    // Fits the image to the card width. If that makes it taller than half the
                    // card, it is refitted to half the card height.
                    if (card.image.height > gui.shopCardHeight / 2.0f) {
                        card.image.resize(0, (int) (gui.shopCardHeight / 2.0f));
                    }
                    graphic.image(card.image, gui.shopCardWidth / 2.0f, card.image.height / 2.0f + displayDensity * 24);
                }

                if (card.text != null) {
                    graphic.textAlign(CENTER);
                    // Text lines start 50 * density above the card bottom. Each further line is
                    // drawn 18 * density higher, so the first entry sits lowest.
                    float lineY = gui.shopCardHeight - 50 * displayDensity;
                    for (int i = 0; i < card.text.size(); i++) {
                        float textAreaWidth = gui.shopCardWidth;

                        if (card.state == GameState.ViewAchievements) {
                            // progress bar
                            float padding = displayDensity * 10;
                            // Achievement bars are inset 10 * density on each side, and text on
                            // them is fitted to that narrower width.
                            textAreaWidth = gui.shopCardWidth - (padding * 2);

                            // The lookup uses the card title, which was set from the achievement
                            // name when the card was built. The name must match an achievement
                            // here, or the bar below has nothing to draw from.
                            Achievement achievement = achievementManager.getAchievementByName(card.title);

                            graphic.fill(40);
                            graphic.rect(padding, lineY - (displayDensity * 17), textAreaWidth, (displayDensity * 22));
                            graphic.fill(0,230,0);
                            // Maps progress onto the bar width. For example, 5 of 10 on a 200 px
                            // bar fills 100 px. Processing's map does not clamp, so an amount past
                            // earnAmount fills beyond the bar outline.
                            graphic.rect(padding, lineY - (displayDensity * 17), map(achievement.currentAmount, 0, achievement.earnAmount, 0, textAreaWidth), (displayDensity * 22));
                            graphic.noFill();
                            graphic.stroke(50);
                            graphic.strokeWeight(displayDensity * 1);
                            graphic.rect(padding, lineY - (displayDensity * 17), textAreaWidth, (displayDensity * 22));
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
                            graphic.rect(20 * displayDensity, lineY - (displayDensity * 17), gui.shopCardWidth - (displayDensity * 40), (displayDensity * 22), displayDensity * 14);
                        }

                        graphic.fill(255);
                        float textSize = 16 * displayDensity;
                        graphic.textSize(textSize);
                        // Steps the text size down from 16 * density until the line fits the
                        // available width minus 10 * density.
                        while (graphic.textWidth(card.text.get(i)) > textAreaWidth - displayDensity * 10) {
                            textSize = textSize - 1;
                            graphic.textSize(textSize);
                        }
                        graphic.text(card.text.get(i), gui.shopCardWidth / 2.0f, lineY);
                        lineY -= (displayDensity * 18);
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
        gameState = GameState.RunningGame;
        soundManager.update();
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
        achievementManager.updateAchievementValues();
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

	// Creates and seeds the tables, reads and writes player stats, theme selections and purchases,
	// and tracks collected random items.
  // Reads and writes player stats, dates, settings and ad timing through the SQLite helper.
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

		   /**
		    * Each table gets its own try block, so one failed create or seed is logged and the
		    * remaining tables are still created. A table is created and seeded only when it is
		    * missing, so the seed row is written once, on first run.
		    */
		   public void initAllTables(){
		       if(!isConnected()){ System.out.println("init all tables:not connected"); return; }

		       System.out.println("  *Initializing tables*");
		                //Settings Table
				try {
					if (!db.tableExists("settings")) {
			        	db.execute(CREATE_SETTINGS_TABLE_SQL);
			        	// Runs only right after the settings table is created, so the defaults are
			        	// written once and existing settings are never overwritten.
			        	settingsManager.defaultSettings();
			        	System.out.println("Created table \"settings\"");
			        }
				} 
				catch (Exception e) { 
					Log.e("Game", e.getMessage());
				}
		       
		       //Player Stats Table
				try {
					if (!db.tableExists("player_stats")) {
						db.execute(CREATE_PLAYER_STATS_TABLE_SQL);
			        	System.out.println("Created table \"player_stats\"");

			        	// These cached values match the row inserted below, so the in-memory stats
			        	// agree with the database on first run.
			        	this.localReputation=0;
			        	this.localLevel=1;
			        	this.localLevelUpExperience=getLevelUpExperience(this.localLevel);
			        	noAds=false;
			        	// The UPDATE statements in this class have no WHERE clause and change
			        	// every row. The tables therefore depend on holding the single seed row
			        	// written here.
			        	db.execute("INSERT into player_stats (`coins`,`reputation`,`level`,`experience`, `level_up_experience`, `no_ads`, `viewed_tutorial`) VALUES ('0','0','"+this.localLevel+"','0','"+this.localLevelUpExperience+"','0','0')");
			        }
				} 
				catch (Exception e) { 
					Log.e("Game", e.getMessage());
				}

       		    //Last Watched Ad Table
				try {
					if (!db.tableExists("last_watched_ad")) {
			        	db.execute(CREATE_LAST_WATCHED_AD_TABLE_SQL);
			        	System.out.println("Created table \"last_watched_ad\"");
			        }
				} 
				catch (Exception e) { 
					Log.e("Game", e.getMessage());
				}

       		    //Date Table
				try {
					if (!db.tableExists("date")) {
			        	db.execute(CREATE_DATE_TABLE_SQL);
			        	System.out.println("Created table \"date\"");
			        	// The date row starts at today's day, month and year from the sketch
			        	// clock, with minutes at 0. The month is stored zero-based, as Calendar
			        	// and DateManager keep it.
			        	db.execute("INSERT into date (`day`,`month`,`year`,`minutes`) VALUES ('"+day()+"','"+(month() - 1)+"','"+year()+"','0')");
			        }
				} 
				catch (Exception e) { 
					Log.e("Game", e.getMessage());
				}

       		    //Totals Table
				try {
					if (!db.tableExists("totals")) {
			        	db.execute(CREATE_TOTALS_TABLE_SQL);
			        	System.out.println("Created table \"totals\"");
			        	db.execute("INSERT into totals (`total_let_in`,`total_denied`,`correct_answers`,`total_correct_answers`, `wrong_answers`,`bad_people_let_in`,`good_people_denied`,`cars_let_in`,`trucks_let_in`,`weight_crossed_border`) VALUES ('0','0','0','0','0','0','0','0','0','0')");
			        }
				} 
				catch (Exception e) { 
					Log.e("Game", e.getMessage());
				}
       		    //Stats Table
				try {
					if (!db.tableExists("stats")) {
			        	db.execute(CREATE_STATS_TABLE_SQL);
			        	System.out.println("Created table \"stats\"");
			        	db.execute("INSERT into stats (`total_let_in`,`total_denied`,`correct_answers`,`total_correct_answers`, `wrong_answers`,`bad_people_let_in`,`good_people_denied`,`cars_let_in`,`trucks_let_in`,`weight_crossed_border`,`stamps_given`,`changed_mind` ) VALUES ('0','0','0','0','0','0','0','0','0','0','0','0')");
			        }
				} 
				catch (Exception e) { 
					Log.e("Game", e.getMessage());
				}

       		    //Random Items Collected Table
				try {
					if (!db.tableExists("random_items_collected")) {
			        	db.execute(CREATE_RANDOM_ITEM_INDEX_COLLECTED_SQL);
			        	System.out.println("Created table \"random_items_collected\"");
			        }
				} 
				catch (Exception e) { 
					Log.e("Game", e.getMessage());
				}
				
				try {
					if (!db.tableExists("achievement_group_id_value")) {
			        	db.execute(CREATE_ACHIEVEMENT_GROUP_ID_VALUE_SQL);
			        	System.out.println("Created table \"achievement_group_id_value\"");
			        	db.execute("INSERT into achievement_group_id_value (`_0`,`_1`,`_2`,`_3`) VALUES ('0','0','0','0')");
			        }
				} 
				catch (Exception e) { 
					Log.e("Game", e.getMessage());
				}
				
				try {
					if (!db.tableExists("theme_workbench")) {
			        	db.execute(CREATE_THEME_WORKBENCH_SQL);
			        	System.out.println("Created table \"theme_workbench\"");
			        	db.execute("INSERT into theme_workbench (`selected`,`_1`,`_2`,`_3`,`_4`,`_5`,`_6`) VALUES ('0','0','0','0','0','0','0')");
			        }
				} 
				catch (Exception e) { 
					Log.e("Game", e.getMessage());
				}
				
				try {
					if (!db.tableExists("theme_gate")) {
			        	db.execute(CREATE_THEME_GATE_SQL);
			        	System.out.println("Created table \"theme_gate\"");
			        	db.execute("INSERT into theme_gate (`selected`,`_1`,`_2`,`_3`) VALUES ('0','0','0','0')");
			        }
				} 
				catch (Exception e) { 
					Log.e("Game", e.getMessage());
				}
				
				try {
					if (!db.tableExists("theme_stamp")) {
			        	db.execute(CREATE_THEME_STAMP_SQL);
			        	System.out.println("Created table \"theme_stamp\"");
			        	db.execute("INSERT into theme_stamp (`selected`,`_1`,`_2`,`_3`,`_4`,`_5`) VALUES ('0','0','0','0','0','0')");
			        }
				} 
				catch (Exception e) { 
					Log.e("Game", e.getMessage());
				}
				
				try {
					if (!db.tableExists("theme_stamp_bar")) {
			        	db.execute(CREATE_THEME_STAMP_BAR_SQL);
			        	System.out.println("Created table \"theme_stamp_bar\"");
			        	db.execute("INSERT into theme_stamp_bar (`selected`,`_1`,`_2`,`_3`,`_4`,`_5`) VALUES ('0','0','0','0','0','0')");
			        }
				} 
				catch (Exception e) { 
					Log.e("Game", e.getMessage());
				}
				
				// One column per achievement, built from the achievement list
				StringBuilder create_temp = new StringBuilder("CREATE TABLE achievement_reward_collected (");
				for (Achievement a : achievementManager.achievements){
				  create_temp.append("_").append(a.achievementID).append(" INTEGER NOT NULL DEFAULT 0,");
				}
				// Drops the trailing comma. For IDs 3 and 7 this gives "(_3 INTEGER NOT NULL
				// DEFAULT 0,_7 INTEGER NOT NULL DEFAULT 0);". The list must not be empty, or the
				// trim removes the opening parenthesis instead.
				StringBuilder CREATE_ACHIEVEMENT_REWARD_COLLECTED_SQL = new StringBuilder(create_temp.substring(0, create_temp.length()-1));
				CREATE_ACHIEVEMENT_REWARD_COLLECTED_SQL.append(");");
				
				// Column names and the '0' values come from the same list in the same order, so
				// their counts always match.
				StringBuilder insert_temp = new StringBuilder("INSERT INTO achievement_reward_collected (");
				for (Achievement a : achievementManager.achievements){
					insert_temp.append("`_").append(a.achievementID).append("`,");	
				}
				StringBuilder INSERT = new StringBuilder(insert_temp.substring(0, insert_temp.length()-1));
				INSERT.append(") VALUES (");
				for (Achievement a : achievementManager.achievements){
					INSERT.append("'0',");	
				}
				StringBuilder INSERT_FINAL = new StringBuilder(INSERT.substring(0, INSERT.length()-1));
				INSERT_FINAL.append(")");
				
				try {
					if (!db.tableExists("achievement_reward_collected")) {
						println("Creating achievement_reward_collected table");
						println(CREATE_ACHIEVEMENT_REWARD_COLLECTED_SQL.toString());
			        	db.execute(CREATE_ACHIEVEMENT_REWARD_COLLECTED_SQL.toString());
			        	System.out.println("Created table \"achievement_reward_collected\"");
			        	
			        	println("Inserting achievement_reward_collected values");
			        	println(INSERT_FINAL.toString());
			        	db.execute(INSERT_FINAL.toString());
			        }
				} 
				catch (Exception e) { 
					Log.e("Game", e.getMessage());
				}
				// Runs after every table has been checked, so the data read here can assume each
				// table exists.
				try {
					pullData();
				} catch (Exception e) { 
					Log.e("Game", e.getMessage());
				}
		   }
		   /**
		    * The column name is "_" plus the ID. It must match a column created from the
		    * achievement list.
		    */
		   void saveAchievementRewardCollected(String achievementID){
		       if(!isConnected()){ System.out.println("save achievement reward collected:not connected"); return; }

		       println("Saving achievement reward collected for: "+achievementID);
		       try { db.execute("UPDATE achievement_reward_collected SET _"+achievementID+"='1'"); } catch (Exception e) { Log.e("Game", e.getMessage()); }
		   }
			/**
			 * The in-memory flag changes even when there is no connection. The database is only
			 * written when connected.
			 */
			public void setNoAds(boolean v){
				noAds = v;
				println("SETTING NO ADS IN DB: "+noAds);
				if(!isConnected()){ return; }

				println("Setting player noAds");
				// There is no try/catch here, unlike the other writers, so a failed UPDATE
				// propagates to the caller. parseInt on a boolean writes 1 or 0.
				db.execute("UPDATE player_stats SET no_ads='"+parseInt(noAds)+"'");
			}
			
			/**
			 * Returns true if any row has the flag set. It returns false when disconnected, when
			 * the column is missing, or when the query fails.
			 */
			boolean getAchievementRewardCollected(String achievementID){
		       if(!isConnected()){ System.out.println("get achievement reward collected:not connected"); return false; }

		       println("Getting achievement reward collected for: "+achievementID);
		       try { 
		    	   		db.query("SELECT * FROM achievement_reward_collected");
		       			while(db.next()) {
		       				if(db.getInt("_"+achievementID)==1){
		       					return true;
		       				}
		       			}
		       } catch (Exception e) { Log.e("Game", e.getMessage()); }
		       return false;
		   }
		   void setViewedTutorial(boolean v){
		       if(!isConnected()){ System.out.println("saveViewedTutorial:not connected"); return; }

		       println("Setting viewed tutorial to: "+v);
		       try { db.execute("UPDATE player_stats SET viewed_tutorial='"+(v ? 1 : 0)+"'"); } catch (Exception e) { Log.e("Game", e.getMessage()); }
		   }
		   /**
		    * The selection is written first, then the shop cards and the theme are refreshed.
		    * Those steps still run if the write was only logged as failed.
		    */
		   void setSelectedWorkbenchID(int id){
		       if(!isConnected()){ System.out.println("setSelectedWorkbenchID:not connected"); return; }

		       println("Setting theme ID to: "+id);
		       
		       try { db.execute("UPDATE theme_workbench SET selected='"+id+"'"); } catch (Exception e) { Log.e("Game", e.getMessage()); }

		       gui.guiLayout.createCardsForState(GameState.ThemeShopWorkspace);
		       themeManager.setWorkspaceTheme(id);
		       data.loadWorkspaceBackground(id);
		   }
		   void themePurchaseWorkbench(int id){
		       if(!isConnected()){ System.out.println("themePurchaseWorkbench:not connected"); return; }

		       // Reloads stats so localCoins is current before the price check. The gate, stamp
		       // and stamp bar purchases skip this and use whatever localCoins already holds.
		       getPlayerStats();
		       println("Purchase theme ID: "+id);
		       // The id indexes the price array directly. An id outside workspacePrices throws
		       // before any coins are spent.
		       int price = data.workspacePrices[id];
		       if(price> localCoins){ println("Not enough coins"); return; }
		       println("Enough coins");
		       // Coins are spent before the ownership flag is written. A failure in that write is
		       // only logged.
		       spendCoins(price);

		       try {
		    	   	println("Purchase: _"+id+"='1'");
		    	   	db.execute("UPDATE theme_workbench SET _"+id+"='1'"); 
		   	   } catch (Exception e) { Log.e("Game", e.getMessage()); }
		       gui.guiLayout.createCardsForState(GameState.ThemeShopWorkspace);
		   }
		   /**
		    * Theme 0 counts as owned without a database lookup, even when disconnected. The seed
		    * rows have no _0 column, so this check must stay first.
		    */
		   boolean themeOwnsWorkbench(int id){
			   if(id==0){
				   return true;
			   }
		       if(!isConnected()){ System.out.println("themeOwnsWorkbench:not connected"); return false; }

		       try {
		    	   db.query("SELECT * FROM theme_workbench");
		    	   // Only the first row is read. No row, or an error, counts as not owned.
		    	   if (db.next()) {
		    		   println("themeOwnsWorkbench: "+id+" = "+db.getInt("_"+id));
		    		   if(db.getInt("_"+id) == 1){
		    			   return true;
		    		   }
		    		   return false;
		    	   }
		        } catch (Exception e) { Log.e("Game", e.getMessage()); }

		       return false;
		   }
		   /**
		    * Returns 0, the default theme, when disconnected, when there is no row, or when the
		    * query fails.
		    */
		   int getSelectedWorkbenchID(){
		       if(!isConnected()){ System.out.println("getSelectedWorkbenchID:not connected"); return 0; }

		       try {
		    	   db.query("SELECT * FROM theme_workbench");
		    	   if (db.next()) {
		    		   return db.getInt("selected");
		    	   }
		        } catch (Exception e) { Log.e("Game", e.getMessage()); }

		       return 0;
		   }
		   void setSelectedGateID(int id){
		       if(!isConnected()){ System.out.println("setSelectedGateID:not connected"); return; }

		       println("Setting theme ID to: "+id);
		       
		       try { db.execute("UPDATE theme_gate SET selected='"+id+"'"); } catch (Exception e) { Log.e("Game", e.getMessage()); }

		       gui.guiLayout.createCardsForState(GameState.ThemeShopGate);
		       themeManager.setGateTheme(id);
		       data.loadGateBackground(id);
		   }
		   /**
		    * Unlike the workbench purchase, this checks against the cached localCoins without
		    * reloading stats first.
		    */
		   void themePurchaseGate(int id){
		       if(!isConnected()){ System.out.println("themePurchaseGate:not connected"); return; }

		       println("Purchase theme ID: "+id);
		       int price = data.gatePrices[id];
		       if(price>localCoins){ println("Not enough coins"); return; }
		       println("Enough coins");
		       spendCoins(price);

		       try {
		    	   println("Purchase: _"+id+"='1'");
		    	   db.execute("UPDATE theme_gate SET _"+id+"='1'"); 
		       } catch (Exception e) { Log.e("Game", e.getMessage()); }
		       gui.guiLayout.createCardsForState(GameState.ThemeShopGate);
		   }
		   /**
		    * Same rule as themeOwnsWorkbench: id 0 is always owned, and the table is checked only
		    * for other ids.
		    */
		   boolean themeOwnsGate(int id){
			   if(id==0){
				   return true;
			   }
		       if(!isConnected()){ System.out.println("themeOwnsGate:not connected"); return false; }

		       try {
		    	   db.query("SELECT * FROM theme_gate");
		    	   if (db.next()) {
		    		   println("themeOwnsGate: "+id+" = "+db.getInt("_"+id));
		    		   if(db.getInt("_"+id) == 1){
		    			   return true;
		    		   }
		    		   return false;
		    	   }
		        } catch (Exception e) { Log.e("Game", e.getMessage()); }

		       return false;
		   }
		   int getSelectedGateID(){
		       if(!isConnected()){ System.out.println("getSelectedGateID:not connected"); return 0; }

		       try {
		    	   db.query("SELECT * FROM theme_gate");
		    	   if (db.next()) {
		    		   return db.getInt("selected");
		    	   }
		        } catch (Exception e) { Log.e("Game", e.getMessage()); }

		       return 0;
		   }
		   void setSelectedStampID(int id){
		       if(!isConnected()){ System.out.println("setSelectedStampID:not connected"); return; }

		       println("Setting theme ID to: "+id);
		       
		       try { db.execute("UPDATE theme_stamp SET selected='"+id+"'");} catch (Exception e) { Log.e("Game", e.getMessage()); }

		       gui.guiLayout.createCardsForState(GameState.ThemeShopStamp);
		       themeManager.setStampTheme(id);
		       toolShelfManager.stamper.setStampTexture(id);
		   }
		   void themePurchaseStamp(int id){
		       if(!isConnected()){ System.out.println("themePurchaseStamp:not connected"); return; }

		       println("Purchase theme ID: "+id);
		       int price = data.stampPrices[id];
		       if(price> localCoins){ println("Not enough coins"); return; }
		       println("Enough coins");
		       spendCoins(price);

		       if(!isConnected()){ System.out.println("themePurchaseStamp:not connected"); return; }
		       try {
		    	   println("Purchase: _"+id+"='1'");
		    	   db.execute("UPDATE theme_stamp SET _"+id+"='1'"); 
		       } catch (Exception e) { Log.e("Game", e.getMessage()); }
		       gui.guiLayout.createCardsForState(GameState.ThemeShopStamp);
		   }
		   boolean themeOwnsStamp(int id){
			   if(id==0){
				   return true;
			   }
		       if(!isConnected()){ System.out.println("themeOwnsStamp:not connected"); return false; }
		       try {
		    	   db.query("SELECT * FROM theme_stamp");
		    	   if (db.next()) {
		    		   println("themeOwnsStamp: "+id+" = "+db.getInt("_"+id));
		    		   if(db.getInt("_"+id) == 1){
		    			   return true;
		    		   }
		    		   return false;
		    	   }
		        } catch (Exception e) { Log.e("Game", e.getMessage()); }

		       return false;
		   }
		   int getSelectedStampID(){
		       if(!isConnected()){ System.out.println("getSelectedStampID:not connected"); return 0; }
		       try {
		    	   db.query("SELECT * FROM theme_stamp");
		    	   if (db.next()) {
		    		   return db.getInt("selected");
		    	   }
		        } catch (Exception e) { Log.e("Game", e.getMessage()); }
		       
		       return 0;
		   }
		   void setSelectedStampBarID(int id){
		       if(!isConnected()){ System.out.println("setSelectedStampBarID:not connected"); return; }

		       println("Setting theme ID to: "+id);
		       
		       try { db.execute("UPDATE theme_stamp_bar SET selected='"+id+"'"); } catch (Exception e) { Log.e("Game", e.getMessage()); }

		       gui.guiLayout.createCardsForState(GameState.ThemeShopStampBar);
		       themeManager.setStamperBarTheme(id);
		       toolShelfManager.stamper.setStampBarTexture(id);
		   }
		   void themePurchaseStampBar(int id){
		       if(!isConnected()){ System.out.println("themePurchaseStampBar:not connected"); return; }

		       println("Purchase theme ID: "+id);
		       int price = data.stampBarPrices[id];
		       if(price>localCoins){ println("Not enough coins"); return; }
		       println("Enough coins");
		       spendCoins(price);

		       if(!isConnected()){ System.out.println("themePurchaseStampBar:not connected"); return; }
		       try {
		    	   println("Purchase: _"+id+"='1'");
		    	   db.execute("UPDATE theme_stamp_bar SET _"+id+"='1'"); 
		       } catch (Exception e) { Log.e("Game", e.getMessage()); }
		       gui.guiLayout.createCardsForState(GameState.ThemeShopStampBar);
		   }
		   boolean themeOwnsStampBar(int id){
			   if(id==0){	
				   return true;
			   }
			   
		       if(!isConnected()){ System.out.println("themeOwnsStampBar:not connected"); return false; }

		       try {
		    	   db.query("SELECT * FROM theme_stamp_bar");
		    	   if (db.next()) {
		    		   println("themeOwnsStampBar: "+id+" = "+db.getInt("_"+id));
		    		   if(db.getInt("_"+id) == 1){
		    			   return true;
		    		   }
		    		   return false;
		    	   }
		        } catch (Exception e) { Log.e("Game", e.getMessage()); }

		       return false;
		   }
		   int getSelectedStampBarID(){
		       if(!isConnected()){ System.out.println("getSelectedStampBarID:not connected"); return 0; }
			    
		       try {
		    	   db.query("SELECT * FROM theme_stamp_bar");
		    	   if (db.next()) {
		    		   return db.getInt("selected");
		    	   }
		        } catch (Exception e) { Log.e("Game", e.getMessage()); }

		       return 0;
		   }
		   
		   //Random items
		   private ArrayList<Integer> getRandomItemsCollected(){
			   ArrayList<Integer> collectedIndices = new ArrayList<Integer>();
			      if(!isConnected()){ System.out.println("getRandomItemsCollected:not connected"); return null; }

			       try {
			    	   db.query("SELECT * FROM random_items_collected");
			    	   while (db.next()) {
			    		   collectedIndices.add( db.getInt("index_collected") );
			    	   }
			        } catch (Exception e) { Log.e("Game", e.getMessage()); }
				  return collectedIndices;
			   }
		   
		   public boolean isRandomItemCollected(int index){
		      ArrayList<Integer> collectedIndices = getRandomItemsCollected();
		      // No connection is treated as not collected.
		      if(collectedIndices==null){
		    	  return false;
		      }
		      for(Integer i : collectedIndices){
		    	  // index is an int, so the Integer is unboxed and the values are compared, not
		    	  // the references.
		    	  if(i==index){
		    		  return true;
		    	  }
		      }
		      return false;
		   }
		   
		   public void addRandomItemCollected(int index){
			   // The duplicate check keeps each index to one row. When disconnected, the check
			   // returns false and the connection check below then returns.
			   if(isRandomItemCollected(index)){ return; }
			   if(!isConnected()){ System.out.println("addRandomItemCollected:not connected"); return; }
			   
		       try { db.execute("INSERT into random_items_collected (`index_collected`) VALUES ('"+index+"')");
			   } catch (Exception e) { Log.e("Game", e.getMessage()); }
		       // Runs even if the insert failed, because the exception is only logged.
		       achievementManager.updateAchievementValues();
		   }
		   
		   /**
		    * Reads col from the first row of stats. Returns 0 when disconnected, when there is no
		    * row, or on error, including an unknown column name.
		    */
		   public int getStat(String col){
		       if(!isConnected()){ System.out.println("getStat:not connected"); return 0; }

		       int stat = 0;
		       try {
		    	   db.query("SELECT * FROM stats");
		    	   if (db.next()) {
		    		   stat = db.getInt(col);
		    	   }
		        } catch (Exception e) { Log.e("Game", e.getMessage()); }
		       // Reading correct_answers also refreshes the cached localCorrectAnswers. Other
		       // columns leave the cache alone.
		       if("correct_answers".equals(col)){ localCorrectAnswers = stat; }
		       return stat;
		   }

    public void addToStats(String name, int value) {
      if(!isConnected()) {
        System.out.println("addToStats:not connected");
        return;
      }
      try {
        // This reads the current value and writes back the sum. The UPDATE has no WHERE, so every
        // row in stats gets the same value.
        db.execute("UPDATE stats SET "+ name + " = '" + (getStat(name)+value) + "'");

      } catch (Exception e) {
        Log.e("Game", e.getMessage());
      }
      if(name == "correct_answers") {
        getStat("correct_answers");
      }
      achievementManager.updateAchievementValues();

    }
    public void setDailyTotals(String name, int value) {
      if(!isConnected()) {
        System.out.println("setDailyTotals:not connected");
        return;
      }
      try {
          db.execute("UPDATE totals SET " + name + " = '" + value + "'");
      } catch (Exception e) {
        Log.e("Game", e.getMessage());
      }

    }
    public int getDailyTotals(String name) {
      if(!isConnected()) {
        System.out.println("getDailyTotals:not connected");
        return 0;
      }
      int value=0;
      try {
        // When the table has several rows, the value from the last row is kept, and 0 is kept when
        // it has none.
        db.query( "SELECT * FROM totals");
        while (db.next () )
        {
          value = db.getInt(name);
        } 
      } catch (Exception e) {
        Log.e("Game", e.getMessage());
      }
      return value;
    }
     /**
      * These date getters fall back to today's date when not connected or when the table is empty,
      * and return the last row read otherwise.
      */
     public int getDateYear() {
      int year = year();
      if(!isConnected()) {
        System.out.println("getDateYear:not connected");
        return year;
      }
      db.query("SELECT * FROM date");

      while (db.next () )
      {
        year = db.getInt("year");
      }
      return year;
    }
    public int getDateMonth() {
      int month = month() - 1;
      if(!isConnected()) {
        System.out.println("getDateMonth:not connected");
        return month;
      }
      db.query("SELECT * FROM date");

      while (db.next () )
      {
        month = db.getInt("month");
      }
      return month;
    }
    public int getDateDay() {
      int day = day();
      if(!isConnected()) {
        System.out.println("getDateDay:not connected");
        return day;
      }
      db.query("SELECT * FROM date");

      while (db.next () )
      {
        day = db.getInt("day");
      }
      return day;
    }
    public int getDateMinutes() {
      // Unlike the other date parts, minutes fall back to 0 rather than the current time.
      int minutes = 0;
      if(!isConnected()) {
        System.out.println("getDateMinutes:not connected");
        return minutes;
      }
      db.query("SELECT * FROM date");

      while (db.next () )
      {
        minutes = db.getInt("minutes");
      }
      return minutes;
    }
    public void setDate(int year, int month, int day, int minutes) {
      if(!isConnected()) {
        System.out.println("setDate:not connected");
        return;
      }
      db.execute("UPDATE date SET year = '" + year + "', month = '" + month + "', day = '" + day + "', minutes = '" + minutes + "'");
    }
    public void setMinutes(int minutes) {
      if(!isConnected()) {
        System.out.println("setMinutes:not connected");
        return;
      }
      db.execute("UPDATE date SET minutes = '" + minutes + "'");
    }
    
    public void saveLastWatchedRewardAd() {
      if(!isConnected()) {
        println("saveLastWatchedRewardAd:not connected");
        return;
      }
      // The table is rebuilt on every save, so it holds a single row with the newest time in
      // milliseconds since the epoch.
      if (db.tableExists("last_watched_ad"))
        db.execute("DROP TABLE last_watched_ad");
      db.execute(CREATE_LAST_WATCHED_AD_TABLE_SQL);
      
      if (!db.execute("INSERT into last_watched_ad (`last_watched`) " +
        "VALUES (" + "'" + currentEpochTime() + "'" + ")"))
      println("error w/sql insert");
      
    }
    
    public long currentEpochTime() {
      return System.currentTimeMillis();
    }
    
    /**
     * This returns 0 when not connected or when no ad time has been saved.
     */
    public long getLastWatchedRewardAd() {
      if(!isConnected()) {
        System.out.println("getLastWatchedRewardAd:not connected");
        return 0;
      }
      long last_watched_ad = 0;
      db.query("SELECT * FROM last_watched_ad");
      while (db.next ())
      {
        last_watched_ad = db.getLong("last_watched");
      }
      return last_watched_ad;
    }
    
    public void pullData() {
      getPlayerStats();
    }

    public void saveSettings() { 
      System.out.println("Saving settings");
      if(!isConnected()) {
        System.out.println("saveSettings:not connected");
        return;
      }
      // Dropping and recreating the table leaves exactly the three rows inserted below, with no
      // duplicates from earlier saves.
      if (db.tableExists("settings"))
        db.execute("DROP TABLE settings");
      db.execute(CREATE_SETTINGS_TABLE_SQL);
      
       if (!db.execute("INSERT into settings (`name`,`state`) " +
        "VALUES (" + "'" +"showStampItemZone"+ "', "+"'" + PApplet.parseInt(settingsManager.showStampItemZone) + "')"))
      System.out.println("error w/sql insert");
      
      if (!db.execute("INSERT into settings (`name`,`state`) " +
        "VALUES (" + "'" +"playMusic"+ "', "+"'" + PApplet.parseInt(settingsManager.playMusic) + "')"))
      System.out.println("error w/sql insert");
      
      if (!db.execute("INSERT into settings (`name`,`state`) " +
        "VALUES (" + "'" +"autoExtendStamper"+ "', "+"'" + PApplet.parseInt(settingsManager.autoExtendStamper) + "')"))
      System.out.println("error w/sql insert");
      
      // Reloading pushes the stored 0/1 states back through settingsManager.setSetting.
      loadSettings();
    }
    public void loadSettings() {
      System.out.println("Loading settings");
      if(!isConnected()) {
        System.out.println("loadSettings:not connected");
        return;
      }
      if(!db.tableExists("settings")) return;
      db.query("SELECT * FROM settings");
      while (db.next ())
      {
        settingsManager.setSetting(db.getString("name"), parseBoolean(db.getInt("state")));
      }
    }
    public void getPlayerStats() { 
      if(!isConnected()) {
        System.out.println("getPlayerStats:not connected");
        return;
      }
      db.query("SELECT * FROM player_stats");
      int coins = 0;
      int reputation = 0;
      int level = 0;
      int experience = 0;
      int level_up_experience = 0;
      boolean no_ads = false;
      boolean viewed_tutorial = false;
      // When several rows exist the last one wins. With no rows, every stat stays 0 or false.
      while (db.next ())
      {
        coins = db.getInt("coins");
        reputation = db.getInt("reputation");
        level = db.getInt("level");
        experience = db.getInt("experience");
        level_up_experience = db.getInt("level_up_experience");
        no_ads = PApplet.parseBoolean(db.getInt("no_ads"));
        viewed_tutorial = PApplet.parseBoolean(db.getInt("viewed_tutorial"));
      }
      this.localCoins = coins;
      this.localReputation = reputation;
      // The bar is built right after localReputation is assigned, so it reads the new value.
      reputationManager.createReputationBar();
      this.localLevel = level;
      this.localExperience = experience;
      this.localLevelUpExperience = level_up_experience;
      this.noAds = no_ads;
      this.viewedTutorial = viewed_tutorial;
    }
    
    //Used after the game is over to increase experience points. Checks if the player levels up.
    public void addExperience(int add) {
      if(!isConnected()) {
        System.out.println("addExperience:not connected");
        return;
      }
      
      // This works on the cached values, so getPlayerStats must have loaded them first or the
      // level-up threshold is 0.
      localExperience += add;
      // Each pass spends one level's requirement and carries the rest, so one large gain can raise
      // several levels. With experience 80, a gain of 50 and 100 needed, the level rises once, 30
      // carries over and the new requirement comes from getLevelUpExperience.
      while(localExperience >= localLevelUpExperience) {
        //While the player's experience reaches the level up experience needed
        localLevel++; //Level up
        localExperience -= localLevelUpExperience; //Carry the remaining experience into the new level.
        localLevelUpExperience = getLevelUpExperience(localLevel); //Calculate the new experience needed to level up.
      }
      
      db.execute("UPDATE player_stats SET level='"+localLevel+"'");
      db.execute("UPDATE player_stats SET experience='"+localExperience+"'");
      db.execute("UPDATE player_stats SET level_up_experience='"+localLevelUpExperience+"'");
      // This re-reads the row just written, so the cached fields match what the database now
      // holds.
      this.pullData();

    } 
    void saveReputation() {
      if(!isConnected()) {
        System.out.println("saveReputation:not connected");
        return;
      }
      db.execute("UPDATE player_stats SET reputation='"+localReputation+"'");
    }
    //Increase coins
    public void addCoins(int add) {
      if(!isConnected()) {
        System.out.println("addCoins:not connected");
        return;
      }
      localCoins+=add;
      db.execute("UPDATE player_stats SET coins='"+localCoins+"'");

    }//end of addCoins

    //Spend coins on items.
    public boolean spendCoins(int amount) {
      // This returns false only when the database cannot connect. Otherwise the amount is
      // subtracted and the stats are reloaded.
      if(!isConnected()) {
        System.out.println("spendCoins:not connected");
        return false;
      }
      localCoins -= amount;
      db.execute("UPDATE player_stats SET coins='"+localCoins+"'");
      getPlayerStats();
      return true;
    }//end of spendCoins
    /**
     * Every caller reconnects through db.connect() before touching the database.
     */
    public boolean isConnected() {
      return db.connect();
    }//end of isConnected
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
            fill(0, 0, 0, 100);
            stroke(0, 0, 0, 120);
            strokeWeight(displayDensity * 2.0f);
            // The box pads the centered "Paused" text by 5 dp on each side. It spans from 325 dp
            // to 295 dp above the bottom, and the text baseline sits at 300 dp.
            rect(width / 2.0f - textWidth("Paused") / 2.0f - displayDensity * 5.0f, height - displayDensity * 325.0f, textWidth("Paused") + displayDensity * 10.0f, displayDensity * 30.0f);
            fill(255);
            noStroke();
            text("Paused", width / 2.0f - textWidth("Paused") / 2.0f, height - displayDensity * 300.0f);
        }

        public void pausedSettingsGUI() {
            textSize(displayDensity * 18.0f);
            fill(0, 0, 0, 100);
            stroke(0, 0, 0, 120);
            strokeWeight(displayDensity * 2.0f);
            rect(width / 2.0f - textWidth("Paused - Settings") / 2.0f - displayDensity * 5.0f, height - displayDensity * 325.0f, textWidth("Paused - Settings") + displayDensity * 10.0f, displayDensity * 30.0f);
            fill(255);
            noStroke();
            text("Paused - Settings", width / 2.0f - textWidth("Paused - Settings") / 2.0f, height - displayDensity * 300.0f);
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
            if (image.height > height - displayDensity * 100.0f) {
                image.resize(0, floor(height - displayDensity * 100.0f));
            }
            image(image, width / 2.0f - image.width / 2.0f, displayDensity * 50.0f);
        }

        public void renderPlayerLevel() {
            float levelIconX = 30.0f * displayDensity;
            float topY = 10.0f * displayDensity;
            float overlap = 8.0f * displayDensity;
            float experienceBarWidth = 140.0f * displayDensity;
            // The experience bar starts 8 dp before the level icon's right edge, so the two
            // overlap. At density 2 with a 70 px icon: 60 + 70 - 16 = 114 px.
            float experienceBarX = levelIconX + (playerlevelIconBackground.width - overlap);
            image(experienceBarBackground, experienceBarX, topY, experienceBarWidth, experienceBarBackground.height);
            fill(70, 190, 220);
            noStroke();
            // Experience from 0 up to the level-up amount fills 0 to 140 dp of bar. At density 2
            // with 50 of 200 experience, the fill is 70 px of 280.
            rect(experienceBarX, topY + displayDensity * 8.0f, map(databaseManager.localExperience, 0.0f, databaseManager.localLevelUpExperience, 0.0f, experienceBarWidth), experienceBarBackground.height - 16.0f * displayDensity);
            textSize(displayDensity * 16.0f);
            // The level number is centered on the icon.
            textAlign(CENTER, CENTER);
            image(playerlevelIconBackground, levelIconX, topY);
            fill(255);
            text(databaseManager.localLevel, levelIconX + playerlevelIconBackground.width / 2.0f, topY + playerlevelIconBackground.height / 2.0f);
            // Resets to LEFT and BOTTOM so later text calls keep their alignment. The
            // other header parts do the same.
            textAlign(LEFT, BOTTOM);
        }

        void renderPlayerReputation() {
            float levelIconX = 30.0f * displayDensity;
            float topY = displayDensity * 10.0f;
            float gap = 8.0f * displayDensity;
            float experienceBarWidth = 140.0f * displayDensity;
            textSize(displayDensity * 16.0f);
            textAlign(CENTER, CENTER);
            // Level icon x, plus icon width, plus experience bar width, plus 8 dp gap.
            float reputationX = levelIconX + (playerlevelIconBackground.width + experienceBarWidth + gap);
            reputationManager.render(reputationX, topY);
        }

        public void renderPlayerCoins() {
            float levelIconX = 30.0f * displayDensity;
            float topY = displayDensity * 10.0f;
            float gap = 8.0f * displayDensity;
            float experienceBarWidth = 140.0f * displayDensity;
            textSize(16.0f * displayDensity);
            textAlign(CENTER, CENTER);
            // The coin icon x adds up everything to its left: level icon, experience bar,
            // reputation icon and bar, with 8 dp gaps.
            float coinIconX = levelIconX + (reputationManager.reputationBarSize.x + playerReputationIconBackground.width + gap + playerlevelIconBackground.width + experienceBarWidth + gap);
            image(menuHeaderCoinIcon, coinIconX, topY);
            fill(255);
            textAlign(LEFT, CENTER);
            text(databaseManager.localCoins, coinIconX + playerlevelIconBackground.width + 4.0f * displayDensity, topY + menuHeaderCoinIcon.height / 2.0f);
            textAlign(LEFT, BOTTOM);
        }

        public void renderPlayerValidStamps() {
            float levelIconX = 30.0f * displayDensity;
            float topY = 10.0f * displayDensity;
            float gap = 8.0f * displayDensity;
            float experienceBarWidth = 140.0f * displayDensity;
            textSize(16.0f * displayDensity);
            textAlign(CENTER, CENTER);
            // Same sum as the coins, plus the coin icon width and one more 8 dp gap.
            float validStampIconX = levelIconX + (reputationManager.reputationBarSize.x + playerReputationIconBackground.width + gap + playerlevelIconBackground.width + menuHeaderCoinIcon.width + gap + experienceBarWidth + gap);
            image(menuHeaderValidStampIcon, validStampIconX, topY);
            fill(255);
            textAlign(LEFT, CENTER);
            text(databaseManager.localCorrectAnswers, validStampIconX + playerlevelIconBackground.width + 4.0f * displayDensity, topY + menuHeaderValidStampIcon.height / 2.0f);
            textAlign(LEFT, BOTTOM);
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
                        float labelY = button.position.y + 10.0f * displayDensity + button.size.y / 3.0f;
                        // A pressed button's label moves down 4 dp to follow the pressed image.
                        if (button.isClickedDown) {
                            labelY += displayDensity * 4.0f;
                        }
                        text(button.name, button.position.x + button.size.x / 2.0f - textWidth(button.name) / 2.0f, labelY);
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
                        float labelY = toggleButton.position.y + displayDensity * 8.0f + toggleButton.size.y / 3.0f;
                        // Shrink the label step by step until it fits the button
                        if (textWidth(toggleButton.name) > toggleButton.size.x - toggleButton.size.x / 3.0f) {
                            textSize(displayDensity * 10.0f);
                        }
                        if (textWidth(toggleButton.name) > toggleButton.size.x - toggleButton.size.x / 3.0f) {
                            textSize(displayDensity * 8.0f);
                        }
                        if (textWidth(toggleButton.name) > toggleButton.size.x - toggleButton.size.x / 3.0f) {
                            textSize(displayDensity * 6.0f);
                        }
                        // The label is centered on a point one third across the button, plus 2 dp.
                        text(toggleButton.name, toggleButton.position.x + toggleButton.size.x / 3.0f - textWidth(toggleButton.name) / 2.0f + displayDensity * 2.0f, labelY);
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
