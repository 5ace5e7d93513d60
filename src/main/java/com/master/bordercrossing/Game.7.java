package com.master.bordercrossing;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Objects;

import processing.core.PApplet;
import processing.core.PGraphics;
import processing.core.PImage;
import processing.core.PVector;

/**
 * The inner document classes are non-static, so they use this sketch's random(), mouse position,
 * screen size, drawing calls and the data and manager fields directly.
 */
public class Game extends PApplet{
    public GameState gameState = GameState.Startup;
    SettingsManager settingsManager;
    DatabaseManager databaseManager;
    NotificationManager notificationManager;
    ConversationManager conversationManager;
    ToolShelfManager toolShelfManager;
    DateManager dateManager;

    Data data;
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
            nameIsIncorrect = false;
            this.fakeImage = fakeImage;
            // About 1 in 25 licenses get a changed name. makeNameIncorrect reads the data name
            // arrays, so data must be loaded first.
            if (random(25)<1){
                makeNameIncorrect();
            }
            sex = _sex;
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
            expiredDate = parseInt(date.get(Calendar.YEAR)) + "-" + parseInt(date.get(Calendar.MONTH)+1) + "-" + parseInt(date.get(Calendar.DATE));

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
         * the current one. A new last name is drawn about 1 in 3 times and always sets the flag.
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
                lastname = data.lastNames[round(random(data.lastNames.length-1))];
                nameIsIncorrect = true;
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
            nameIsIncorrect = false;
            canBeStamped = false;
            this.fakeImage = fakeImage;
            if (random(25)<1){
                makeNameIncorrect();
            }
            sex = _sex;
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
            expiredDate = parseInt(date.get(Calendar.YEAR)) + "-" + parseInt(date.get(Calendar.MONTH)+1) + "-" + parseInt(date.get(Calendar.DATE));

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
                lastname = data.lastNames[round(random(data.lastNames.length-1))];
                nameIsIncorrect = true;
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
}
