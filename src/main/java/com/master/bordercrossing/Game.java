package com.master.bordercrossing;

import android.app.Activity;
import android.os.Vibrator;

import cassette.audiofiles.SoundFile;

import java.util.ArrayList;

import ketai.data.KetaiSQLite;

import processing.core.PApplet;
import processing.core.PVector;

public class Game extends PApplet {

    class TutorialManager {
        Tutorial tutorial = null;
        boolean tutorialCompleted;
        boolean runningTutorial;

        TutorialManager(){
            // Reads the stored flag, so this must be constructed only after databaseManager.init()
            // has run.
            tutorialCompleted = databaseManager.viewedTutorial;
        }

        void startTutorial(){
            runningTutorial = true;
            tutorial = new Tutorial();
            gameState = GameState.RunningTutorial;
        }

        void nextStep(){
            tutorial.nextStep();
            // When advancing leaves no current step, the tutorial is recorded as viewed in the
            // database so it is not started again on the next launch.
            if (tutorial.currentStep == null) {
                databaseManager.setViewedTutorial(true);
                tutorialCompleted = true;
                tutorial = null;
                gameState = GameState.MainMenu;
            }
        }

        void renderTutorial(){
            if (tutorial != null && runningTutorial) {
                tutorial.render();
            }
        }
    }

    class DifficultyManager {
        int difficulty;
        final int MAX_DIFFICULTY = 6;
        final int MIN_DIFFICULTY = 1;

        DifficultyManager(){

        }

        int getDifficulty() {
            // Maps reputation from the manager's range onto 1..MAX_DIFFICULTY and floors it. With
            // a range of 0..100 and reputation 50, map gives 3.5, so difficulty is 3. Only
            // reputation at the maximum reaches 6.
            difficulty = floor(map(databaseManager.localReputation, reputationManager.minReputation, reputationManager.maxReputation, 1, MAX_DIFFICULTY));
            // The clamps cover reputation outside the min/max range, where map extrapolates past
            // 1..6.
            if (difficulty > MAX_DIFFICULTY) difficulty = MAX_DIFFICULTY;
            if (difficulty < MIN_DIFFICULTY) difficulty = MIN_DIFFICULTY;
            return difficulty;
        }

    }

    class RandomItemManager {
        ArrayList<RandomItem> randomItems;

        RandomItemManager(){
            println("RandomItemManager created");
            randomItems = new ArrayList<>();
        }

        void addRandomItem(RandomItem item) {
            randomItems.add(item);
        }

        void render() {
            for (RandomItem item : randomItems) {
                item.render();
            }
        }
    }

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

    public class ToolShelfManager {
        Stamper stamper;
        RuleBook ruleBook;
        TickerPrinter ticketPrinter;
        TrashCan trashCan;
        MagnifyingGlass magnifyingGlass;

        ToolShelfManager(){
            stamper = new Stamper();
            ruleBook = new RuleBook();
            ticketPrinter = new TickerPrinter();
            trashCan = new TrashCan();
            magnifyingGlass = new MagnifyingGlass();
        }

        void update(){
            stamper.update();
            ticketPrinter.update();
        }

        void render(){
            stamper.render();
            ruleBook.renderItem();
            trashCan.render();
            ticketPrinter.render();
        }

        boolean isOverTrash(float x, float y) {
            return trashCan.isOverTrash(x, y);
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

    public void openInterstitalAd() {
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
        int index = (int) random(1, 7);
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
        int index = (int) random(1, 3);
        trash_sounds.get(index).play();
    }

    public void playStampSound() {
        int index = (int) random(1, 22);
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
}
