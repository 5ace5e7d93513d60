package com.master.bordercrossing;

import java.util.ArrayList;

import processing.core.PApplet;
import processing.core.PFont;
import processing.core.PGraphics;
import processing.core.PImage;
import processing.core.PVector;

public class Game extends PApplet {

    /*
        Other
     */

    int updateFPS = 60;
    /**
     * Inner classes reach these through the enclosing Game. data must be set before any tool or
     * conversation element is built.
     */
    PersonManager personManager;
    Data data;
    ToolShelfManager toolShelfManager;
    NotificationManager notificationManager;

    /*
        Items
     */

    public class TrashCan {

        PImage trash_can;
        PVector position, size;

        TrashCan() {
            initVariables();
            initImages();
        }

        void initVariables() {
            // Needs data already loaded. The can sits 115 density units to the right of the items
            // panel.
            position = new PVector(data.itemsBackground.width + displayDensity * 115, height - displayDensity * 15);
            size = new PVector((data.workspaceBackground.width - (data.workspaceBackground.height / 4.0f)) - 120 * displayDensity, displayDensity * 30);
        }

        void initImages() {
            (trash_can = loadImage("images/trash_can.png")).resize((int) size.x, (int) size.y);
        }

        /**
         * Edges are excluded, so a point exactly on the border is not over the can.
         */
        boolean isOverTrash(float x, float y) {
            return x > position.x && x < position.x + size.x &&
                    y > position.y && y < position.y + size.y;
        }

        void render() {
            image(trash_can, position.x, position.y);
        }

    }

    /*
        Stamper
     */

    public class Stamper {

        PImage approvedStamp, rejectedStamp;
        PImage green_stamper, red_stamper;
        PImage front_stamper_bar, back_stamper_bar, open_stamper_bar, static_stamper_bar;
        float extendedPositionX, nonExtendedPositionX;
        boolean moveIn, moveOut, extended;
        boolean greenStamperDown, greenStamperUp, redStamperDown, redStamperUp;
        int greenStamperYOffset, redStamperYOffset;
        PVector position, size;

        Stamper() {
            initVariables();
            initImages();
        }

        void initVariables() {

            moveOut = false;
            moveIn = false;
            extended = false;

            greenStamperDown = false;
            greenStamperUp = false;

            redStamperDown = false;
            redStamperUp = false;

            greenStamperYOffset = 0;
            redStamperYOffset = 0;

            size = new PVector(data.workspaceBackground.width / 2.0f, 0);
            // A 700-wide workspace gives a 350 by 100 bar.
            size.y = (size.x / 3.5f);

            // Starts at the retracted stop, with a tenth of the bar showing at the right edge.
            position = new PVector(width - size.x / 10, (height / 3f + (data.workspaceBackground.height / 2.0f) - (size.y - (size.y / 5))));

            extendedPositionX = width - (size.x - size.x / 10);
            nonExtendedPositionX = width - (size.x / 10);

        }

        void initImages() {
            setStampBarTexture(0);
            setStampTexture(0);
        }

        void setStampTexture(int index) {
            println("loading stamp: " + index);
            approvedStamp = loadImage("images/stamps/" + index + "/approved_stamp.png");
            rejectedStamp = loadImage("images/stamps/" + index + "/rejected_stamp.png");
            // size is truncated before the division, so a 350x100 bar gives 116x33 stamp images.
            approvedStamp.resize((int) ((int) size.x / 3f), (int) ((int) size.y / 3f));
            rejectedStamp.resize((int) ((int) size.x / 3f), (int) ((int) size.y / 3f));
        }

        void setStampBarTexture(int index) {
            String[] textureNames;
            // index must be 0 to 5. Any other value throws before any texture field is replaced.
            textureNames = new String[] {"default", "wood", "lightWood", "darkWood", "marble", "gold"};
            green_stamper = loadImage("images/stampers/" + textureNames[index] + "/green_stamp.png");
            red_stamper = loadImage("images/stampers/" + textureNames[index] + "/red_stamp.png");
            front_stamper_bar = loadImage("images/stampers/" + textureNames[index] + "/front_stamper_bar.png");
            back_stamper_bar = loadImage("images/stampers/" + textureNames[index] + "/back_stamper_bar.png");
            open_stamper_bar = loadImage("images/stampers/" + textureNames[index] + "/open_stamper_bar.png");
            static_stamper_bar = loadImage("images/stampers/" + textureNames[index] + "/static_stamper_bar.png");

            green_stamper.resize((int) size.x, (int) size.y);
            red_stamper.resize((int) size.x, (int) size.y);
            front_stamper_bar.resize((int) size.x, (int) size.y);
            back_stamper_bar.resize((int) size.x, (int) size.y);
            open_stamper_bar.resize((int) size.x, (int) size.y);
            static_stamper_bar.resize((int) size.x, (int) size.y);
        }

        void update() {
            moveStamperBar();
            moveGreenStamper();
            moveRedStamper();
        }

        void moveStamperBar() {
            if (moveOut) {
                if (position.x > extendedPositionX) {
                    // Moves size.x per second whatever the frame rate. The two stops are 0.8 *
                    // size.x apart, so with size.x 350 the slide takes about 0.8 s. The last step
                    // may pass the stop and is pinned to it on the next frame.
                    position.x -= size.x / frameRate;
                } else {
                    position.x = extendedPositionX;
                    moveOut = false;
                    extended = true;
                }
            } else if (moveIn) {
                if (position.x < nonExtendedPositionX) {
                    position.x += size.x / frameRate;
                } else {
                    position.x = nonExtendedPositionX;
                    moveIn = false;
                    extended = false;
                }
            }
        }

        void moveGreenStamper() {

            if (greenStamperDown) {
                if (greenStamperYOffset < size.y / 4) {
                    // The offset is an int, so each step is truncated to whole pixels. With size.y
                    // 100 at 60 fps a frame adds 3 (from 3.33), and the quarter-height mark of 25
                    // is reached after 9 frames.
                    greenStamperYOffset += size.y / (frameRate / 2);
                } else {
                    // The stamp lands at the bottom of the stroke, not on the click. It lands only
                    // when someone is at the window and the passport can be stamped and is not
                    // being dragged. Otherwise a plain notice is shown.
                    greenStamperDown = false;
                    greenStamperUp = true;
                    if (personManager.personAtWindow != null && personManager.personAtWindow.passport.canBeStamped && !personManager.personAtWindow.passport.beingMoved) {
                        personManager.personAtWindow.passport.getStamped(true);
                    } else {
                        notificationManager.addNotification("Nothing to stamp", NotificationType.Normal);
                    }
                }
            } else if (greenStamperUp) {
                if (greenStamperYOffset > 0) {
                    // This can step the offset below zero for one frame. The next frame sets it
                    // back to 0 and ends the stroke, and render treats a negative offset as
                    // resting.
                    greenStamperYOffset -= size.y / (frameRate / 2);
                } else {
                    greenStamperYOffset = 0;
                    greenStamperUp = false;
                }
            }
        }

        void moveRedStamper() {
            if (redStamperDown) {
                if (redStamperYOffset < size.y / 4) {
                    redStamperYOffset += size.y / (frameRate / 2);
                } else {
                    redStamperDown = false;
                    redStamperUp = true;
                    if (personManager.personAtWindow != null && personManager.personAtWindow.passport.canBeStamped && !personManager.personAtWindow.passport.beingMoved) {
                        personManager.personAtWindow.passport.getStamped(false);
                    } else {
                        notificationManager.addNotification("Nothing to stamp", NotificationType.Normal);
                    }
                }
            } else if (redStamperUp) {
                if (redStamperYOffset > 0) {
                    redStamperYOffset -= size.y / (frameRate / 2);
                } else {
                    redStamperYOffset = 0;
                    redStamperUp = false;
                }
            }
        }

        boolean clicked() {
            if (mouseX > position.x && mouseX < position.x + size.x &&
                    mouseY > position.y && mouseY < position.y + size.y) {
                // When extended, the left third fires the green stamper and the middle third the
                // red one. A click anywhere else on the bar retracts it, and so does a click on a
                // stamper that is already going down.
                if (extended) {
                   if (!(greenStamperDown) && overGreenStamp(mouseX, mouseY)) {
                       greenStamperDown = true;
                       playStampSound();
                   } else if (!(redStamperDown) && overRedStamp(mouseX, mouseY)) {
                       redStamperDown = true;
                       playStampSound();
                   } else {
                       retract();
                   }
                } else {
                    extend();
                }
                // Any click inside the bar counts as handled, even one that only starts a retract.
                return true;
            }
            return false;
        }

        void extend() {
            // extend and retract each clear the other flag, so the bar never moves both ways at
            // once.
            moveOut = true;
            moveIn = false;
            playStampbarExtendSound();
        }

        void retract() {
            moveIn = true;
            moveOut = false;
            playStampbarRetractSound();
        }

        boolean overGreenStamp(float x, float y) {
            return x > position.x && x < position.x + size.x / 3 &&
                    y > position.y && y < position.y + size.y;
        }

        boolean overRedStamp(float x, float y) {
            return x > position.x + size.x / 3 && x < position.x + size.x / 3 * 2 &&
                    y > position.y && y < position.y + size.y;
        }

        void render() {
            // While either stamper is off its rest position, the bar is drawn in layers: back bar,
            // both stampers, front bar. The moving stamper shows between the two bars.
            if (greenStamperYOffset > 0 || redStamperYOffset > 0) {
                image(back_stamper_bar, position.x, position.y, size.x, size.y);
                image(green_stamper, position.x, position.y + greenStamperYOffset, size.x, size.y);
                image(red_stamper, position.x, position.y + redStamperYOffset, size.x, size.y);
                image(front_stamper_bar, position.x, position.y, size.x, size.y);
            } else {
                if (!extended){
                    // Drawn at the image's own size, which matches size because every texture was
                    // resized on load.
                    image(open_stamper_bar, position.x, position.y);
                } else {
                    image(static_stamper_bar, position.x, position.y);
                }
            }
        }

    }

    /*
        ToolShelfManager
     */

    public class ToolShelfManager {

        Stamper stamper;
        RuleBook ruleBook;
        TrashCan trashCan;
        TickerPrinter ticketPrinter;
        MagnifyingGlass magnifyingGlass;

        /**
         * Each tool reads data in its constructor, so data must be loaded before this runs.
         */
        ToolShelfManager() {
            stamper = new Stamper();
            ruleBook = new RuleBook();
            ticketPrinter = new TickerPrinter();
            trashCan = new TrashCan();
            magnifyingGlass = new MagnifyingGlass();
        }

        void update() {
            stamper.update();
            ticketPrinter.update();
        }

        void render() {
            stamper.render();
            ruleBook.renderItem();
            trashCan.render();
            ticketPrinter.render();
        }

        boolean isOverTrash(float x, float y) {
            return trashCan.isOverTrash(x, y);
        }

    }

    /*
        Notifications
     */

    public class NotificationManager {

        ArrayList<Notification> notifications;
        float notificationDrawX;
        int notificationWidth;
        int notificationHeight;
        int notificationTextColour = color(0);
        PFont notificationFont = createFont("fonts/Roboto-Bold.ttf", displayDensity * 14);

        /**
         * Field initializers run before the constructor body, so these images exist by the time
         * they are resized.
         */
        PImage notificationNeutralBackground = loadImage("images/notifications/notificationNeutralBackground.png"),
                notificationNeutralTopBackground = loadImage("images/notifications/notificationNeutralTopBackground.png"),
                notificationNeutralBottomBackground = loadImage("images/notifications/notificationNeutralBottomBackground.png"),
                notificationNeutralMiddleBackground = loadImage("images/notifications/notificationNeutralMiddleBackground.png");

        PImage notificationNegativeBackground = loadImage("images/notifications/notificationNegativeBackground.png"),
                notificationNegativeTopBackground = loadImage("images/notifications/notificationNegativeTopBackground.png"),
                notificationNegativeBottomBackground = loadImage("images/notifications/notificationNegativeBottomBackground.png"),
                notificationNegativeMiddleBackground = loadImage("images/notifications/notificationNegativeMiddleBackground.png");

        PImage notificationPositiveBackground = loadImage("images/notifications/notificationPositiveBackground.png"),
                notificationPositiveTopBackground = loadImage("images/notifications/notificationPositiveTopBackground.png"),
                notificationPositiveBottomBackground = loadImage("images/notifications/notificationPositiveBottomBackground.png"),
                notificationPositiveMiddleBackground = loadImage("images/notifications/notificationPositiveMiddleBackground.png");

        NotificationManager() {
            notifications = new ArrayList<Notification>();
            // At density 1 this is 16 high (16.8 truncated) and 192 wide.
            notificationHeight = (int) (displayDensity * 14 * 1.2);
            notificationWidth = notificationHeight * 12;

            notificationNeutralBackground.resize(notificationWidth, notificationHeight);
            notificationNeutralTopBackground.resize(notificationWidth, notificationHeight);
            notificationNeutralBottomBackground.resize(notificationWidth, notificationHeight);
            notificationNeutralMiddleBackground.resize(notificationWidth, notificationHeight);

            notificationNegativeBackground.resize(notificationWidth, notificationHeight);
            notificationNegativeTopBackground.resize(notificationWidth, notificationHeight);
            notificationNegativeBottomBackground.resize(notificationWidth, notificationHeight);
            notificationNegativeMiddleBackground.resize(notificationWidth, notificationHeight);

            notificationPositiveBackground.resize(notificationWidth, notificationHeight);
            notificationPositiveTopBackground.resize(notificationWidth, notificationHeight);
            notificationPositiveBottomBackground.resize(notificationWidth, notificationHeight);
            notificationPositiveMiddleBackground.resize(notificationWidth, notificationHeight);
            notificationDrawX = width - (notificationWidth * 2);
        }

        void addNotification(String text, NotificationType type) {
            Notification notification = new Notification(text, type);
            notifications.add(notification);
            updateNotificationImages();
            // Holds at most 15 notices. The oldest is dropped once a new one pushes the count past
            // that.
            if (notifications.size() > 15) {
                notifications.remove(0);
            }
            // Negative notices are also added to the ticket, so toolShelfManager must exist before
            // one is added.
            if (notification.type == NotificationType.Negative) {
                toolShelfManager.ticketPrinter.addLineToTicket(text);
            }
        }

        void updateNotifications() {
            boolean removedNotification = false;
            // Walks backwards so that removing an entry does not skip the next one.
            for (int i = notifications.size() - 1; i >= 0; i--) {
                Notification notification = notifications.get(i);
                notification.update();
                if (notification.isFinished) {
                    notifications.remove(i);
                    removedNotification = true;
                }
            }
            // Backgrounds depend on neighbours, so they are rebuilt when an entry leaves the list.
            if (removedNotification) {
                updateNotificationImages();
            }
        }

        void updateNotificationImages() {
            for (Notification notification : notifications) {
                notification.updateImage();
            }
        }

        void renderNotifications() {

        }

    }

    /**
     * One wrapped message with a prebuilt image. It reads notificationManager's width, so
     * notificationManager must exist first.
     */
    public class Notification {

        String text;
        NotificationType type;
        boolean isFinished;
        int time;
        PVector size;
        PImage image;
        ArrayList<String> lines;

        Notification(String text, NotificationType type) {
            this.text = text;
            this.type = type;
            this.time = 0;
            this.isFinished = false;

            String[] words = text.split(" ");
            StringBuilder currentLine = new StringBuilder();

            // Lines are measured at size 14 here but drawn at 13 in updateImage.
            textSize(displayDensity * 14);

            this.lines = new ArrayList<>();
            for (String word : words) {
                // Greedy wrap. The line under test carries its trailing space, and every stored
                // line ends in a space. An empty text yields one line holding a single space.
                if (textWidth(currentLine + word) < notificationManager.notificationWidth) {
                    currentLine.append(word).append(" ");
                } else {
                    this.lines.add(currentLine.toString());
                    currentLine = new StringBuilder(word + " ");
                }
            }

            if (currentLine.length() > 0) {
                this.lines.add(currentLine.toString());
            }

            // Height allows 1.2 spacing at size 15, so two lines at density 1 give 36.
            this.size = new PVector(notificationManager.notificationWidth,
                    displayDensity * 15 * this.lines.size() * 1.2f);
        }

        void updateImage() {
            PImage background;
            int i;
            // Consecutive notices of one type share one block. The first gets the top piece, the
            // last the bottom piece and those between the middle piece, while a run of one gets
            // the single piece.
            ArrayList<Notification> notifications = notificationManager.notifications;

            if (notifications.size() == 1) {
                println("SINGLE NOTIFICATION");
                background = getSingleNotificationImage();
            } else {
                background = notificationManager.notificationNeutralBackground.copy();
                // Matching is by identity, so this must run after the notice is in the list.
                // Otherwise the neutral copy above is kept.
                for (i = 0; i < notifications.size(); i++) {
                    if (notifications.get(i).equals(this)) {
                        if (i == 0) { // top
                            println("TOP NOTIFICATION");
                            if (notifications.size() > 1 && !notifications.get(i + 1).type.equals(this.type)) {
                                background = getSingleNotificationImage();
                            } else {
                                background = getTopNotificationImage();
                            }
                        } else if (i == notifications.size() - 1) { // bottom
                            println("BOTTOM NOTIFICATION");
                            if (notifications.size() > 1 && !notifications.get(i - 1).type.equals(this.type)) {
                                background = getSingleNotificationImage();
                            } else {
                                background = getBottomNotificationImage();
                            }
                        } else { // middle
                            println("MIDDLE NOTIFICATION");
                            if (notifications.size() > 2 && !notifications.get(i - 1).type.equals(this.type) && !notifications.get(i + 1).type.equals(this.type)) {
                                background = getSingleNotificationImage();
                            } else if (notifications.size() > 2 && !notifications.get(i - 1).type.equals(this.type)) {
                                background = getTopNotificationImage();
                            } else if (notifications.size() > 2 && !notifications.get(i + 1).type.equals(this.type)) {
                                background = getBottomNotificationImage();
                            } else {
                                switch (this.type) {
                                    case Positive:
                                        background = notificationManager.notificationPositiveMiddleBackground.copy();
                                        break;
                                    case Negative:
                                        background = notificationManager.notificationNegativeMiddleBackground.copy();
                                        break;
                                    case Normal:
                                        background = notificationManager.notificationNeutralMiddleBackground.copy();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                        break;
                    }
                }
            }

            background.resize((int) this.size.x, (int) this.size.y);

            PGraphics graphics = createGraphics((int) this.size.x, (int) this.size.y);
            graphics.beginDraw();
            graphics.image(background, 0, 0);
            graphics.textFont(notificationManager.notificationFont);
            graphics.textSize(displayDensity * 13);
            graphics.fill(notificationManager.notificationTextColour);
            graphics.textAlign(CENTER);
            for (i = 0; i < lines.size(); i++) {
                // The first baseline sits one text size down, then each line goes 1.2 sizes
                // further. At size 13 that gives 13, 28.6 and 44.2.
                graphics.text(lines.get(i), this.size.x / 2, (int) graphics.textSize + graphics.textSize * 1.2f * i);
            }
            graphics.endDraw();

            this.image = graphics;
        }

        PImage getSingleNotificationImage() {
            switch (this.type) {
                case Positive:
                    return notificationManager.notificationPositiveBackground.copy();
                case Negative:
                    return notificationManager.notificationNegativeBackground.copy();
                default:
                    return notificationManager.notificationNeutralBackground.copy();
            }
        }

        PImage getTopNotificationImage() {
            switch (this.type) {
                case Positive:
                    return notificationManager.notificationPositiveTopBackground.copy();
                case Negative:
                    return notificationManager.notificationNegativeTopBackground.copy();
                default:
                    return notificationManager.notificationNeutralTopBackground.copy();
            }
        }

        PImage getBottomNotificationImage() {
            switch (this.type) {
                case Positive:
                    return notificationManager.notificationPositiveBottomBackground.copy();
                case Negative:
                    return notificationManager.notificationNegativeBottomBackground.copy();
                default:
                    return notificationManager.notificationNeutralBottomBackground.copy();
            }
        }


        void update() {
            time++;
            // Counts update calls, not wall time. At updateFPS 60 a notice lasts 300 updates,
            // which is five seconds only if update runs 60 times a second.
            if (time >= updateFPS * 5) {
                isFinished = true;
            }
        }

    }

    public class ConversationElement {

        String personsFirstName;
        boolean saidByPlayer;
        PVector size;
        int textSize;
        float textXOffset, posX, posY;
        ArrayList<String> lines;
        float maxLineWidth;
        int timeAlive, timeToLive;
        boolean finished;

        ConversationElement(String text, String personsFirstName, boolean saidByPlayer) {
            this.personsFirstName = personsFirstName;
            this.saidByPlayer = saidByPlayer;

            textSize = (int) (displayDensity * 14);
            textXOffset = (int) (displayDensity * 5);

            timeAlive = 0;
            finished = false;
            // 600 updates at updateFPS 60. finished is set on the 601st update, since the test is
            // strictly greater.
            timeToLive = updateFPS * 10;

            textSize(textSize);
            String[] words = text.split(" ");

            StringBuilder currentLine = new StringBuilder();

            this.lines = new ArrayList<String>();
            for (String word : words) {
                // Wraps at half the items panel width, with the same greedy rule and trailing
                // spaces as notifications.
                if (textWidth(currentLine + word) < data.itemsBackground.width / 2.0f) {
                    currentLine.append(word).append(" ");
                } else {
                    this.lines.add(currentLine.toString());
                    currentLine = new StringBuilder(word + " ");
                }
            }

            if (currentLine.length() > 0) {
                this.lines.add(currentLine.toString());
            }

            maxLineWidth = 0;
            for (String lineText : lines) {
                if (textWidth(lineText) > maxLineWidth) {
                    maxLineWidth = textWidth(lineText);
                }
            }

            if (saidByPlayer) {
                // Player lines end at the right edge of the items panel, and everyone else's start
                // at the left edge.
                posX = (data.itemsBackground.width - maxLineWidth) - (textXOffset * 2);
            } else {
                posX = 0;
            }

            // Width is the widest line plus the margin on both sides. At density 1, a 100-wide
            // line gives 110.
            size = new PVector(maxLineWidth + (textXOffset * 2), (int) (textSize * lines.size() * 1.2f));
        }

        void update() {
            timeAlive++;
            if (timeAlive > timeToLive) {
                finished = true;
            }
        }

        void render() {
            float alpha;
            // Fades linearly from fully opaque to alpha 50 over the lifetime. Halfway through it
            // is about 152.
            alpha = map(timeAlive, 0, timeToLive, 255, 50);
            fill(255, 255, 255, alpha);
            strokeWeight(displayDensity * 2);
            stroke(0, 0, 0, alpha);
            rect(posX, posY, size.x, size.y);

            fill(0, 0, 0, alpha);
            noStroke();
            textSize(textSize);
            for (int i = 0; i < lines.size(); i++) {
                // Same baseline rule as notifications: the first line sits one text size down,
                // then each line goes 1.2 sizes further.
                text(lines.get(i), posX + textXOffset, (posY + textSize) + (textSize * i * 1.2f));
            }
        }

    }

}
