package com.master.bordercrossing;

import java.util.Objects;

import processing.core.PApplet;

/**
 * Processing sketch that owns the managers and the global gameState. The tutorial, manager and
 * achievement classes are inner classes, so they draw through this applet and read its fields
 * directly.
 */
public class Game extends PApplet {
    AchievementManager achievementManager;
    Data data;
    DatabaseManager databaseManager;
    DateManager dateManager;
    GUI gui;
    Renderer renderer;
    ToolShelfManager toolShelfManager;
    public GameState gameState = GameState.Startup;

    /**
     * Walks the player through the screen, one step at a time. Each render dims the scene and then
     * redraws only the element the current step describes.
     */
    class Tutorial {
        TutorialStep currentStep;
        String text;

        /**
         * Text is filled in at once so the first render has something to show.
         */
        Tutorial() {
            currentStep = TutorialStep.Welcome;
            setText();
        }

        /**
         * The switch has no default. A step without a case here keeps the text of the previous
         * step.
         */
        void setText() {
            switch (currentStep) {
                case Welcome: {
                    text = "Welcome to Border Crossing";
                    break;
                }
                case GameObjective: {
                    text = "Your objective is to stamp as many passports as you can without making mistakes.";
                    break;
                }
                case Level: {
                    text = "This is your current player level and experience";
                    break;
                }
                case Reputation: {
                    text = "This is your current reputation grade";
                    break;
                }
                case Reputation2: {
                    text = "The higher your reputation, the more complex the rules will be and the more experience you will get.";
                    break;
                }
                case Coins: {
                    text = "This is your current coin balance";
                    break;
                }
                case Coins2: {
                    text = "You can use coins to buy themes.";
                    break;
                }
                case Coins3: {
                    text = "You earn coins by stamping passports correctly.";
                    break;
                }
                case CorrectStamps: {
                    text = "These are the amount of stamps you have correctly given.";
                    break;
                }
                case CorrectStamps2: {
                    text = "Some themes require you to have a certain amount of correct stamps given.";
                    break;
                }
                case CollectableTab: {
                    text = "This is the collectables tab.";
                    break;
                }
                case CollectableTab2: {
                    text = "You can view the items that you have collected here.";
                    break;
                }
                case AchievementsTab:{
                    text = "This is the achievements tab.";
                    break;
                }
                case AchievementsTab2: {
                    text = "You can view the achievements that you have unlocked here.";
                    break;
                }
                case ThemeShopTab: {
                    text = "This is the theme shop tab.";
                    break;
                }
                case ThemeShopTab2: {
                    text = "You can buy themes here for different things such as the gate or your workspace.";
                    break;
                }
                case StoreTab: {
                    text = "This is the store tab.";
                    break;
                }
                case StoreTab2: {
                    text = "You can purchase no ads or more coins here.";
                    break;
                }
                case PersonWindow: {
                    text = "This is the main window in which people will arrive.";
                    break;
                }
                case ItemDesk: {
                    text = "This is where the person will put all of their items down onto.";
                    break;
                }
                case TimeAndWeight: {
                    text = "This is the current time and weight of the vehicle";
                    break;
                }
                case TimeAndWeight2: {
                    text = "Check this to make sure things arent expired or overweight.";
                    break;
                }
                case Workspace: {
                    text = "This is your workspace.";
                    break;
                }
                case Workspace2: {
                    text = "You can move items from the desk to here.";
                    break;
                }
                case Workspace3: {
                    text = "You can then review the details on the items.";
                    break;
                }
                case Workspace4: {
                    text = "Then you will need to stamp the passport.";
                    break;
                }
                case TicketPrinter: {
                    text = "This is the ticket printer.";
                    break;
                }
                case TicketPrinter2: {
                    text = "If you make mistakes, this will print them out.";
                    break;
                }
                case Garbage: {
                    text = "This is a garbage can, you can recycle certain items here.";
                    break;
                }
                case Rulebook: {
                    text = "This is the rulebook.";
                    break;
                }
                case Rulebook2: {
                    text = "You can use this to review the current rules.";
                    break;
                }
                case Rulebook3: {
                    text = "Ensure to check this when your reputation changes.";
                    break;
                }
                case Stamper: {
                    text = "This is the stamper.";
                    break;
                }
                case Stamper2: {
                    text = "You will use this to stamp the passport.";
                    break;
                }
                case MagnifyingGlass: {
                    text = "This is a magnifying glass.";
                    break;
                }
                case MagnifyingGlass2: {
                    text = "You can use this to view the details of an item better.";
                    break;
                }
                case Traffic: {
                    text = "This is a view of outside.";
                    break;
                }
                case Traffic2: {
                    text = "Here you can see the traffic for your gate.";
                    break;
                }
                case MenuButton: {
                    text = "This is the menu button.";
                    break;
                }
                case MenuButton2: {
                    text = "You can use this to access game settings or quit to menu.";
                    break;
                }
            }
        }

        /**
         * Step order is fixed by this chain, not by the order of the TutorialStep constants. A new
         * step must be linked in here, given text in setText and given a case in render.
         */
        void nextStep() {
            switch (currentStep) {
                case Welcome: {
                    currentStep = TutorialStep.GameObjective;
                    break;
                }
                case GameObjective: {
                    currentStep = TutorialStep.Level;
                    break;
                }
                case Level: {
                    currentStep = TutorialStep.Reputation;
                    break;
                }
                case Reputation: {
                    currentStep = TutorialStep.Reputation2;
                    break;
                }
                case Reputation2: {
                    currentStep = TutorialStep.Coins;
                    break;
                }
                case Coins: {
                    currentStep = TutorialStep.Coins2;
                    break;
                }
                case Coins2: {
                    currentStep = TutorialStep.Coins3;
                    break;
                }
                case Coins3: {
                    currentStep = TutorialStep.CorrectStamps;
                    break;
                }
                case CorrectStamps: {
                    currentStep = TutorialStep.CorrectStamps2;
                    break;
                }
                case CorrectStamps2: {
                    currentStep = TutorialStep.CollectableTab;
                    break;
                }
                case CollectableTab: {
                    currentStep = TutorialStep.CollectableTab2;
                    break;
                }
                case CollectableTab2: {
                    currentStep = TutorialStep.AchievementsTab;
                    break;
                }
                case AchievementsTab: {
                    currentStep = TutorialStep.AchievementsTab2;
                    break;
                }
                case AchievementsTab2: {
                    currentStep = TutorialStep.ThemeShopTab;
                    break;
                }
                case ThemeShopTab: {
                    currentStep = TutorialStep.ThemeShopTab2;
                    break;
                }
                case ThemeShopTab2: {
                    currentStep = TutorialStep.StoreTab;
                    break;
                }
                case StoreTab: {
                    currentStep = TutorialStep.StoreTab2;
                    break;
                }
                case StoreTab2: {
                    currentStep = TutorialStep.PersonWindow;
                    break;
                }
                case PersonWindow: {
                    currentStep = TutorialStep.ItemDesk;
                    break;
                }
                case ItemDesk: {
                    currentStep = TutorialStep.TimeAndWeight;
                    break;
                }
                case TimeAndWeight: {
                    currentStep = TutorialStep.TimeAndWeight2;
                    break;
                }
                case TimeAndWeight2: {
                    currentStep = TutorialStep.Workspace;
                    break;
                }
                case Workspace: {
                    currentStep = TutorialStep.Workspace2;
                    break;
                }
                case Workspace2: {
                    currentStep = TutorialStep.Workspace3;
                    break;
                }
                case Workspace3: {
                    currentStep = TutorialStep.Workspace4;
                    break;
                }
                case Workspace4: {
                    currentStep = TutorialStep.TicketPrinter;
                    break;
                }
                case TicketPrinter: {
                    currentStep = TutorialStep.TicketPrinter2;
                    break;
                }
                case TicketPrinter2: {
                    currentStep = TutorialStep.Garbage;
                    break;
                }
                case Garbage: {
                    currentStep = TutorialStep.Rulebook;
                    break;
                }
                case Rulebook: {
                    currentStep = TutorialStep.Rulebook2;
                    break;
                }
                case Rulebook2: {
                    currentStep = TutorialStep.Rulebook3;
                    break;
                }

                case Rulebook3: {
                    currentStep = TutorialStep.Stamper;
                    break;
                }

                case Stamper: {
                    currentStep = TutorialStep.Stamper2;
                    break;
                }

                case Stamper2: {
                    currentStep = TutorialStep.MagnifyingGlass;
                    break;
                }

                case MagnifyingGlass: {
                    currentStep = TutorialStep.MagnifyingGlass2;
                    break;
                }

                case MagnifyingGlass2: {
                    currentStep = TutorialStep.Traffic;
                    break;
                }

                case Traffic: {
                    currentStep = TutorialStep.Traffic2;
                    break;
                }

                case Traffic2: {
                    currentStep = TutorialStep.MenuButton;
                    break;
                }

                case MenuButton: {
                    currentStep = TutorialStep.MenuButton2;
                    break;
                }

                case MenuButton2: {
                    // A null step marks the end of the tutorial. TutorialManager.nextStep checks
                    // for null to save the viewed flag and return to the main menu.
                    currentStep = null;
                    break;
                }
            }

            // Without this guard, setText would switch on a null enum and throw a
            // NullPointerException.
            if (currentStep != null) {
                setText();
            }
        }

        void render() {
            background(0);
            fill(255);
            textSize(18 * displayDensity);

            // Never called with a null step: TutorialManager drops the tutorial as soon as the
            // step becomes null, and switching on null would throw. A step with no case here shows
            // only the black background.
            switch (currentStep) {
                case Welcome:
                case GameObjective:{
                    renderTutorialText(width / 2f, height / 2f, "CENTER");
                    break;
                }

                case Level: {
                    // The background is drawn first so the highlighted element and the text drawn
                    // after it sit above the dimming.
                    renderFadedBackground();
                    gui.renderPlayerLevel();
                    renderTutorialText(width / 2f, height / 3.5f, "CENTER");
                    break;
                }

                case Reputation:
                case Reputation2:{
                    renderFadedBackground();
                    gui.renderPlayerReputation();
                    renderTutorialText(width / 2f, height / 3.5f, "CENTER");

                    break;
                }

                case Coins:
                case Coins2:
                case Coins3: {
                    renderFadedBackground();
                    gui.renderPlayerCoins();
                    renderTutorialText(width / 2f, height / 3.5f, "CENTER");

                    break;
                }

                case CorrectStamps:
                case CorrectStamps2: {
                    renderFadedBackground();
                    gui.renderPlayerValidStamps();
                    renderTutorialText(width / 2f, height / 3.5f, "CENTER");

                    break;
                }

                case CollectableTab:
                case CollectableTab2: {
                    renderFadedBackground();

                    // Only the first main menu page is searched
                    search: {
                        for (GUIPage page: gui.pages) {
                            if (page.forGameState == GameState.MainMenu) {
                                for (Button button: page.buttons) {
                                    if (Objects.equals(button.name, "Collectables")) {
                                        renderButton(button);
                                        break search;
                                    }
                                }
                                // Leaves after the first MainMenu page even if the button was not
                                // there. If the button is missing, no button is highlighted, but
                                // the text is still drawn.
                                break search;
                            }
                        }
                    }

                    renderTutorialText(width / 2f, height / 3.5f, "CENTER");

                    break;
                }

                case AchievementsTab:
                case AchievementsTab2: {
                    renderFadedBackground();

                    search: {
                        for (GUIPage page: gui.pages) {
                            if (page.forGameState == GameState.MainMenu) {
                                for (Button button: page.buttons) {
                                    if (Objects.equals(button.name, "Achievements")) {
                                        renderButton(button);
                                        break search;
                                    }
                                }
                                break search;
                            }
                        }
                    }

                    renderTutorialText(width / 2f, height / 3.5f, "CENTER");

                    break;
                }

                case ThemeShopTab:
                case ThemeShopTab2: {
                    renderFadedBackground();

                    search: {
                        for (GUIPage page: gui.pages) {
                            if (page.forGameState == GameState.MainMenu) {
                                for (Button button: page.buttons) {
                                    if (Objects.equals(button.name, "Theme Shop")) {
                                        renderButton(button);
                                        break search;
                                    }
                                }
                                break search;
                            }
                        }
                    }

                    renderTutorialText(width / 2f, height / 3.5f, "CENTER");

                    break;
                }

                case StoreTab:
                case StoreTab2: {
                    renderFadedBackground();

                    search: {
                        for (GUIPage page: gui.pages) {
                            if (page.forGameState == GameState.MainMenu) {
                                for (Button button: page.buttons) {
                                    if (Objects.equals(button.name, "Store")) {
                                        renderButton(button);
                                        break search;
                                    }
                                }
                                break search;
                            }
                        }
                    }

                    renderTutorialText(width / 2f, height / 3.5f, "CENTER");

                    break;
                }

                case PersonWindow:
                {
                    renderFadedGameBackground();

                    // The window image is redrawn at full brightness at the same place the scene
                    // uses for it, so it stands out from the dimmed copy.
                    image(data.windowBackground, 0, renderer.oneThirdHeight);

                    renderTutorialText(20 * displayDensity, renderer.oneThirdHeight - 25 * displayDensity, "LEFT");

                    break;
                }

                case ItemDesk:
                {
                    renderFadedGameBackground();

                    image(data.itemsBackground, 0, height - data.itemsBackground.height);
                    renderTutorialText(20 * displayDensity, height - data.itemsBackground.height - 25 * displayDensity, "LEFT");

                    break;
                }

                case TimeAndWeight:
                case TimeAndWeight2:
                {
                    renderFadedGameBackground();
                    renderer.drawItemsBackgroundInformation();

                    renderTutorialText(20 * displayDensity, height - 100 * displayDensity, "LEFT");

                    break;
                }

                case Workspace:
                case Workspace2:
                case Workspace3:
                case Workspace4: {
                    renderFadedGameBackground();
                    image(data.workspaceBackground, renderer.oneThirdWidth, renderer.oneThirdHeight);

                    renderTutorialText(renderer.oneThirdWidth, renderer.oneThirdHeight - 25 * displayDensity, "LEFT");

                    break;
                }

                case TicketPrinter:
                case TicketPrinter2:
                {
                    renderFadedGameBackground();
                    toolShelfManager.ticketPrinter.render();

                    renderTutorialText(width / 2f, height - 100 * displayDensity, "CENTER");

                    break;
                }

                case Garbage:
                {
                    renderFadedGameBackground();
                    toolShelfManager.trashCan.render();

                    renderTutorialText(width / 2f, height - 100 * displayDensity, "CENTER");

                    break;
                }

                case Rulebook:
                case Rulebook2:
                case Rulebook3: {
                    renderFadedGameBackground();
                    toolShelfManager.ruleBook.renderItem();

                    renderTutorialText(width / 2f, height - 100 * displayDensity, "CENTER");

                    break;
                }

                case Stamper:
                case Stamper2:
                {
                    renderFadedGameBackground();
                    toolShelfManager.stamper.render();

                    renderTutorialText(width / 2f, height / 2f, "CENTER");

                    break;
                }

                case MagnifyingGlass:
                case MagnifyingGlass2:
                {
                    renderFadedGameBackground();
                    image(toolShelfManager.magnifyingGlass.magnifyingGlassButton, toolShelfManager.magnifyingGlass.buttonPosition.x, toolShelfManager.magnifyingGlass.buttonPosition.y);

                    // Placed just below the road image, so it follows that image's height rather
                    // than a fixed row.
                    renderTutorialText(width - 250 * displayDensity, data.roadBackground.height + 40 * displayDensity, "CENTER");

                    break;
                }

                case Traffic:
                case Traffic2:
                {
                    renderFadedGameBackground();

                    renderer.renderTopScene();

                    renderTutorialText(width / 2f, data.roadBackground.height + 40 * displayDensity, "CENTER");

                    break;
                }

                case MenuButton:
                case MenuButton2:
                {
                    renderFadedGameBackground();

                    // The pause button is matched by its event rather than its name. Only the
                    // first match is drawn.
                    for (Button button: gui.gameButtons) {
                        if (Objects.equals(button.event, "PauseGame")) {
                            renderButton(button);
                            break;
                        }
                    }

                    renderTutorialText(width - 250 * displayDensity, 40 * displayDensity, "CENTER");

                    break;
                }
            }
        }

        /**
         * The order matters. Page rendering runs with the state set to MainMenu, the state is put
         * back, and then the translucent rect dims everything drawn so far. Whatever the caller
         * draws afterwards appears undimmed above the overlay.
         */
        void renderFadedBackground() {
            // Draw the main menu pages underneath the tutorial overlay
            gameState = GameState.MainMenu;
            gui.renderPages();

            // The state is always set back to RunningTutorial, not to whatever it was before this
            // call.
            gameState = GameState.RunningTutorial;

            // Alpha 200 of 255 dims the pages to about a fifth of their brightness, but they stay
            // visible.
            fill(0, 0, 0, 200);
            rect(0, 0, width, height);
        }

        /**
         * The tutorial date is set before the scene is drawn, so the time shown comes from
         * setTutorialDate and not from the running game.
         */
        void renderFadedGameBackground() {
            dateManager.setTutorialDate();

            renderer.render();

            fill(0, 0, 0, 200);
            rect(0, 0, width, height);
        }

        /**
         * An alignment other than "CENTER" or "LEFT" leaves whatever textAlign was set last.
         */
        void renderTutorialText(float x, float y, String alignment) {
            textFont(data.UIFont);
            textSize(18 * displayDensity);

            if (Objects.equals(alignment, "CENTER")) {
                textAlign(CENTER, CENTER);
            }
            else if (Objects.equals(alignment, "LEFT")) {
                textAlign(LEFT, CENTER);
            }

            fill(255);
            text(text, x, y);
        }

        /**
         * Draws a button the same way over the overlay, since the button was dimmed along with the
         * page it belongs to.
         */
        void renderButton(Button button) {
            image(button.getImage(), button.position.x, button.position.y);

            // Buttons with an empty name get no label.
            if (!Objects.equals(button.name, "")) {
                fill(255);
                // Set before textWidth is called below, because the measured width depends on the
                // current text size.
                textSize(16 * displayDensity);

                // Example: at density 2 with position.y 100 and size.y 90, textY is 100 + 16 + 30
                // = 146. A pressed button moves the label to 158.
                float textY = button.position.y + 8 * displayDensity + button.size.y / 3f;

                if (button.isClickedDown) {
                    textY += 6 * displayDensity;
                }

                // Centres the label horizontally: the button's middle minus half the label's
                // width.
                text(button.name, button.position.x + button.size.x / 2f - textWidth(button.name) / 2f, textY);
            }
        }
    }

    /**
     * Holds the single tutorial run. tutorial stays null until startTutorial and goes back to null
     * when the last step is passed.
     */
    class TutorialManager {
        Tutorial tutorial;
        boolean tutorialCompleted;
        boolean runningTutorial;

        /**
         * databaseManager must already be assigned on the outer Game, or this throws.
         * runningTutorial starts false.
         */
        TutorialManager() {
            tutorial = null;
            tutorialCompleted = databaseManager.viewedTutorial;
        }

        /**
         * Always starts over from Welcome, even if the tutorial was completed before.
         */
        void startTutorial() {
            runningTutorial = true;
            tutorial = new Tutorial();
            gameState = GameState.RunningTutorial;
        }

        /**
         * Requires startTutorial to have been called first; with no tutorial this throws.
         */
        void nextStep() {
            tutorial.nextStep();

            // The viewed flag is saved before the tutorial is cleared. runningTutorial stays true,
            // so renderTutorial relies on the null check.
            if (tutorial.currentStep == null) {
                databaseManager.setViewedTutorial(true);
                tutorialCompleted = true;
                tutorial = null;
                gameState = GameState.MainMenu;
            }
        }

        void renderTutorial() {
            // Both checks are needed, because runningTutorial is never reset when the tutorial
            // ends.
            if (tutorial != null && runningTutorial) {
                tutorial.render();
            }
        }
    }

    /**
     * Progress toward an achievement. The achievement counts as earned once currentAmount reaches
     * earnAmount, and it can be hidden until a prerequisite achievement is earned.
     */
    public class Achievement {
        String achievementID;
        String name;

        boolean isVisible;
        String achievementPrerequisite;

        int groupID;
        int currentAmount;
        int earnAmount;
        int earnedReward;
        boolean isEarned;

        public Achievement(String achievementID, int groupID, String name, int earnAmount, int earnedReward, String achievementPrerequisite) {
            this.achievementID = achievementID;
            this.name = name;
            this.groupID = groupID;
            this.currentAmount = 0;
            this.earnAmount = earnAmount;
            this.earnedReward = earnedReward;
            this.isEarned = false;
            this.achievementPrerequisite = achievementPrerequisite;
        }

        /**
         * Earned achievements are always shown. With an empty prerequisite, or one that names no
         * known achievement, the achievement is shown. Otherwise it is shown only once the
         * prerequisite is earned.
         */
        void updateVisibility() {
            if (isEarned) {
                isVisible = true;
            }
            else if (Objects.equals(achievementPrerequisite, "") || achievementManager.getAchievementByName(achievementPrerequisite) == null) {
                isVisible = true;
            }
            else {
                isVisible = achievementManager.getAchievementByName(achievementPrerequisite).isEarned;
            }
        }

        /**
         * The amount is capped at earnAmount. Example: earnAmount 10 and amount 13 store 10 and
         * mark it earned. Amount 9 stores 9 and clears isEarned, so a lower amount can take back
         * an earned state. With earnAmount 0, any amount of 0 or more earns it.
         */
        void setAmount(int amount) {
            this.currentAmount = amount;

            if (this.currentAmount >= this.earnAmount) {
                this.isEarned = true;
                this.currentAmount = this.earnAmount;
            }
            else {
                this.isEarned = false;
            }
        }
    }

}
