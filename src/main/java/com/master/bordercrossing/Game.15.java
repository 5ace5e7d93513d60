package com.master.bordercrossing;

import java.util.ArrayList;
import java.util.Objects;

import processing.core.PApplet;
import processing.core.PVector;
import processing.data.FloatList;

public class Game extends PApplet {
    AchievementManager achievementManager;
    Data data;
    GUI gui;
    long lastUpdatedScroll;
    Renderer renderer;
    VehicleManager vehicleManager;
    /**
     * Integer division, so this is 16 ms, about 62 updates per second.
     */
    long updateScrollTime = 1000 / 60;

    class GUIPage {
        FloatList scrollAmountX;//Horizontal scroll amount
        float scrollAmountY;
        ArrayList<ScrollableSpace> scrollableSpaces;
        ArrayList<GUISlider> sliders; // All GUISlider elements drawn for this page
        GameState forGameState; //Game state this page is for
        String title;//Title text displayed on this page
        Alignment titleAlignment;  //Alignment of the title text
        boolean hasHeader, showPlayerLevel, hasBackButton, hasDynamicBackground;//What should render on this page?
        ArrayList<Button> buttons;//All buttons on this page
        ArrayList<IconButton> iconButtons;
        ArrayList<ToggleButton> toggleButtons;
        ArrayList<GUILabel> labels;//All labels to draw for this page
        ArrayList<GUIBox> boxes;//All boxes to render
        ArrayList<String> cardRowHeaders;//The text on the represent the one or more card rows
        ArrayList<GUICard> cards;//All cards on this page
        boolean scrollX;//Should the GUI be scrollable on X axis?
        boolean scrollY;

        /**
         * The list is created if needed and then appended to, so each call adds another back
         * button.
         */
        void initIconButtons() {
            if (hasBackButton) {
                if (iconButtons == null) iconButtons = new ArrayList<>();
                // The back button is a 35dd square placed 65dd from the right edge and 15dd from
                // the top.
                iconButtons.add(new IconButton("ToMainMenu", forGameState, new PVector(width - displayDensity * 65, displayDensity * 15), new PVector(displayDensity * 35, displayDensity * 35), gui.guiLayout.BACK_BUTTON_IMAGE, gui.guiLayout.BACK_BUTTON_DOWN_IMAGE)); //Back button
            }
        }


        public void updateScrollbars() {
            if (cards != null) {
                // Offsets are created only when none exist, with one 0 per card row. Rebuilding
                // the scroll spaces later keeps the current X and Y scroll.
                if (scrollAmountX == null || scrollAmountX.size() == 0) {
                    this.scrollAmountX = new FloatList();
                    int numberOfCardRows = getNumberOfCardRows();
                    for (int i = 0; i < numberOfCardRows; i++) {
                        scrollAmountX.append(0);

                    }
                    this.scrollAmountY = 0;
                }
            }


            if (scrollX || scrollY) {
                if (cards != null) {
                    System.out.println("CREATING SCROLLABLE SPACES FOR: " + forGameState);
                    this.scrollableSpaces = new ArrayList<>();
                    int numberOfCardRows = getNumberOfCardRows();
                    //Horizontal Cards in Rows Scrolling//
                    if (scrollX) {

                        System.out.println("CREATING SCROLL X SPACES FOR " + numberOfCardRows + " ROW(S)");
                        FloatList cardUniqueYPositions = getCardUniqueYPositions();
                        System.out.println("Y ROW POSITIONS AND THE ROWS LENGTH: ");
                        int[] rowSizes = getRowSizes();
                        for (int i = 0; i < cardUniqueYPositions.size(); i++) {
                            System.out.println(i + "- Y: " + cardUniqueYPositions.get(i) + " LENGTH: " + rowSizes[i]);

                        }

                        for (int i = 0; i < rowSizes.length; i++) {

                            System.out.println("CREATING SCROLL SPACE FOR ROW INDEX: " + i);

                            // Row width is 16dd of padding plus one card width and an 8dd gap per
                            // card. For example, with displayDensity 1, shopCardWidth 100 and 5
                            // cards, the width is 16 + 5 * 108 = 556; on a 400 wide screen that
                            // allows 156 of scrolling.
                            float rowsWidth = (displayDensity * 16 /*Padding*/) + (rowSizes[i] * (gui.shopCardWidth + displayDensity * 8/*Offset between it*/)); //Calculate the width of the current row
                            System.out.println("ROWS WIDTH: " + rowsWidth);
                            System.out.println("SCREEN WIDTH: " + width);


                            // The format is "PAGE-SCROLL:<state>:<row index>:X". The vertical
                            // space uses "PAGE-SCROLL:<state>:Y", so the two kinds can be told
                            // apart when the event is parsed.
                            String eventName = "PAGE-SCROLL:" + forGameState + ":" + i/*Index (X:#)*/ + ":X"; //A parsable event identifier for receiving scroll events
                            System.out.println("EVENT: " + eventName);

                            System.out.println("SCROLL AMOUNT X SIZE: " + this.scrollAmountX.size());
                            //Only scroll if the row is wider than the screen width
                            if (rowsWidth - width > 0) {

                                // The start value is this row's saved offset, and the range runs
                                // from 0 to the overflow. scrollAmountX is read by row index here,
                                // so it needs at least as many entries as there are distinct card
                                // Y positions.
                                scrollableSpaces.add(new ScrollableSpace(new PVector(0, cardUniqueYPositions.get(i)), forGameState, eventName, new PVector(width, gui.shopCardHeight), scrollAmountX.get(i), 0, rowsWidth - width, true));
                                System.out.println("CREATED");

                            } else {
                                System.out.println("ROW TO SMALL");

                            }


                        }

                    }

                    //Vertical Rows Scrolling//
                    if (scrollY) {

                        // The content height is the first card row's Y, plus 24dd, plus one card
                        // height and a 32dd gap per row. The maximum scroll is that height minus
                        // the screen height.
                        float scrollHeight = (gui.guiLayout.CARD_DRAW_Y.get(0) + (displayDensity * 24)) + (numberOfCardRows * (gui.shopCardHeight + (displayDensity * 32 /*Offset*/)));

                        String eventName = "PAGE-SCROLL:" + forGameState + ":Y";

                        //Scroll the entire page Y axis
                        scrollableSpaces.add(new ScrollableSpace(new PVector(0, gui.headerHeight), forGameState, eventName, new PVector(width, (height - gui.headerHeight - (50 * displayDensity))), scrollAmountY, 0, scrollHeight - height, false));


                    }

                }

            }

        }

        /**
         * With no headers there is still one row, so pages without headers scroll as a single row.
         */
        public int getNumberOfCardRows() {
            int numberOfCardRows;
            if (cardRowHeaders == null || cardRowHeaders.size() == 0) numberOfCardRows = 1;
            else numberOfCardRows = cardRowHeaders.size();
            return numberOfCardRows;
        }

        /**
         * Rows are listed in the order their first card appears in cards, not sorted by Y. Cards
         * belong to the same row only if their Y values are exactly equal as floats.
         */
        public FloatList getCardUniqueYPositions() {
            //Y positions of all the rows
            FloatList cardUniqueYPositions = new FloatList();
            //Add all the unique card Y positions
            for (GUICard card : cards) {
                boolean alreadyInList = false;
                for (float currentY : cardUniqueYPositions) {
                    if (card.position.y == currentY) {
                        alreadyInList = true;
                        break;
                    }


                }
                if (!alreadyInList) cardUniqueYPositions.append(card.position.y);

            }
            return cardUniqueYPositions;
        }

        /**
         * The result is indexed the same way as getCardUniqueYPositions. Each card is counted in
         * exactly one row, because the positions are unique.
         */
        public int[] getRowSizes() {
            FloatList cardUniqueYPositions = getCardUniqueYPositions();

            //Add to the row sizes
            int[] rowSizes = new int[cardUniqueYPositions.size()];

            for (GUICard card : cards) {
                for (int i = 0; i < cardUniqueYPositions.size(); i++) {
                    if (card.position.y == cardUniqueYPositions.get(i)) {
                        rowSizes[i]++;
                    }
                }


            }


            return rowSizes;
        }

        /**
         * Draw order sets layering: the header covers cards, the title and player stats sit over
         * the header, and labels are drawn last on top of everything.
         */
        public void render() {
            if (hasDynamicBackground) {
                image(renderer.menuBackground, 0, 0, width, height);
                for (Vehicle vehicle : vehicleManager.dynamicBackgroundVehicles) {
                    image(vehicle.vehicleGraphics, vehicle.location.x, vehicle.location.y, vehicle.vehicleGraphics.width * 2, vehicle.vehicleGraphics.height * 2);
                }
            } else background(120);
            if (boxes != null && boxes.size() > 0) {
                renderBoxes();
            }
            if (cards != null && cards.size() > 0) {
                renderCards();
            }
            if (hasHeader) {
                renderHeader();
            }
            if (showPlayerLevel) {
                textFont(data.UIFont);
                gui.renderPlayerLevel();
                gui.renderPlayerReputation();
                gui.renderPlayerCoins();
                gui.renderPlayerValidStamps();
            }
            if (title != null) {
                textFont(data.officialText);
                renderTitle();
            }
            if (sliders != null && sliders.size() > 0) {
                renderSliders();
            }
            if (buttons != null && buttons.size() > 0) {
                renderButtons();
            }
            if (iconButtons != null && iconButtons.size() > 0) {
                renderIconButtons();
            }
            if (toggleButtons != null && toggleButtons.size() > 0) {
                renderToggles();
            }
            if (labels != null && labels.size() > 0) {
                renderLabels();
            }

            // Scroll stopping is advanced at most once per updateScrollTime. lastUpdatedScroll
            // belongs to Game, so all pages share one timer.
            if (scrollableSpaces != null && scrollableSpaces.size() > 0) {
                //Update scrolling after stopped scrolling
                if (millis() >= lastUpdatedScroll) {
                    updateScrollableSpaceStopping();
                    //Update every 1/60 second
                    lastUpdatedScroll = millis() + updateScrollTime;//1000/60
                }
            }


        }

        public void renderTitle() {
            // titleAlignment must be set whenever title is non-null. Anything other than Box_Left
            // or Align_Center is drawn as a 20dd title near the bottom of the screen.
            if (titleAlignment.equals(Alignment.Box_Left)) {
                fill(50);
                stroke(25);
                strokeWeight(2 * displayDensity);
                rect(0, gui.headerHeight, textWidth(title) + 32 * displayDensity, 30 * displayDensity);
                textSize(16 * displayDensity);
                fill(255);
                text(title, 16 * displayDensity, 58 * displayDensity);
            } else if (titleAlignment.equals(Alignment.Align_Center)) {
                textSize(16 * displayDensity);
                fill(255);
                text(title, getAlignmentAmount(title, titleAlignment), gui.headerHeight - 10 * displayDensity);
            } else {
                textSize(20 * displayDensity);
                fill(255);
                text(title, getAlignmentAmount(title, titleAlignment), height - 20 * displayDensity);
            }


        }


        /**
         * Called from render() at the throttled rate, not once per frame.
         */
        public void updateScrollableSpaceStopping() {
            for (ScrollableSpace scrollableSpace : scrollableSpaces) {
                scrollableSpace.update();
            }
        }

        public void renderBoxes() {
            for (GUIBox box : boxes) {

                fill(box.fill);
                if (box.strokeWeight != 0) {
                    stroke(box.stroke);
                    strokeWeight(box.strokeWeight);
                } else {
                    noStroke();
                }
                rect(box.position.x, box.position.y, box.size.x, box.size.y);

            }
        }

        public void renderHeader() {
            image(gui.menuHeader, 0, 0);
        }

        public void renderSliders() {
            for (GUISlider slider : sliders) {
                image(slider.sliderBarImage, slider.position.x, slider.position.y);
                // Value 0..1 maps across the bar length minus the knob width, so the knob never
                // passes the bar's end. For example, a bar of 200 with a knob of 20 at value 0.5
                // gives an offset of 90.
                float map = map(slider.value, 0, 1, 0, slider.size.x - slider.buttonSize.x);
                image(slider.getImage(), slider.position.x + map, slider.position.y);

                //Draw slider name
                if (!Objects.equals(slider.name, "")) {


                    textSize(16 * displayDensity);

                    //Draw background box
                    fill(0, 0, 0, 100);
                    stroke(0, 0, 0, 120);
                    strokeWeight(2 * displayDensity);
                    rect((slider.position.x + slider.size.x / 2) - displayDensity * 5 - textWidth(slider.name) / 2, slider.position.y - 26
                            * displayDensity, textWidth(slider.name) + displayDensity * 10, 26 * displayDensity);

                    fill(255);
                    float textY = slider.position.y - (displayDensity) * 2;
                    text(slider.name, slider.position.x + slider.size.x / 2 - textWidth(slider.name) / 2, textY);
                }

            }
        }

        public void renderButtons() {
            for (Button button : buttons) {


                image(button.getImage(), button.position.x, button.position.y);

                //Draw button text string
                if (!Objects.equals(button.name, "")) {
                    fill(255);
                    textSize(displayDensity * 16);

                    float textY = (button.position.y + (displayDensity * 10) + (button.size.y / 3));
                    // Moves the text down with the pressed button image.
                    if (button.isClickedDown) textY += (4 * displayDensity);
                    text(button.name, (button.position.x + button.size.x / 2) - textWidth(button.name) / 2, textY);
                }

                if (Objects.equals(button.event, "ToViewAchievements")) {
                    //Draw the number of achievements that the player hasn't seen in the UI
                    if (achievementManager.achievementsToCollectCount > 0) {
                        float achievementsToCollectSize = (displayDensity * 20);
                        fill(230, 0, 0);
                        stroke(0);
                        strokeWeight(2 * displayDensity);
                        ellipseMode(3);
                        // The badge is centred on the button's right edge, a third of its own size
                        // below the top.
                        ellipse(button.position.x + button.size.x, button.position.y + (achievementsToCollectSize / 3), achievementsToCollectSize, achievementsToCollectSize);

                        fill(255);
                        textSize(12 * displayDensity);
                        textAlign(3, 3);
                        text(achievementManager.achievementsToCollectCount, button.position.x + button.size.x, button.position.y + (achievementsToCollectSize / 3));
                        // Resets the text alignment so later text in the frame is not centred.
                        textAlign(21, 102);

                    }
                }
            }
        }

        public void renderIconButtons() {
            for (IconButton button : iconButtons) {
                image(button.getImage(), button.position.x, button.position.y);
            }
        }

        public void renderToggles() {
            for (ToggleButton toggleButton : toggleButtons) {
                image(toggleButton.getImage(), toggleButton.position.x, toggleButton.position.y);
                if (!Objects.equals(toggleButton.name, "")) {
                    fill(255);
                    textSize(displayDensity * 12);

                    float textY = (toggleButton.position.y + (displayDensity * 8) + (toggleButton.size.y / 3));
                    // Shrinks the font in steps of 12, 10, 8 and then 6dd until the name fits
                    // within two thirds of the toggle width. 6dd is used even if it still does not
                    // fit.
                    if (textWidth(toggleButton.name) > toggleButton.size.x - (toggleButton.size.x / 3)) textSize(displayDensity * 10);
                    if (textWidth(toggleButton.name) > toggleButton.size.x - (toggleButton.size.x / 3)) textSize(displayDensity * 8);
                    if (textWidth(toggleButton.name) > toggleButton.size.x - (toggleButton.size.x / 3)) textSize(displayDensity * 6);
                    // The name is centred on a point one third across the toggle, not on its
                    // middle.
                    text(toggleButton.name, (toggleButton.position.x + toggleButton.size.x / 3) - textWidth(toggleButton.name) / 2 + displayDensity * 2, textY);
                }
            }
        }

        public void renderLabels() {
            for (GUILabel labelToDraw : labels) {
                fill(0);
                textSize(labelToDraw.textSize * displayDensity);
                float renderX = labelToDraw.position.x;
                // Both centre and bottom alignment only centre horizontally; Y is used as given.
                if (labelToDraw.align == Alignment.Align_Center || labelToDraw.align == Alignment.Align_Bottom)
                    renderX -= textWidth(labelToDraw.text) / 2;
                text(labelToDraw.text, renderX, labelToDraw.position.y);
            }
        }

        public void renderCards() {
            if (cards == null) return;

            fill(50, 45, 40);
            stroke(0);
            strokeWeight(displayDensity * 4);
            // This background band sits behind the first card row only and is not moved by
            // scrolling.
            rect(-5 * displayDensity, gui.guiLayout.CARD_DRAW_Y.get(0) - 10 * displayDensity, width + 5 * displayDensity, gui.shopCardHeight + 20 * displayDensity);


            textFont(data.regularText);

            for (GUICard card : cards) {

                float cardX = card.position.x;
                float cardY = card.position.y;


                //Don't render cards that are not in the view//
                int cardRowIndex = getCardRowIndex(card);
                // Cards that are fully off screen after scrolling are skipped. For example, a card
                // at x 500 with no scroll on a 400 wide screen is skipped.
                if (cardX + gui.shopCardWidth - scrollAmountX.get(cardRowIndex/*Row index*/) <= 0 || cardX - scrollAmountX.get(cardRowIndex/*Row index*/) >= width)
                    continue; //X axis check
                if (cardY + gui.shopCardHeight - scrollAmountY <= 0 || cardY - scrollAmountY >= height)
                    continue; //Y axis check


                // Cards are drawn at their stored page positions inside a translation by minus the
                // scroll. Their buttons therefore keep unscrolled coordinates, which is why
                // clicked() adds the scroll back.
                pushMatrix();
                translate(-scrollAmountX.get(cardRowIndex/*Row index*/), -scrollAmountY);
                image(card.texture, card.position.x, cardY);
                renderButton(card.primaryButton);
                renderButton(card.secondaryButton);
                popMatrix();
            }

            renderCardHeaders();


        }


        public void renderCardHeaders() {
            if (cardRowHeaders == null || cardRowHeaders.size() == 0) return; //There is no headers

            pushMatrix();
            // Headers move only with vertical scroll, so they stay centred while rows scroll
            // sideways. Header i is placed at CARD_AND_HEADER_DRAW_Y.get(i), so that list needs an
            // entry for every header.
            translate(0, -scrollAmountY);

            for (int i = 0; i < cardRowHeaders.size(); i++) {

                fill(50);
                stroke(25);
                strokeWeight(2 * displayDensity);
                rect(gui.guiLayout.HALF_SCREEN_WIDTH - textWidth(cardRowHeaders.get(i)) / 2 - 8 * displayDensity, gui.guiLayout.CARD_AND_HEADER_DRAW_Y.get(i) - 28 * displayDensity, textWidth(cardRowHeaders.get(i)) + 16 * displayDensity, 22 * displayDensity);
                fill(255);

                textSize(18 * displayDensity);
                text(cardRowHeaders.get(i), gui.guiLayout.HALF_SCREEN_WIDTH - textWidth(cardRowHeaders.get(i)) / 2, (gui.guiLayout.CARD_AND_HEADER_DRAW_Y.get(i) - 10 * displayDensity));
            }

            popMatrix();
        }

        public void renderText(GUICard card) {
            if (card.text != null) {
                textSize(16 * displayDensity);
                // Lines stack upward from 50dd above the card bottom, 18dd apart, so the first
                // line is the lowest.
                float displacement = (card.position.y + gui.shopCardHeight) - ((50 * displayDensity));//Text displacement, The higher from the bottom the text is the more the text will be displaced

                for (int i = 0; i < card.text.size(); i++) {
                    text(card.text.get(i), card.position.x + gui.shopCardWidth / 2 - textWidth(card.text.get(i)) / 2, displacement);
                    displacement -= (18 * displayDensity);
                }

            }
        }

        public void renderButton(Button button) {
            // Cards may lack a primary or secondary button.
            if (button == null) return;

            {
                image(button.getImage(), button.position.x, button.position.y);
            }

            //Draw button text string
            if (!Objects.equals(button.name, "")) {
                fill(255);
                textSize(displayDensity * 16);

                float textY = (button.position.y + (displayDensity * 22));


                if (button.isClickedDown) textY += (2 * displayDensity);
                if (button.buttonTextImage != null) {
                    // The text image sits 4dd in from the button's left edge, with its bottom 2dd
                    // below the text baseline.
                    image(button.buttonTextImage, button.position.x + (displayDensity * 4), (displayDensity * 2) + (textY - button.buttonTextImage.height));
                }
                text(button.name, (button.position.x + button.size.x / 2) - textWidth(button.name) / 2, textY);
            }
        }

        /**
         * Returns -1 only for a card whose Y matches no card in cards. This rebuilds the unique Y
         * list on every call, so one pass over the cards costs O(n²).
         */
        public int getCardRowIndex(GUICard card) {
            FloatList cardUniqueYPositions = getCardUniqueYPositions();
            int rowIndex = -1;
            for (int i = 0; i < cardUniqueYPositions.size(); i++) {
                if (card.position.y == cardUniqueYPositions.get(i)) rowIndex = i;
            }

            return rowIndex;
        }

        /**
         * Elements are tested in this order and the first hit returns. Where sliders, buttons,
         * icons, toggles and cards overlap, the earlier kind takes the click.
         */
        public boolean clicked(float x, float y) {
            if (sliders != null) {
                for (GUISlider slider : sliders) {
                    if (slider.clicked(x, y)) return true;
                }
            }
            if (buttons != null) {
                for (Button button : buttons) {
                    if (button.clicked(x, y)) return true;
                }
            }
            if (iconButtons != null) {
                for (IconButton iconButton : iconButtons) {
                    if (iconButton.clicked(x, y)) return true;
                }
            }
            if (toggleButtons != null) {
                for (ToggleButton toggleButton : toggleButtons) {
                    if (toggleButton.clicked(x, y)) return true;
                }
            }
            if (cards != null) {

                float lastYCardPosition = -1;

                for (GUICard card : cards) {
                    // Screen coordinates are turned into page coordinates by adding this card's
                    // row offset and the vertical offset.
                    if (card.clicked(x + scrollAmountX.get(getCardRowIndex(card)/*Row index*/), y + scrollAmountY))
                        return true;
                    else {
                        //Check only next row if Y scroll is used
                        if (scrollY) {
                            if (lastYCardPosition != card.position.y) {
                                lastYCardPosition = card.position.y;

                            }
                        }
                    }
                }
            }
            if (scrollableSpaces != null) {
                boolean clickedOnScrollableSpace = false;
                // Every space is tested without stopping at the first hit. Row spaces sit at card
                // page Y, so their test adds the vertical scroll; the page-wide vertical space is
                // tested in screen coordinates.
                for (ScrollableSpace scrollableSpace : scrollableSpaces) {
                    if (scrollableSpace.scrollX) {
                        if (scrollableSpace.clicked(x, y + scrollAmountY)) clickedOnScrollableSpace = true;
                    } else {
                        if (scrollableSpace.clicked(x, y)) clickedOnScrollableSpace = true;
                    }

                }
                return clickedOnScrollableSpace;
            }
            return false;

        }
    }
}
