package com.master.bordercrossing;

import android.util.Log;

import ketai.data.KetaiSQLite;

import processing.core.PApplet;

public class Game extends PApplet {
  AchievementManager achievementManager;
  KetaiSQLite db;
  ReputationManager reputationManager;
  SettingsManager settingsManager;

  // Reads and writes player stats, dates, settings and ad timing through the SQLite helper.
  public class DatabaseManager {

    String CREATE_SETTINGS_TABLE_SQL = "CREATE TABLE settings ( "+
                   "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                   "name TEXT NOT NULL, " +
                   "state INTEGER NOT NULL);";
    
    int localCoins, localReputation, localLevel, localExperience, localLevelUpExperience;
    boolean noAds, viewedTutorial;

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
      int month = month();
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
    
    String CREATE_LAST_WATCHED_AD_TABLE_SQL = "CREATE TABLE last_watched_ad ( "+
    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
    "last_watched INTEGER NOT NULL DEFAULT 0);";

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
        settingsManager.setSetting(db.getString("name"), PApplet.parseBoolean(db.getInt("state")));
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
  }//end of DatabaseManager
  
}
