package com.master.bordercrossing;

import java.util.ArrayList;

import processing.core.PApplet;
import processing.core.PFont;
import processing.core.PGraphics;
import processing.core.PImage;

public class Game extends PApplet {
  Data data;
  GateManager gateManager;
  ToolShelfManager toolShelfManager;
  DatabaseManager databaseManager;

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
      officialText = createFont("fonts/OfficialText.vlw", 32);
      simpleHandwriting = createFont("fonts/Handwriting.vlw", 32);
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
}
