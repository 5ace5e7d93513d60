package com.master.bordercrossing;
import java.util.Calendar;
import java.util.Objects;

import processing.core.PApplet;
import processing.core.PGraphics;
import processing.core.PImage;
import processing.core.PVector;

public class Game extends PApplet {
    Data data;
    public GameState gameState = GameState.Startup;
    DateManager dateManager;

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

            this.sex = sex;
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
            expiredDate = parseInt(expDate.get(Calendar.YEAR)) + "-" + parseInt(expDate.get(Calendar.MONTH) + 1) + "-" + parseInt(expDate.get(Calendar.DAY_OF_MONTH));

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
                if (random(20) < 1) {
                    commercial = true;
                } else {
                    commercial = false;
                }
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
            float offsetX = 10;
            fullTexture.stroke(0);
            fullTexture.strokeWeight(1 * displayDensity);
            fullTexture.fill(100);
            fullTexture.rect(offsetX, backgroundFull.height / 4.0f, image.width + paddingPixels * 2, image.height + paddingPixels * 2);
            fullTexture.noStroke();
            fullTexture.image(image, offsetX + paddingPixels, backgroundFull.height / 4.0f + paddingPixels);

            //TITLE
            fullTexture.fill(255);
            fullTexture.textFont(data.officialText, 16);
            fullTexture.textSize(floor(backgroundFull.height / 8.0f));
            String vhct = "VEHICLE PERMIT";
            if (commercial) {
                // The title wording is chosen at random here. It is not stored, so it is fixed
                // once the texture is drawn.
                if (random(3) < 1) {
                    fullTexture.textSize(floor(backgroundFull.height / 10.0f));
                    vhct = "COMMERCIAL VEHICLE PERMIT";
                } else {
                    fullTexture.textSize(floor(backgroundFull.height / 10.0f));
                    vhct = "ENHANCED VEHICLE PERMIT";
                }
                if (commercialTypeIncorrect) {
                    fullTexture.textSize(floor(backgroundFull.height / 8.0f));
                    vhct = "VEHICLE PERMIT";
                }
            }
            fullTexture.text(vhct, offsetX, backgroundFull.height / 8.0f + offsetX);

            //OTHER INFORMATION

            float otherPosX = floor(offsetX + image.width + offsetX + paddingPixels * 2);
            double otherPosY = backgroundFull.height / 3.5;
            fullTexture.fill(0);

            int fontSize = floor(backgroundFull.width / 20.0f);
            // For a background 400 wide, fontSize is 20 and lineHeight is 25.
            int lineHeight = fontSize + floor(fontSize / 4.0f);
            fullTexture.textSize(fontSize);

            fullTexture.text("For License: " + vehiclePermitID, otherPosX, (float) (otherPosY));
            fullTexture.text("LN: " + lastname, otherPosX, (float) (otherPosY + lineHeight));
            fullTexture.text("FN: " + firstname, otherPosX, (float) (otherPosY + lineHeight * 2));
            fullTexture.text("TYPE: " + vehicleType, otherPosX, (float) (otherPosY + lineHeight * 3));
            fullTexture.text("MAX-WEIGHT: " + allowedWeight, otherPosX, (float) (otherPosY + lineHeight * 4));
            fullTexture.text("Exp: " + expiredDate, otherPosX, (float) (otherPosY + lineHeight * 5));

            //SIGNATURE
            fullTexture.textFont(data.simpleHandwriting, 16);
            fullTexture.text(firstname + " " + lastname, offsetX, backgroundFull.height / 4.0f + image.height + paddingPixels * 2 + 20);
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
                lastname = data.lastNames[round(random(data.lastNames.length - 1))];
                nameIsIncorrect = true;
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
}
