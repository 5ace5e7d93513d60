package com.master.bordercrossing;

import java.util.ArrayList;

import processing.core.PApplet;
import processing.core.PGraphics;
import processing.core.PImage;
import processing.core.PVector;

public class Game extends PApplet {

    // region (INIT)
    //all data for everything like images, sounds, etc
    Data data;
    Renderer renderer;
    ReputationManager reputationManager;
    ToolShelfManager toolShelfManager;
    DatabaseManager databaseManager;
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
            int tempDifficulty = floor(map(databaseManager.localReputation, reputationManager.minReputation, reputationManager.maxReputation, MIN_DIFFICULTY, MAX_DIFFICULTY));
            difficulty = tempDifficulty;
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
            magnifyingGlassButton.resize(floor((buttonSize.x)), floor((buttonSize.y)));
            magnifyingGlassButtonDown = loadImage("ui/magnifyingGlassButtonDown.png");
            magnifyingGlassButtonDown.resize(floor((buttonSize.x)), floor((buttonSize.y)));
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
            backgroundItem.resize(floor((backgroundItem.width / 3.0f) * displayDensity), 0);
            // Must follow the resize of backgroundItem, because the full size is taken from the
            // item's already scaled width. With a 300 px source at density 2, the item becomes 200
            // px wide and the full image floor(200 / 1.5 * 2) = 266 px. A height of 0 keeps the
            // aspect ratio.
            backgroundFull.resize(floor((backgroundItem.width / 1.5f) * displayDensity), 0);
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
                translate(randomItemPOS.x, randomItemPOS.y + (backgroundFull.height / 2.0f));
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


}
