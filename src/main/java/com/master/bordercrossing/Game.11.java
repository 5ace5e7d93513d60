package com.master.bordercrossing;

import java.util.ArrayList;

import processing.core.PApplet;
import processing.core.PGraphics;
import processing.core.PImage;
import processing.core.PVector;

public class Game extends PApplet {

    //managers
    Data data;
    DateManager dateManager;
    DifficultyManager difficultyManager;
    TimelineManager timelineManager;
    RandomItemManager randomItemManager;

    int updateFPS = 60;

    /**
     * Everything is built once in the constructor. data and dateManager must be ready before a
     * newspaper is created.
     */
    public class Newspaper {

        PGraphics newspaper;

        //stuff to print
        int peopleLetIn, peopleDenied, totalChecked;
        int correctAnswers, wrongAnswers;
        int badPeopleLetIn, goodPeopleDenied;
        int carsLetIn, trucksLetIn;
        int weightCrossedBorder;

        //for displaying the window
        boolean isBeingClosed;
        float closedAmount;

        PVector size;
        String title;
        String headline;
        String story;
        String article;
        String caption;
        String source;
        String date;

        Newspaper(int peopleLetIn, int peopleDenied, int correctAnswers, int wrongAnswers, int badPeopleLetIn, int goodPeopleDenied, int carsLetIn, int trucksLetIn, int weightCrossedBorder) {
            //people
            this.peopleLetIn = peopleLetIn;
            this.peopleDenied = peopleDenied;
            // Everyone checked was either let in or denied, so the total is the sum of the two.
            this.totalChecked = peopleLetIn + peopleDenied;
            //correctness
            this.correctAnswers = correctAnswers;
            this.wrongAnswers = wrongAnswers;
            this.badPeopleLetIn = badPeopleLetIn;
            this.goodPeopleDenied = goodPeopleDenied;
            //stuff
            this.carsLetIn = carsLetIn;
            this.trucksLetIn = trucksLetIn;
            this.weightCrossedBorder = weightCrossedBorder;
            //window
            isBeingClosed = false;
            closedAmount = 0;
            //stuff about the newspaper
            size = new PVector(width - displayDensity * 20, height - displayDensity * 20);
            title = "The Daily News";
            headline = "Border Control";

            // headline
            String[] titles;
            String tone;

            // A tier is reached only if both counts are under its limit, so the worse count
            // decides. For example, 1 good person denied and 3 bad let in gives "good". A title
            // file with no lines makes the index below out of range.
            if (this.goodPeopleDenied == 0 && this.badPeopleLetIn == 0) {
                titles = loadStrings("newspaper/perfect_titles.txt");
                headline = titles[(int) random(titles.length)];
                tone = "perfect";
            } else if (this.goodPeopleDenied < 2 && this.badPeopleLetIn < 2) {
                titles = loadStrings("newspaper/almost_perfect_titles.txt");
                headline = titles[(int) random(titles.length)];
                tone = "almost perfect";
            } else if (this.goodPeopleDenied < 4 && this.badPeopleLetIn < 4) {
                titles = loadStrings("newspaper/good_titles.txt");
                headline = titles[(int) random(titles.length)];
                tone = "good";
            } else if (this.goodPeopleDenied < 6 && this.badPeopleLetIn < 6) {
                titles = loadStrings("newspaper/okay_titles.txt");
                headline = titles[(int) random(titles.length)];
                tone = "okay";
            } else if (this.goodPeopleDenied < 8 && this.badPeopleLetIn < 8) {
                titles = loadStrings("newspaper/bad_titles.txt");
                headline = titles[(int) random(titles.length)];
                tone = "bad";
            } else {
                titles = loadStrings("newspaper/terrible_titles.txt");
                headline = titles[(int) random(titles.length)];
                tone = "terrible";
            }

            // story
            String firstStory = getStory();
            String nextStory = getStory();
            int i = 0;
            // The retries stop after 10 so a story file with one line cannot loop forever. After
            // that, a repeat story is kept.
            while (nextStory.equals(firstStory) && i < 10) {
                nextStory = getStory();
                i++;
            }
            story = firstStory + " " + nextStory;
            // random(3) < 1 adds a third story about one time in three.
            if (random(3) < 1) {
                String nnStory = getStory();
                i = 0;
                while ((nnStory.equals(firstStory) || nnStory.equals(nextStory)) && i < 10) {
                    nnStory = getStory();
                    i++;
                }
                story += " " + nnStory;
            }

            // article
            String[] templates = loadStrings("newspaper/templates/goodOrBad.txt");
            // The article starts with the tone sentence. Later template lines are joined with no
            // separator, so each line must carry its own spacing.
            article = templates[(int) random(templates.length)].replace("%value%", tone);


            String[] lines;

            // A count of zero picks from the zero folder so it gets its own phrasing. %value% is
            // still replaced if that line contains it.
            if (totalChecked == 0) {
                lines = loadStrings("newspaper/templates/zero/totalChecked.txt");
            } else {
                lines = loadStrings("newspaper/templates/totalChecked.txt");
            }
            article += lines[(int) random(lines.length)].replace("%value%", totalChecked + "");


            if (this.peopleLetIn == 0) {
                lines = loadStrings("newspaper/templates/zero/peopleLetIn.txt");
            } else {
                lines = loadStrings("newspaper/templates/peopleLetIn.txt");
            }
            article += lines[(int) random(lines.length)].replace("%value%", this.peopleLetIn + "");

            if (this.peopleDenied == 0) {
                lines = loadStrings("newspaper/templates/zero/peopleDenied.txt");
            } else {
                lines = loadStrings("newspaper/templates/peopleDenied.txt");
            }
            article += lines[(int) random(lines.length)].replace("%value%", this.peopleDenied + "");

            if (this.correctAnswers == 0) {
                lines = loadStrings("newspaper/templates/zero/correctAnswers.txt");
            } else {
                lines = loadStrings("newspaper/templates/correctAnswers.txt");
            }
            article += lines[(int) random(lines.length)].replace("%value%", this.correctAnswers + "");

            if (this.wrongAnswers == 0) {
                lines = loadStrings("newspaper/templates/zero/wrongAnswers.txt");
            } else {
                lines = loadStrings("newspaper/templates/wrongAnswers.txt");
            }
            article += lines[(int) random(lines.length)].replace("%value%", this.wrongAnswers + "");

            if (this.badPeopleLetIn == 0) {
                lines = loadStrings("newspaper/templates/zero/badPeopleLetIn.txt");
            } else {
                lines = loadStrings("newspaper/templates/badPeopleLetIn.txt");
            }
            article += lines[(int) random(lines.length)].replace("%value%", this.badPeopleLetIn + "");

            if (this.goodPeopleDenied == 0) {
                lines = loadStrings("newspaper/templates/zero/goodPeopleDenied.txt");
            } else {
                lines = loadStrings("newspaper/templates/goodPeopleDenied.txt");
            }
            article += lines[(int) random(lines.length)].replace("%value%", this.goodPeopleDenied + "");

            if (this.carsLetIn == 0) {
                lines = loadStrings("newspaper/templates/zero/carsLetIn.txt");
            } else {
                lines = loadStrings("newspaper/templates/carsLetIn.txt");
            }
            article += lines[(int) random(lines.length)].replace("%value%", this.carsLetIn + "");

            if (this.trucksLetIn == 0) {
                lines = loadStrings("newspaper/templates/zero/trucksLetIn.txt");
            } else {
                lines = loadStrings("newspaper/templates/trucksLetIn.txt");
            }
            article += lines[(int) random(lines.length)].replace("%value%", this.trucksLetIn + "");

            if (this.weightCrossedBorder == 0) {
                lines = loadStrings("newspaper/templates/zero/weightCrossedBorder.txt");
            } else {
                lines = loadStrings("newspaper/templates/weightCrossedBorder.txt");
            }
            article += lines[(int) random(lines.length)].replace("%value%", this.weightCrossedBorder + "");

            caption = "Border Control";
            source = "The Daily News";

            date = dateManager.getDate();

            createNewspaperGraphics();
        }

        /**
         * The story file is read again on every call, which happens up to three times per
         * newspaper.
         */
        String getStory() {
            String[] stories = loadStrings("stories/stories.txt");
            return stories[(int) random(stories.length)];
        }

        PImage getBackgroundImage() {
            return loadImage("images/newspaperBackgrounds/background_1.png");
        }

        void createNewspaperGraphics() {
            PImage backgroundImage = getBackgroundImage();
            newspaper = createGraphics((int) size.x, (int) size.y);
            newspaper.beginDraw();
            newspaper.image(backgroundImage, 0, 0, size.x, size.y);

            newspaper.textFont(data.simpleWriting);
            newspaper.fill(0);

            newspaper.textAlign(CENTER);
            newspaper.textSize(displayDensity * 20);
            newspaper.text(title, size.x / 2, displayDensity * 20);

            newspaper.textSize(displayDensity * 30);
            if (textWidth(headline) > size.x - (displayDensity * 20)) {
                newspaper.textSize(displayDensity * 25);
            }
            if (textWidth(headline) > size.x - (displayDensity * 20)) {
                newspaper.textSize(displayDensity * 20);
            }
            newspaper.text(headline, size.x / 2, displayDensity * 50);

            newspaper.textSize(15 * displayDensity);
            String[] words = article.split(" ");
            StringBuilder line = new StringBuilder();
            ArrayList<String> lines = new ArrayList<>();
            for (String word : words) {
                // A word joins the line only if the line still fits 20 * density inside the page
                // width. If the first word is too wide, an empty line is added before it.
                if (textWidth(line + word) < size.x - (displayDensity * 20)) {
                    line.append(word).append(" ");
                } else {
                    lines.add(line.toString());
                    line = new StringBuilder(word + " ");
                }
            }
            if (line.length() > 0) {
                lines.add(line.toString());
            }

            for (int i = 0; i < lines.size(); i++) {
                newspaper.text(lines.get(i), size.x / 2, displayDensity * 80 + i * 20 * displayDensity);
            }

            // The number of article lines sets where the story starts.
            int articleEnd = lines.size();

            words = story.split(" ");
            line = new StringBuilder();
            lines = new ArrayList<>();
            for (String word : words) {
                if (textWidth(line + word) < size.x - (displayDensity * 20)) {
                    line.append(word).append(" ");
                } else {
                    lines.add(line.toString());
                    line = new StringBuilder(word + " ");
                }
            }
            if (line.length() > 0) {
                lines.add(line.toString());
            }

            float defaultHeight = displayDensity * 80 + (articleEnd * 20) * displayDensity;
            for (int i = 0; i < lines.size(); i++) {
                // The story starts one row, 20 * density, below the last article line, leaving a
                // gap.
                newspaper.text(lines.get(i), size.x / 2, displayDensity * 20 + defaultHeight + i * 20 * displayDensity);
            }

            newspaper.textSize(displayDensity * 10);
            newspaper.text(caption, size.x / 2, size.y - displayDensity * 20 - displayDensity * 5);

            newspaper.textSize(displayDensity * 10);
            newspaper.text(source, size.x / 2, size.y - displayDensity * 10 - displayDensity * 5);

            newspaper.textSize(displayDensity * 10);
            newspaper.text(date, size.x / 2, size.y - displayDensity * 5);

            newspaper.endDraw();
        }

        void update() {
            if (isBeingClosed) {
                if (closedAmount <= 1) {
                    // Closing speeds up as it goes: map() turns closedAmount 0..1 into a step of
                    // 0.01..0.05, so the first step is 0.01 and steps near the end are close to
                    // 0.05. The value passes 1 by up to one step before the else branch runs.
                    closedAmount += map(closedAmount, 0, 1, 0.01f, 0.05f);
                } else {
                    isBeingClosed = false;
                    // The close ends by clearing the timeline's flag, and the newspaper is no
                    // longer shown from then on.
                    timelineManager.showingNewspaper = false;
                }
            } else {
                if (closedAmount > 0) {
                    // When the close is not being held, the progress slides back by 0.01 per
                    // update. A close only finishes if the hold lasts until closedAmount passes 1.
                    closedAmount -= 0.01f;
                }
            }
        }

        /**
         * A click only starts the close. stopHolding() cancels it, so the player must hold for the
         * whole close.
         */
        void clicked() {
            if (!isBeingClosed) {
                isBeingClosed = true;
            }
        }

        void stopHolding() {
            if (isBeingClosed) {
                isBeingClosed = false;

            }
        }
    }

    public class TrashCan {

        PVector position;
        PVector size;

        PImage trash_can;

        TrashCan() {
            initVariables();
            initImages();
        }

        void initVariables() {
            // The position and size come from the loaded background images, so data must be filled
            // before a TrashCan is made.
            position = new PVector(data.itemsBackground.width + displayDensity * 115, height - displayDensity * 15);
            size = new PVector((data.workspaceBackground.width - data.workspaceBackground.height / 4f) - (displayDensity * 120), displayDensity * 30);
        }

        void initImages() {
            trash_can = loadImage("images/trash_can.png");
            trash_can.resize((int) size.x, (int) size.y);
        }

        boolean isOverTrash(float x, float y) {
            // Strict comparisons leave the border itself out of the hit area.
            return x > position.x && x < position.x + size.x && y > position.y && y < position.y + size.y;
        }

        void render() {
            image(trash_can, position.x, position.y);
        }
    }

    public class RuleBook {

        PGraphics rulebook;

        PVector size;
        PVector position;
        int currentImageIndex;
        PImage image;

        boolean ruleBookOpened;

        RuleBook() {
            size = new PVector(0, 0);
            size.y = data.workspaceBackground.height / 2f;
            // The rule book icon is half as wide as it is tall and sits in the bottom-right
            // corner.
            size.x = size.y * 0.5f;
            position = new PVector(width - size.x, height - size.y);
            currentImageIndex = 0;
            //resize
            image = data.ruleBook.copy();
            image.resize((int) size.x, (int) size.y);
            ruleBookOpened = false;
        }

        void createGraphic() {

            float padding = 16 * displayDensity;
            // The page covers the whole window, which is why render() draws it at 0, 0.
            rulebook = createGraphics(width, height);
            rulebook.beginDraw();

            rulebook.image(data.ruleBookBackground, padding, padding, width - padding * 2, height - padding * 2);

            rulebook.fill(0);
            rulebook.textFont(data.simpleWriting, 32);
            rulebook.textSize(32 * displayDensity);
            rulebook.textAlign(CENTER);
            float currentY = padding * 3;
            rulebook.text("Rule Book", width / 2f, currentY);
            currentY += 32 * displayDensity;
            rulebook.textSize(18 * displayDensity);
            rulebook.textAlign(LEFT);
            float randomSpace = 16 * displayDensity;
            float randomSpace2 = 4 * displayDensity;
            rulebook.text("The following is a list of rules that must be followed in order to pass the checkpoint:", padding * 2, currentY);
            //reasons
            currentY += (18 * displayDensity) + randomSpace2;
            rulebook.textSize(16 * displayDensity);
            rulebook.text("- The person is 18 or older.", padding * 2, currentY);
            currentY += randomSpace + randomSpace2;
            //passport rules
            rulebook.text("- Passport is not expired, the name is correct, and the image is not fake.", padding * 2, currentY);
            currentY += randomSpace + randomSpace2;
            // Rules are added by difficulty: licence rules from 2, vehicle permit rules from 4,
            // trailer permit rules from 6.
            int difficulty = difficultyManager.getDifficulty();
            if (difficulty >= 2) {
                //license rules
                rulebook.text("- Drivers License is not expired, the name is correct, and the image is not fake.", padding * 2, currentY);
                currentY += randomSpace + randomSpace2;
                rulebook.text("- Drivers License should be commercial or enhanced if the person is driving a truck.", padding * 2, currentY);
                currentY += randomSpace + randomSpace2;
            }
            if (difficulty >= 4) {
                //vehicle permit rules
                rulebook.text("- Vehicle Permit is not expired and the name is correct.", padding * 2, currentY);
                currentY += randomSpace + randomSpace2;
                rulebook.text("- Vehicle Permit type is correct and the vehicle is not over the max weight.", padding * 2, currentY);
                currentY += randomSpace + randomSpace2;
                rulebook.text("- Vehicle Permit ID should be the same as the Drivers License.", padding * 2, currentY);
                currentY += randomSpace + randomSpace2;
            }
            if (difficulty > 5) {
                //trailer permit rules
                rulebook.text("- Trailer Permit is not expired, the name is correct, and the image is correct.", padding * 2, currentY);
                currentY += randomSpace + randomSpace2;
                rulebook.text("- Trailer Permit type is correct.", padding * 2, currentY);
                currentY += randomSpace + randomSpace2;
                rulebook.text("- Trailer Permit ID should be the same as the Drivers License.", padding * 2, currentY);
            }
        }

        void renderItem() {
            image(image, position.x, position.y, size.x, size.y);
        }

        void render() {
            if (ruleBookOpened) {
                image(rulebook, 0, 0);
            }
        }

        boolean clicked() {
            if (mouseX > position.x && mouseX < position.x + size.x && mouseY > position.y && mouseY < position.y + size.y) {
                // The page is rebuilt on each open so it shows the current difficulty.
                createGraphic();
                ruleBookOpened = true;
                return true;
            }
            return false;
        }

    }

    public class TickerPrinter {

        ArrayList<String> lines;
        PImage ticketBeingPrintedImage;
        boolean ticketBeingPrinted;
        float printProgress;

        PVector size;
        PVector position;
        PImage image;

        int ticketWidth;

        TickerPrinter() {
            //init variables
            ticketBeingPrinted = false;
            printProgress = 0;
            //size and position
            size = new PVector(0, 0);
            size.y = displayDensity * 30;
            size.x = displayDensity * 100;
            position = new PVector(data.windowBackground.width + displayDensity * 10, height - size.y);
            //load image
            image = data.ticketPrinter.copy();
            image.resize((int) size.x, (int) size.y);
            //other
            ticketWidth = PApplet.floor(size.x);
        }

        /**
         * Every ticket starts from a fresh list. addLineToTicket() and printTicket() need this to
         * have run first, or lines is null.
         */
        void startNewTicket(String name, String date) {
            lines = new ArrayList<>();
            //write name
            addLineToTicket("Name: " + name);
            //write date
            addLineToTicket("Date: " + date);
        }

        void addLineToTicket(String newLine) {
            // textWidth() below measures with the applet's own text size, so that size is set to
            // match the 10 * density used in printTicket().
            textSize(displayDensity * 10);
            // Split the text into words
            ArrayList<String> linesToAdd = new ArrayList<>();
            String[] words = newLine.split(" ");

            // Variable to store current line
            String currentLine = "- ";

            // Loop through words and add to line until it exceeds the max width
            for (int i = 0; i < words.length; i++) {
                // Words wrap at ticketWidth minus 12 * density. The first line starts with "- "
                // and later lines start with two spaces. If the first word alone is too wide, a
                // line holding only "- " is added first.
                if (textWidth(currentLine + words[i]) < ticketWidth - displayDensity * 12) {
                    currentLine += words[i] + " ";
                } else {
                    linesToAdd.add(currentLine); // Add the completed line to the list
                    currentLine = "  " + words[i] + " "; // Start a new line with 2 extra spaces
                }
            }
            linesToAdd.add(currentLine);

            // The trailing space is trimmed so the period lands right after the last word.
            linesToAdd.set(linesToAdd.size() - 1, linesToAdd.get(linesToAdd.size() - 1).trim());
            linesToAdd.set(linesToAdd.size() - 1, linesToAdd.get(linesToAdd.size() - 1) + ".");

            //add lines to main list
            lines.addAll(linesToAdd);
        }

        void printTicket() {
            int ticketStart = PApplet.floor(displayDensity * 20);
            // The height holds the header plus two spare rows of 12 * density each. For example,
            // with 3 lines at density 1 it is (3 + 2) * 12 + 20 = 80 px.
            int ticketHeight = PApplet.floor(((lines.size() + 2) * 12) * displayDensity) + ticketStart;
            //calc some stuff
            PGraphics graphics;
            graphics = createGraphics(ticketWidth, ticketHeight);
            graphics.beginDraw();
            //draw background
            graphics.fill(200);
            graphics.stroke(180);
            graphics.strokeWeight(4 * displayDensity);
            graphics.rect(0, 0, ticketWidth, ticketHeight);
            //draw edges
            float dashLength = displayDensity * 3;
            float gapLength = displayDensity * 6;
            // Dashes run the full height on both edges, 5 * density in from each side, one dash
            // every 9 * density.
            for (float i = 0; i < ticketHeight; i += dashLength + gapLength) {
                graphics.line(displayDensity * 5, i, displayDensity * 5, i + dashLength);
                graphics.line(ticketWidth - displayDensity * 5, i, ticketWidth - displayDensity * 5, i + dashLength);
            }
            //write text
            graphics.textAlign(CENTER, TOP);
            graphics.textFont(data.officialText);
            graphics.textSize(displayDensity * 12);
            graphics.fill(0);
            graphics.text("Issue Ticket", ticketWidth / 2f, displayDensity * 5);
            graphics.textAlign(LEFT, TOP);
            graphics.textSize(displayDensity * 10);
            for (int i = 0; i < lines.size(); i++) {
                // Text rows start one row below ticketStart, so the first line sits at 32 *
                // density, clear of the header drawn at 5 * density.
                graphics.text(lines.get(i), displayDensity * 5, (((i + 1) * 12) * displayDensity) + ticketStart);
            }
            //end graphics
            graphics.endDraw();
            //set variables
            ticketBeingPrintedImage = graphics.get();
            ticketBeingPrinted = true;
            //printing sound
            playPrinterStartSound();
        }

        void update() {
            if (ticketBeingPrinted) {
                // Each update adds 0.5 / updateFPS, so at 60 updates per second progress passes 1
                // after 120 updates, about 2 seconds.
                printProgress += 0.5 / updateFPS;
                if (printProgress > 1) {
                    ticketBeingPrinted = false;
                    printProgress = 0;
                    //create item for ticket printed
                    randomItemManager.addRandomItem(new RandomItem(ticketBeingPrintedImage, position.x, position.y - ticketBeingPrintedImage.height));
                }
            }
        }

        void render() {
            if (ticketBeingPrinted) {
                // The ticket slides up by its printed fraction. The printer image is drawn after
                // it, so it covers the part not yet printed.
                image(ticketBeingPrintedImage, position.x, position.y - printProgress * ticketBeingPrintedImage.height);
            }
            image(image, position.x, position.y);
        }

    }
}
