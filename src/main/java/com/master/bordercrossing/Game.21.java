package com.master.bordercrossing;

import android.util.Log;

import java.util.ArrayList;

import ketai.data.KetaiSQLite;

import processing.core.PApplet;

public class Game extends PApplet {
	ToolShelfManager toolShelfManager;
	SettingsManager settingsManager;
	AchievementManager achievementManager;
	ThemeManager     themeManager;
	Data            data;
	
	KetaiSQLite db;
	GUI gui;
	
	// Creates and seeds the tables, reads and writes player stats, theme selections and purchases,
	// and tracks collected random items.
	public class DatabaseManager{
		int localCoins;
		int localCorrectAnswers;
		int localLevel;
		int localLevelUpExperience;
		int localReputation;
		boolean noAds = false;
		   String CREATE_SETTINGS_TABLE_SQL = "CREATE TABLE settings ( _id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, state INTEGER NOT NULL);";
		   String CREATE_LAST_WATCHED_AD_TABLE_SQL = "CREATE TABLE last_watched_ad ( _id INTEGER PRIMARY KEY AUTOINCREMENT, last_watched INTEGER NOT NULL DEFAULT 0);";
		   String CREATE_DATE_TABLE_SQL = "CREATE TABLE date ( _id INTEGER PRIMARY KEY AUTOINCREMENT, day INTEGER NOT NULL DEFAULT 1, month INTEGER NOT NULL DEFAULT 1, year INTEGER NOT NULL DEFAULT 1, minutes INTEGER NOT NULL DEFAULT 0);";
		   String CREATE_RANDOM_ITEM_INDEX_COLLECTED_SQL = "CREATE TABLE random_items_collected ( _id INTEGER PRIMARY KEY AUTOINCREMENT, index_collected INTEGER NOT NULL DEFAULT 0);";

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
			        	// clock, with minutes at 0.
			        	db.execute("INSERT into date (`day`,`month`,`year`,`minutes`) VALUES ('"+day()+"','"+month()+"','"+year()+"','0')");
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
			   ArrayList<Integer> arrayList = new ArrayList<Integer>();
			      if(!isConnected()){ System.out.println("getRandomItemsCollected:not connected"); return null; }

			       try {
			    	   db.query("SELECT * FROM random_items_collected");
			    	   while (db.next()) {
			    		   arrayList.add( db.getInt("index_collected") );
			    	   }
			        } catch (Exception e) { Log.e("Game", e.getMessage()); }
				  return arrayList;
			   }
		   
		   public boolean isRandomItemCollected(int index){
		      ArrayList<Integer> arrayList = getRandomItemsCollected();
		      // No connection is treated as not collected.
		      if(arrayList==null){
		    	  return false;
		      }
		      for(Integer i : arrayList){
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
	}
}
