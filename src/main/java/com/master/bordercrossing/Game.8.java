package com.master.bordercrossing;
import android.util.Log;
import java.util.Calendar;
import java.util.Objects;

import processing.core.PApplet;
import processing.core.PImage;

public class Game extends PApplet {

    DatabaseManager databaseManager;
    Renderer renderer;
    VehicleManager vehicleManager;
    PersonManager personManager;
    DifficultyManager difficultyManager;
    Data data;
    RandomItemManager randomItemManager;
    DateManager dateManager;
    NotificationManager notificationManager;
    ConversationManager conversationManager;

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
                PApplet.println("CREATED PERSON WITH TRAILER");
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
                    shouldHaveVehiclePermit = false;
                    shouldHaveTrailerPermit = true;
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

            // This goes back 365 days per year of age plus 0..363 extra days. Age 30 gives 10950
            // to 11313 days.
            int daysToGoBack = floor(age * 365 + floor(random(364)));
            dateOfBirth.add(Calendar.DAY_OF_YEAR, -daysToGoBack);

            // Calendar.MONTH is zero-based, hence +1. The parts are not zero-padded, for example
            // "2001-3-7".
            dob = parseInt(dateOfBirth.get(Calendar.YEAR)) + "-" + parseInt(dateOfBirth.get(Calendar.MONTH) + 1) +"-"+parseInt(dateOfBirth.get(Calendar.DAY_OF_MONTH));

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
            PImage fakeImage;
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
                            fakeImage = data.male_youngAdultImages.get(randomIndex).copy();
                            return fakeImage;
                        }
                    }
                    else //Female
                    {
                        int randomIndex = floor(random(data.female_youngAdultImages.size()));
                        if(randomIndex != imageIndex)
                        {
                            fakeImage = data.female_youngAdultImages.get(randomIndex).copy();
                            return fakeImage;
                        }
                    }
                    break;
                case "adult":
                    if(Objects.equals(sex, "M")) {
                        int randomIndex = floor(random(data.male_adultImages.size()));
                        if(randomIndex != imageIndex)
                        {
                            fakeImage = data.male_adultImages.get(randomIndex).copy();
                            return fakeImage;
                        }
                    }
                    else //Female
                    {
                        int randomIndex = floor(random(data.female_adultImages.size()));
                        if(randomIndex != imageIndex)
                        {
                            fakeImage = data.female_adultImages.get(randomIndex).copy();
                            return fakeImage;
                        }
                    }
                    break;
                case "senior":
                    if(Objects.equals(sex, "M")) {
                        int randomIndex = floor(random(data.male_seniorImages.size()));
                        if(randomIndex != imageIndex)
                        {
                            fakeImage = data.male_seniorImages.get(randomIndex).copy();
                            return fakeImage;
                        }
                    }
                    else //Female
                    {
                        int randomIndex = floor(random(data.female_seniorImages.size()));
                        if(randomIndex != imageIndex)
                        {
                            fakeImage = data.female_seniorImages.get(randomIndex).copy();
                            return fakeImage;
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
            if(random(25) < 1 && (imageToUse = getFakeImage()) != null) fakeImage = true;
            if(imageToUse == null){
                imageToUse = image.copy();
            }

            // The background height cancels out, so the scale is always 1/1.7, about 0.588,
            // whatever its size. A 300 px wide portrait becomes 176 px wide.
            float scale = (float) (data.driversLicenseBackground.height/1.7/data.driversLicenseBackground.height);
            imageToUse.resize(floor((float) imageToUse.width * scale), floor((float) imageToUse.height * scale));

            driversLicense = new DriversLicense(firstname, lastname, sex, dob, imageToUse, insideVehicle.type, fakeImage);
            hasDriversLicense = true;

        }

        void initVehiclePermit(PImage image)
        {
            // With no vehicle image, no permit is made and hasVehiclePermit stays as it was.
            if(image == null) return;

            PImage imageToUse = image.copy();
            imageToUse.resize(floor(data.vehiclePermitBackground.width/4f), 0);
            vehiclePermit = new VehiclePermit(firstname, lastname, sex, imageToUse, driversLicense.licenseID, insideVehicle.type, insideVehicle.weight);
            hasVehiclePermit = true;
        }

        void initTrailerPermit(PImage image, int trailerImageIndex)
        {
            PApplet.println("INIT TRAILER PERMIT");
            // With no trailer image, no permit is made, and checkForIssues skips the trailer
            // checks when hasTrailerPermit is false.
            if(image == null){
                PApplet.println("NO IMAGE");
                return;
            }

            PImage imageToUse = image.copy();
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
                    int scaledWidth = floor(data.roadBackground.height/4f);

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
                            float r2 = red(fakeTrailer.pixels[y * fakeTrailer.width + x]);
                            float g2 = green(fakeTrailer.pixels[y * fakeTrailer.width + x]);
                            float b2 = blue(fakeTrailer.pixels[y * fakeTrailer.width + x]);
                            if (abs(r2 - red(renderer.vehicleColourReplaceShadeTarget)) < 3 &&
                                    abs(g2 - green(renderer.vehicleColourReplaceShadeTarget)) < 3 &&
                                    abs(b2 - blue(renderer.vehicleColourReplaceShadeTarget)) < 3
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
                float vehicleFrontDistance = insideVehicle.location.x + insideVehicle.size.x - (vehicleManager.stopLocation);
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
            openInterstitalAd();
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

}
