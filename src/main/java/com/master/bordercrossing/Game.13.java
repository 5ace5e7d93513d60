package com.master.bordercrossing;

import java.util.ArrayList;

import processing.core.PApplet;
import processing.core.PGraphics;
import processing.core.PImage;
import processing.core.PVector;

public class Game extends PApplet {
    // Classes -----------------------------------------------------------------
    ConversationManager conversationManager;
    Data data;
    DatabaseManager databaseManager;
    DateManager dateManager;
    GateManager gateManager;
    GUI gui;
    PersonManager personManager;
    RandomItemManager randomItemManager;
    Renderer renderer;
    SettingsManager settingsManager;
    ToolShelfManager toolShelfManager;
    VehicleManager vehicleManager;



    // Variables ----------------------------------------------------------------
    public GameState gameState = GameState.Startup;



    // Integer -----------------------------------------------------------------
    int updateFPS = 60; // How many times our program logic updates per second.



    // Boolean -----------------------------------------------------------------
    boolean UPDATE_SYMBOLS; // Lets us know if we should create a new set of textual symbols.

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
                        // This local name shadows the field but refers to the same list.
                        ArrayList < ConversationElement > conversationElements = this.conversationElements;
                        int elementNum = i - 1;

                        newConversationElement.posY = conversationElements.get(elementNum).posY + this.conversationElements.get(elementNum).size.y;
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
            float reputationBorderlessPosX = (-reputationBarSize.x / 2) + map((float) databaseManager.localReputation, minReputation, maxReputation, reputationBarSize.x / 2, -reputationBarSize.x / 2); // The reputation's x position without the border affected.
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
            String reputationGradeRating = gradeLetters[(int) map((float) reputation, minReputation, maxReputation, 0, 16)];

            return reputationGradeRating;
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
}
