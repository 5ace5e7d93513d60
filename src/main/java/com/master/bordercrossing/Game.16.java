package com.master.bordercrossing;

import cassette.audiofiles.SoundFile;

import java.util.ArrayList;

import processing.core.PApplet;
import processing.core.PImage;
import processing.core.PVector;
import processing.data.FloatList;

/**
 * Processing sketch that owns the GUI widgets as inner classes so they can read width,
 * displayDensity, gameState and the shared button sounds directly.
 */
public class Game extends PApplet {
	SoundFile button_down_sound;
	SoundFile button_up_sound;

	GUI gui;
	public GameState gameState = GameState.Startup;


	class GUIPage {
		ArrayList<ScrollableSpace> scrollableSpaces;

		ArrayList<GUISlider> sliders;
		ArrayList<Button> buttons;
		ArrayList<IconButton> iconButtons;
		ArrayList<GUILabel> labels;
		ArrayList<ToggleButton> toggleButtons;
		ArrayList<GUICard> cards;

		GameState state;
		String name;
		Alignment nameAlignment;
		boolean displayPageBox;
		boolean displayPageName;
		boolean displayBackButton;
		boolean displayCurrency;
		boolean displayScore;
		boolean displayHeader;
		boolean displayFooter;
		boolean displayFullPage;
		String cardGenerationName;

		public GUIPage(GameState state, String name, Alignment nameAlignment,
						boolean displayPageBox, boolean displayPageName,
						boolean displayBackButton, boolean displayCurrency,
						boolean displayScoreMultiplier, boolean displayHeader,
						boolean displayFooter, boolean displayFullPage,
						ArrayList<Button> buttons, ArrayList<ToggleButton> toggleButtons,
						ArrayList<IconButton> iconButtons, String cardGenerationName,
						ArrayList<GUISlider> sliders,
						ArrayList<GUILabel> labels,
						ArrayList<ScrollableSpace> scrollableSpaces)
		{
			this.state = state;
			this.name = name;
			this.nameAlignment = nameAlignment;
			this.displayPageBox = displayPageBox;
			this.displayPageName = displayPageName;
			this.displayBackButton = displayBackButton;
			this.displayCurrency = displayCurrency;
			// The displayScoreMultiplier argument is stored in displayScore.
			this.displayScore = displayScoreMultiplier;
			this.displayHeader = displayHeader;
			this.displayFooter = displayFooter;
			this.displayFullPage = displayFullPage;
			this.buttons = buttons;
			this.toggleButtons = toggleButtons;
			this.iconButtons = iconButtons;
			this.cardGenerationName = cardGenerationName;
			this.sliders = sliders;
			this.labels = labels;
			this.scrollableSpaces = scrollableSpaces;
		}

		/**
		 * Called on touch release. At most one slider, one button and one icon button fire per
		 * release, because each loop stops at the first element still marked as pressed. The
		 * events fire here, not in clicked(), so a press only counts when it is let go.
		 */
		public void endTouch() {
			if (sliders != null) {
				// slider was released so fire its event
				for (GUISlider slider : sliders) {
					if (checkSliderClickedDown(slider))
						break;
				}
			}
			if (buttons != null) {
				// button was released so fire its click event
				for (Button button : buttons) {
					if (checkButtonClickedDown(button))
						break;
				}
			}
			if (iconButtons != null) {
				for (IconButton iconButton : iconButtons) {
					if (checkIconButtonClickedDown(iconButton))
						break;
				}
			}
			// cards is never set by the constructor, so it stays null and is skipped until
			// something assigns it.
			if (cards != null) {
				boolean clickedACard = false;
				for (GUICard card : cards) {
					//did we click on a card?
					if (checkButtonClickedDown(card.primaryButton) || checkButtonClickedDown(card.secondaryButton)) {
						clickedACard = true;
						break;
					}
				}

				// The card list is rebuilt after a card click, so a card's state change shows at
				// once. Pages without a cardGenerationName keep their current cards.
				if (clickedACard) {
					if (cardGenerationName != null) {
						//if we clicked on a card and the page generates its cards then recreate the cards
						cards = gui.guiLayout.createCards(cardGenerationName);
					}
				}
			}

			// Scrolling stops on every release, even if a button on the page also fired.
			if (scrollableSpaces != null) {
				for(ScrollableSpace scrollableSpace : scrollableSpaces) {
					if (scrollableSpace.isClickedDown) {
						scrollableSpace.stopScrolling();
					}
				}
			}
		}

		/**
		 * Returns true only when the slider was pressed. It fires the event, clears the pressed
		 * flag so the event cannot fire twice, and plays the release sound.
		 */
		public boolean checkSliderClickedDown(GUISlider slider) {
			if (slider != null && slider.isClickedDown) {
				gui.guiEvents.buttonClickEvents(slider.event);
				slider.isClickedDown = false;
				slider.playButtonUpSound();
				return true;
			}
			return false;
		}

		public boolean checkButtonClickedDown(Button button) {
			if (button != null && button.isClickedDown) {
				gui.guiEvents.buttonClickEvents(button.event);
				button.isClickedDown = false;
				button.playButtonUpSound();
				return true;
			}
			return false;
		}

		public boolean checkIconButtonClickedDown(IconButton iconButton) {
			if (iconButton != null && iconButton.isClickedDown) {
				gui.guiEvents.buttonClickEvents(iconButton.event);
				iconButton.isClickedDown = false;
				iconButton.playButtonUpSound();
				return true;
			}
			return false;
		}

		/**
		 * Gives the x at which to draw text. Align_Left puts the text's right edge on the screen
		 * centre; Align_Center and Align_Bottom centre it. For example, with width 1080 and a 200
		 * px text width, left gives 340 and centre gives 440. Any other alignment returns 0.
		 */
		public float getAlignmentAmount(String text, Alignment alignment) {
			switch (alignment) {
				case Align_Left:  return width / 2.0f  - textWidth(text);
				case Align_Center:
				case Align_Bottom: return width / 2.0f - textWidth(text) / 2.0f;
			}
			return 0;
		}
	}

	class ToggleButton {
		String name;
		String event;
		GameState state;
		PVector position;
		PVector size;
		PImage buttonImage;
		PImage buttonDownImage;
		boolean toggled;

		ToggleButton(String name, String event, GameState state, PVector position, PVector size, PImage buttonImage, PImage buttonDownImage) {
			this.name = name;
			this.event = event;
			this.state = state;
			this.position = new PVector(position.x, position.y);
			this.size = new PVector(size.x, size.y);
			this.buttonImage = buttonImage;
			this.buttonDownImage = buttonDownImage;
			this.buttonImage.resize(floor(this.size.x), floor(this.size.y));
			this.buttonDownImage.resize(floor(this.size.x), floor(this.size.y));
		}

		public PImage getImage() {
			if (toggled)
				return buttonDownImage;
			else
				return buttonImage;
		}

		/**
		 * Unlike Button, a toggle flips and fires its event on press, not on release. Bounds are
		 * strict, so a touch exactly on an edge misses. Only buttons whose state matches the
		 * current gameState react.
		 */
		public boolean clicked(float x, float y) {
			if (state == gameState && x > position.x && x < position.x + size.x &&
					y > position.y && y < position.y + size.y) {
				toggled = !toggled;
				gui.guiEvents.buttonClickEvents(event);
				playButtonDownSound();
				return true;
			} else {
				return false;
			}
		}

		public void playButtonDownSound() {
			button_down_sound.play();
		}
	}

	public class IconButton {
		String event;
		GameState state;
		PVector position;
		PVector size;
		PImage buttonImage;
		PImage buttonDownImage;
		boolean isClickedDown;

		IconButton(String event, GameState state, PVector position, PVector size, PImage buttonImage, PImage buttonDownImage) {
			this.event = event;
			this.state = state;
			this.position = new PVector(position.x, position.y);
			this.size = new PVector(size.x, size.y);
			this.buttonImage = buttonImage.copy();
			this.buttonDownImage = buttonDownImage.copy();
			this.buttonImage.resize(floor(this.size.x), floor(this.size.y));
			this.buttonDownImage.resize(floor(this.size.x), floor(this.size.y));
		}

		public PImage getImage() {
			if (isClickedDown)
				return buttonDownImage;
			else
				return buttonImage;
		}

		/**
		 * May be called repeatedly during one press. The flag guard makes the down sound play only
		 * once. The event fires later in GUIPage.endTouch.
		 */
		public boolean clicked(float x, float y) {
			if (state == gameState && x > position.x && x < position.x + size.x &&
					y > position.y && y < position.y + size.y) {
				if (!isClickedDown) {
					playButtonDownSound();
					isClickedDown = true;
				}
				return true;
			} else {
				return false;
			}
		}

		public void playButtonUpSound() {
			button_up_sound.play();
		}

		public void playButtonDownSound() {
			button_down_sound.play();
		}
	}

	public class Button {
		String name;
		String event;
		GameState state;
		PVector position;
		PVector size;
		PImage buttonImage;
		PImage buttonDownImage;
		PImage buttonTextImage;
		boolean isClickedDown;

		Button(String name, String event, GameState state, PVector position, PVector size, PImage buttonImage, PImage buttonDownImage) {
			this.name = name;
			this.event = event;
			this.state = state;
			this.position = new PVector(position.x, position.y);
			this.size = new PVector(size.x, size.y);
			// Copied before resizing, so the shared images from GUILayout keep their original size
			// for other buttons.
			this.buttonImage = buttonImage.copy();
			this.buttonDownImage = buttonDownImage.copy();
			this.buttonImage.resize(floor(this.size.x), floor(this.size.y));
			this.buttonDownImage.resize(floor(this.size.x), floor(this.size.y));
		}

		Button(String name, String event, GameState state, PVector position, PVector size, PImage buttonImage, PImage buttonDownImage, PImage buttonTextImage) {
			this.name = name;
			this.event = event;
			this.state = state;
			this.position = new PVector(position.x, position.y);
			this.size = new PVector(size.x, size.y);
			this.buttonImage = buttonImage.copy();
			this.buttonDownImage = buttonDownImage.copy();
			this.buttonImage.resize(floor(this.size.x), floor(this.size.y));
			this.buttonDownImage.resize(floor(this.size.x), floor(this.size.y));
			this.buttonTextImage = buttonTextImage.copy();
		}

		public PImage getImage() {
			if (isClickedDown)
				return buttonDownImage;
			else
				return buttonImage;
		}

		/**
		 * Same press rule as IconButton: the sound plays once per press, and endTouch fires the
		 * event on release.
		 */
		public boolean clicked(float x, float y) {
			if (state == gameState && x > position.x && x < position.x + size.x &&
					y > position.y && y < position.y + size.y) {
				if (!isClickedDown) {
					playButtonDownSound();
					isClickedDown = true;
				}
				return true;
			} else {
				return false;
			}
		}

		public void playButtonUpSound() {
			button_up_sound.play();
		}

		public void playButtonDownSound() {
			button_down_sound.play();
		}
	}

	public class GUISlider {
		String name;
		String event;
		GameState state;
		PVector position;
		PVector size;
		PVector buttonSize;
		PImage sliderBarImage;
		PImage sliderButtonImage;
		PImage sliderButtonDownImage;
		boolean isClickedDown;
		float value;

		GUISlider(String name, String event, GameState state, float y)
		{
			this.name = name;
			this.event = event;
			this.state = state;
			// The bar is a quarter of the screen wide and centred. For example, width 1080 and
			// density 2 give a bar of 270x60 at x = 540 - 135 = 405.
			this.size = new PVector(width / 4.0f, 30.0f * displayDensity);
			this.buttonSize = new PVector(40.0f * displayDensity, 40.0f * displayDensity);
			this.position = new PVector(width / 2.0f - size.x / 2.0f, y);
			// Reads the GUILayout slider images, so initVariables must have run before any slider
			// is built.
			this.sliderBarImage = gui.guiLayout.SLIDER_BAR_IMAGE.copy();
			this.sliderButtonImage = gui.guiLayout.SLIDER_BUTTON_IMAGE.copy();
			this.sliderButtonDownImage = gui.guiLayout.SLIDER_BUTTON_DOWN_IMAGE.copy();
			this.sliderBarImage.resize((int)this.size.x, (int)this.size.y);
			this.sliderButtonImage.resize((int)this.buttonSize.x, (int)this.buttonSize.y);
			this.sliderButtonDownImage.resize((int)this.buttonSize.x, (int)this.buttonSize.y);
			this.value = 0.0f;
		}

		public PImage getImage() {
			if (isClickedDown)
				return sliderButtonDownImage;
			else
				return sliderButtonImage;
		}

		public boolean clicked(float x, float y) {
			if (state == gameState && x > position.x && x < position.x + size.x &&
					y > position.y && y < position.y + size.y) {
				if (!isClickedDown) {
					playButtonDownSound();
					isClickedDown = true;
				}
				return true;
			} else {
				return false;
			}
		}

		/**
		 * Maps the touch x to a 0..1 fraction of the bar. For example, a bar at x 405 with width
		 * 270 and a touch at 540 gives 0.5. Touches past either end clamp to 0 or 1.
		 */
		public void move(float x) {
			value = (x - position.x) / size.x;
			value = constrain(value, 0.0f, 1.0f);
		}

		public void playButtonUpSound() {
			button_up_sound.play();
		}

		public void playButtonDownSound() {
			button_down_sound.play();
		}
	}

	class GUILayout {
		PVector BUTTON_SIZE;
		float HALF_BUTTON_WIDTH;
		PVector SMALL_BUTTON_SIZE;
		float HALF_SMALL_BUTTON_WIDTH;
		PVector TOGGLE_BUTTON_SIZE;
		FloatList HEADER_BUTTON_SPACING;
		FloatList HEADER_BUTTON_Y_SPACING;
		FloatList CARD_DRAW_Y;
		FloatList CARD_AND_HEADER_DRAW_Y;
		PVector CARD_BUTTON_SIZE;
		float CARD_BUTTON_DRAW_X;
		float CARD_BUTTON_DRAW_Y;
		float HALF_SCREEN_WIDTH;
		float HALF_SCREEN_HEIGHT;
		PImage DEFAULT_BUTTON_IMAGE;
		PImage DEFAULT_BUTTON_DOWN_IMAGE;
		PImage DEFAULT_TOGGLE_BUTTON_IMAGE;
		PImage DEFAULT_TOGGLE_BUTTON_DOWN_IMAGE;
		PImage CARD_BUTTON_IMAGE;
		PImage CARD_BUTTON_DOWN_IMAGE;
		PImage BACK_BUTTON_IMAGE;
		PImage BACK_BUTTON_DOWN_IMAGE;
		PImage SLIDER_BAR_IMAGE;
		PImage SLIDER_BUTTON_IMAGE;
		PImage SLIDER_BUTTON_DOWN_IMAGE;
		PImage CARD_BACKGROUND;
		int DEFAULT_CARD_BACKGROUND;
		int DEFAULT_LOCKED_CARD_BACKGROUND;
		boolean reloadAllPages;

		public void initVariables() {
			reloadAllPages = false;

			//load and resize button related images, then init variables
			DEFAULT_BUTTON_IMAGE = loadImage("ui/buttonImage.png");
			DEFAULT_BUTTON_DOWN_IMAGE = loadImage("ui/buttonDownImage.png");
			DEFAULT_TOGGLE_BUTTON_IMAGE = loadImage("ui/toggleButtonImage.png");
			DEFAULT_TOGGLE_BUTTON_DOWN_IMAGE = loadImage("ui/toggleButtonDownImage.png");

			CARD_BUTTON_IMAGE = loadImage("ui/cardButtonImage.png");
			CARD_BUTTON_DOWN_IMAGE = loadImage("ui/cardButtonDownImage.png");

			BACK_BUTTON_IMAGE = loadImage("ui/backButtonImage.png");
			BACK_BUTTON_DOWN_IMAGE = loadImage("ui/backButtonDownImage.png");

			SLIDER_BAR_IMAGE = loadImage("ui/slider_bar.png");
			SLIDER_BUTTON_IMAGE = loadImage("ui/slider_button.png");
			SLIDER_BUTTON_DOWN_IMAGE = loadImage("ui/slider_down_button.png");
			CARD_BACKGROUND = loadImage("ui/cardBackground.png");
			// gui.shopCardWidth and gui.shopCardHeight must already be set; the card sizes and the
			// card row positions below depend on them.
			CARD_BACKGROUND.resize(gui.shopCardWidth, gui.shopCardHeight);
			BACK_BUTTON_IMAGE.resize((int)(50 * displayDensity), (int)(50 * displayDensity));
			BACK_BUTTON_DOWN_IMAGE.resize((int)(50 * displayDensity), (int)(50 * displayDensity));
			BUTTON_SIZE = new PVector(100 * displayDensity, 40 * displayDensity);
			HALF_BUTTON_WIDTH = BUTTON_SIZE.x / 2.0f;
			SMALL_BUTTON_SIZE = new PVector(130 * displayDensity, 34 * displayDensity);
			CARD_BUTTON_SIZE = new PVector(gui.shopCardWidth / 2.0f, 28 * displayDensity);
			HALF_SMALL_BUTTON_WIDTH = SMALL_BUTTON_SIZE.x / 2.0f;
			TOGGLE_BUTTON_SIZE = new PVector(150 * displayDensity, 40 * displayDensity);

			HEADER_BUTTON_SPACING = new FloatList();
			float start = 100 * displayDensity;
			// The four header x positions start 100*density from the left and step by a quarter of
			// the width left after both margins. For example, width 1080 and density 2 give 200,
			// 370, 540, 710.
			float sideButtonSpacing = (width - start * 2) / 4;
			HEADER_BUTTON_SPACING.append(start);
			HEADER_BUTTON_SPACING.append(HEADER_BUTTON_SPACING.get(0) + sideButtonSpacing);
			HEADER_BUTTON_SPACING.append(HEADER_BUTTON_SPACING.get(1) + sideButtonSpacing);
			HEADER_BUTTON_SPACING.append(HEADER_BUTTON_SPACING.get(2) + sideButtonSpacing);

			HEADER_BUTTON_Y_SPACING = new FloatList();
			HEADER_BUTTON_Y_SPACING.append(6 * displayDensity);
			HEADER_BUTTON_Y_SPACING.append(12 * displayDensity + SMALL_BUTTON_SIZE.y);
			HEADER_BUTTON_Y_SPACING.append(16 * displayDensity + SMALL_BUTTON_SIZE.y);
			HEADER_BUTTON_Y_SPACING.append(18 * displayDensity + SMALL_BUTTON_SIZE.y * 2);

			CARD_DRAW_Y = new FloatList();
			// Card rows begin 34*density below the header.
			CARD_DRAW_Y.append(gui.headerHeight + 34 * displayDensity);//row1
			CARD_AND_HEADER_DRAW_Y = new FloatList();
			// Eleven rows, each one card height plus 32*density below the previous one. For
			// example, with density 2, a card height of 300 and a first row at 500, the second row
			// is at 864.
			CARD_AND_HEADER_DRAW_Y.append(CARD_DRAW_Y.get(0) + 24 * displayDensity);//row1
			CARD_AND_HEADER_DRAW_Y.append(CARD_AND_HEADER_DRAW_Y.get(0) + gui.shopCardHeight + 32 * displayDensity);//row2
			CARD_AND_HEADER_DRAW_Y.append(CARD_AND_HEADER_DRAW_Y.get(1) + gui.shopCardHeight + 32 * displayDensity);//row3
			CARD_AND_HEADER_DRAW_Y.append(CARD_AND_HEADER_DRAW_Y.get(2) + gui.shopCardHeight + 32 * displayDensity);//row4
			CARD_AND_HEADER_DRAW_Y.append(CARD_AND_HEADER_DRAW_Y.get(3) + gui.shopCardHeight + 32 * displayDensity);//row5
			CARD_AND_HEADER_DRAW_Y.append(CARD_AND_HEADER_DRAW_Y.get(4) + gui.shopCardHeight + 32 * displayDensity);//row6
			CARD_AND_HEADER_DRAW_Y.append(CARD_AND_HEADER_DRAW_Y.get(5) + gui.shopCardHeight + 32 * displayDensity);//row7
			CARD_AND_HEADER_DRAW_Y.append(CARD_AND_HEADER_DRAW_Y.get(6) + gui.shopCardHeight + 32 * displayDensity);//row8
			CARD_AND_HEADER_DRAW_Y.append(CARD_AND_HEADER_DRAW_Y.get(7) + gui.shopCardHeight + 32 * displayDensity);//row9
			CARD_AND_HEADER_DRAW_Y.append(CARD_AND_HEADER_DRAW_Y.get(8) + gui.shopCardHeight + 32 * displayDensity);//row10
			CARD_AND_HEADER_DRAW_Y.append(CARD_AND_HEADER_DRAW_Y.get(9) + gui.shopCardHeight + 32 * displayDensity);//row11
			// Relative to the card: the button is centred horizontally and sits 5*density above
			// the card's bottom edge.
			CARD_BUTTON_DRAW_X = gui.shopCardWidth / 2.0f - CARD_BUTTON_SIZE.x / 2.0f;
			CARD_BUTTON_DRAW_Y = gui.shopCardHeight - CARD_BUTTON_SIZE.y - 5 * displayDensity;

			HALF_SCREEN_WIDTH = width / 2.0f;
			HALF_SCREEN_HEIGHT = height / 2.0f;

			// color() packs these into an opaque ARGB int.
			DEFAULT_CARD_BACKGROUND = color(77, 185, 215);
			DEFAULT_LOCKED_CARD_BACKGROUND = color(155, 155, 155);
		}

		public void createAllPages() {
			ArrayList<GUIPage> pages = gui.pages;
			// Pages are rebuilt from scratch, so calling this again replaces the pages rather than
			// adding duplicates.
			pages.clear();
			// The booleans are positional, in this order: page box, page name, back button,
			// currency, score, header, footer, full page. They are followed by buttons, toggles,
			// icon buttons, card generation name, sliders, labels and scrollable spaces. A swapped
			// argument compiles but changes what the page shows.
			pages.add(new GUIPage(GameState.MainMenu, "", Alignment.Align_Center, true, true, false, false, false, false, true,
								true, createMainMenuButtons(), null, null, null, null, null, null));

			pages.add(new GUIPage(GameState.Stats, "Stats", Alignment.Align_Center, true, true, true,
					false, false, true, false, true, null, null, null, null, null,
					createStatsLabels(), null));

			pages.add(new GUIPage(GameState.Settings, "Settings", Alignment.Align_Center, true, true, true,
					false, false, true, false, true, createSettingsButtons(),
					createSettingsToggles(), null, null, null, null, null));

			pages.add(new GUIPage(GameState.AreYouSure, "Are You Sure?", Alignment.Align_Center, true, false,
					false, false, false, false, false, true, createAreYouSureButtons(), null, null, null, null, null, null));

			// A non-null card generation name here is what lets endTouch rebuild the cards after a
			// card click.
			pages.add(new GUIPage(GameState.Store, "Store", Alignment.Align_Bottom, true, true, true,
					true, false, true, true, true, null, null, null, "Store", null, null, null));

			pages.add(new GUIPage(GameState.ThemeShopWorkspace, "Theme Shop - Workspace", Alignment.Align_Bottom, true, true, true,
					true, false, true, false, true, createThemeShopHeaderButtons(GameState.ThemeShopWorkspace), null, null, "ThemeShopWorkspace", null, null, null));

			pages.add(new GUIPage(GameState.ThemeShopGate, "Theme Shop - Gate", Alignment.Align_Bottom, true, true, true,
					true, false, true, false, true, createThemeShopHeaderButtons(GameState.ThemeShopGate), null, null, "ThemeShopGate", null, null, null));

			pages.add(new GUIPage(GameState.ThemeShopStamp, "Theme Shop - Stamp", Alignment.Align_Bottom, true, true, true,
					true, false, true, false, true, createThemeShopHeaderButtons(GameState.ThemeShopStamp), null, null, "ThemeShopStamp", null, null, null));

			pages.add(new GUIPage(GameState.ThemeShopStampBar, "Theme Shop - Stamper", Alignment.Align_Bottom, true, true, true,
					true, false, true, false, true, createThemeShopHeaderButtons(GameState.ThemeShopStampBar), null, null, "ThemeShopStampBar", null, null, null));

			pages.add(new GUIPage(GameState.ViewAchievements, "Achievements", Alignment.Align_Bottom, true, true, false,
								true, false, true, true, true, null, null, null, "ViewAchievements", null, null, null));

			pages.add(new GUIPage(GameState.ViewCollectedItems, "Collected Items", Alignment.Align_Bottom, true, true, false,
							true, false, true, true, true, null, null, null, "ViewCollectedItems", null, null, null));

			// Cleared last, so the flag only reads false once every page exists.
			reloadAllPages = false;
		}

		public void initButtons() {
			// Both lists are cleared first, so repeated calls do not stack duplicate buttons.
			gui.gameButtons.clear();
			gui.gameToggleButtons.clear();

			initRunningGameButtons();
			initPausedGameButtons();
			initPausedGameSettingsButtons();
		}
	}
}
