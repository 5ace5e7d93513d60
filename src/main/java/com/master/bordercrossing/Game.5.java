package com.master.bordercrossing;
import java.util.Calendar;
import java.util.Objects;

import processing.core.PApplet;
import processing.core.PGraphics;
import processing.core.PImage;
import processing.core.PVector;

public class Game extends PApplet{
    Data data;
    public GameState gameState = GameState.Startup;
    DateManager dateManager;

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
            nameIsIncorrect = false;

            // With a 1 in 25 chance the name is swapped. nameIsIncorrect stays false if the same
            // name happens to be drawn.
            if (random(25) < 1 ) {
                makeNameIncorrect();
            }

            this.sex = sex;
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
            expiredDate = parseInt(currentDate.get(Calendar.YEAR)) + "-" + parseInt(currentDate.get(Calendar.MONTH) + 1) + "-" + parseInt(currentDate.get(Calendar.DAY_OF_MONTH));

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
            int text = floor(backgroundFull.width / 20);
            int lineSpacing = text + floor(text / 4);

            fullTexture.textSize(text);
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

                lastname = data.lastNames[round(random(data.lastNames.length - 1))];
                nameIsIncorrect = true;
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



}
