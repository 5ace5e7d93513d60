package com.master.bordercrossing;

import cassette.audiofiles.SoundFile;

import java.util.ArrayList;

import processing.core.PApplet;
import processing.core.PVector;
import processing.data.FloatList;
import processing.event.TouchEvent;

public class Game extends PApplet {
	public GameState gameState = GameState.Startup;

	GUI gui;
	Data data;

	DatabaseManager databaseManager;
	TutorialManager tutorialManager;
	VehicleManager vehicleManager;
	PersonManager personManager;
	RandomItemManager randomItemManager;
	ToolShelfManager toolShelfManager;
	TimelineManager timelineManager;
	NotificationManager notificationManager;
	SoundManager soundManager;
	SettingsManager settingsManager;

	SoundFile menu_music;
	SoundFile game_music;

	public class SoundManager {
		MusicState beforeState;
		MusicState state = null;

		SoundManager() {
		}

		public void update() {
			System.out.println("Updating Sound Manager");
			// Resetting state to null while music is off makes the next enabled update see a
			// change and start the right track.
			if (!settingsManager.playMusic) {
				state = null;

				endAllMusic();
				return;
			}
			beforeState = state;
			// GIVE EACH STATE A MUSIC OPTION
			if (gameState.equals(GameState.RunningGame) || gameState.equals(GameState.GamePaused)
					|| gameState.equals(GameState.GamePausedSettings)) {
				state = MusicState.GameMusic;
			}
			// ALL ELSE USE THIS!
			else {
				state = MusicState.MenuMusic;
			}

			// Music is only restarted when the category changes, not on every update.
			if (!state.equals(beforeState)) {
				stateChanged();
			}
		}

		public void stateChanged() {
			// Every track is stopped and dropped before the new one starts, so two tracks never
			// overlap.
			endAllMusic();
			if (state == null) {
				return;
			}

			switch (state) {
			case MenuMusic:
				System.out.println("START MENU MUSIC");
				startMenuMusic();
				break;

			case GameMusic:
				System.out.println("START GAME MUSIC");
				startGameMusic();
				break;

			default:
				break;
			}
		}

		public void endAllMusic() {
			if (menu_music != null) {
				menu_music.stop();
				menu_music = null;
			}
			if (game_music != null) {
				game_music.stop();
				game_music = null;
			}
		}
	}

	public class SettingsManager {
		boolean playMusic;
		boolean showStampItemZone;
		boolean autoExtendStamper;

		SettingsManager() {
		}

		/**
		 * Every setting is turned on and saved right away.
		 */
		public void defaultSettings() {
			playMusic = true;
			showStampItemZone = true;
			autoExtendStamper = true;

			databaseManager.saveSettings();
		}

		/**
		 * Each toggle saves right away. setSetting below does not save.
		 */
		public void togglePlayMusic() {
			playMusic = !playMusic;
			System.out.println("playMusic: " + playMusic);
			databaseManager.saveSettings();

		}

		public void toggleShowStampItemZone() {
			showStampItemZone = !showStampItemZone;
			System.out.println("showStampItemZone: " + showStampItemZone);

			databaseManager.saveSettings();

		}

		public void toggleAutoExtendStamper() {
			autoExtendStamper = !autoExtendStamper;
			System.out.println("autoExtendStamper: " + autoExtendStamper);

			databaseManager.saveSettings();

		}

		public void setSetting(String event, boolean value) {
			System.out.println(event + " : " + value);
			switch (event) {
			case "playMusic":
				playMusic = value;
				// The music change takes effect immediately rather than on the next state change.
				soundManager.update();
				break;
			case "showStampItemZone":
				showStampItemZone = value;

				break;
			case "autoExtendStamper":
				autoExtendStamper = value;

				break;

			default:
				break;
			}
			// UPDATE ALL
			for (GUIPage page : gui.pages) {
				if (page.toggleButtons != null) {
					for (ToggleButton ToggleButton : page.toggleButtons) {
						if (ToggleButton.event.equals(event)) {
							ToggleButton.toggled = value;

						}
					}
				}
			}
			for (ToggleButton ToggleButton : gui.gameToggleButtons) {
				if (ToggleButton.event.equals(event)) {
					ToggleButton.toggled = value;

				}
			}
		}
	}

	public class TouchManager {
		int movingID = -1;
		int shootingID = -1;

		TouchManager() {
		}

		public void startTouch() {
			// A tap while viewing one collected item returns to the collection. During the
			// tutorial, taps advance the tutorial instead of reaching the GUI.
			if (gameState == GameState.ViewCollectedItem) {
				gameState = GameState.ViewCollectedItems;
			} else {
				if (tutorialManager != null && gameState == GameState.RunningTutorial) {
					tutorialManager.nextStep();
				} else {
					gui.clicked(touches[touches.length - 1].x, touches[touches.length - 1].y);
				}
			}

		}

		int updateTouchFPS = 30;
		long updateTouchTime = 1000 / updateTouchFPS;

		long lastTouchUpdated;

		float maximumTouchLength = 80 * displayDensity;

		public void gameTouch() {
			// PICK WHICH POINTER ID TO USE FOR THIS TOUCH
			int touchID = 1;
			if (((movingID == 1 || shootingID == 1) && (shootingID == -1 || movingID == -1))
					|| (shootingID == -1 && movingID == -1)) {
				touchID = 0;
			}
			float touchX = 0;
			float touchY = 0;
			for (TouchEvent.Pointer touch : touches) {
				if (touchID == touch.id) {
					touchX = touch.x;
					touchY = touch.y;
				}
			}
			// Priority order: GUI, stamper, open rule book, rule book, then game objects. The
			// first one that takes the touch ends handling.
			if (gui.clicked(touchX, touchY)) {
				return;
			}
			if (toolShelfManager.stamper.clicked()) {
				return;
			}
			// While the rule book is open, any touch that reaches here only closes it.
			if (toolShelfManager.ruleBook.ruleBookOpened) {
				toolShelfManager.ruleBook.ruleBookOpened = false;
				return;
			}
			if (toolShelfManager.ruleBook.clicked()) {
				// RULE BOOK KNOWS WHAT TO DO
				return;
			}
			// At most one object starts moving per touch. The magnifying glass comes first, then
			// the documents in this order: license, vehicle permit, trailer permit, item,
			// passport.
			boolean clicked = false;
			if (gameState == GameState.RunningGame) {
				if (timelineManager.showingNewspaper) {
					timelineManager.clicked();
				}
				if (toolShelfManager != null) {
					if (toolShelfManager.magnifyingGlass != null) {
						if (!toolShelfManager.magnifyingGlass.beingMoved) {
							if (toolShelfManager.magnifyingGlass.clicked()) {
								clicked = true;
							}
						}
					}
				}

				if (!clicked) {
					if (personManager.personAtWindow != null) {
						if (personManager.personAtWindow.driversLicenseOut) {
							if (!personManager.personAtWindow.driversLicense.beingMoved) {
								if (personManager.personAtWindow.driversLicense.clicked()) {
									personManager.personAtWindow.driversLicense.beingMoved = true;

									clicked = true;
								}
							}
						}

						if (personManager.personAtWindow.vehiclePermitOut) {
							if (!personManager.personAtWindow.vehiclePermit.beingMoved) {
								if (!clicked) {
									if (personManager.personAtWindow.vehiclePermit.clicked()) {
										personManager.personAtWindow.vehiclePermit.beingMoved = true;
										clicked = true;
									}
								}
							}
						}

						if (personManager.personAtWindow.trailerPermitOut) {
							if (!personManager.personAtWindow.trailerPermit.beingMoved) {
								if (!clicked) {
									if (personManager.personAtWindow.trailerPermit.clicked()) {
										personManager.personAtWindow.trailerPermit.beingMoved = true;
										clicked = true;
									}
								}
							}
						}

						if (personManager.personAtWindow.randomItem != null) {
							if (personManager.personAtWindow.randomItemOut) {
								if (!personManager.personAtWindow.randomItem.beingMoved) {
									if (!clicked) {
										if (personManager.personAtWindow.randomItem.clicked()) {
											personManager.personAtWindow.randomItem.beingMoved = true;

											clicked = true;
										}
									}
								}
							}
						}

						if (personManager.personAtWindow.passportOut) {
							if (!personManager.personAtWindow.passport.beingMoved) {
								if (!clicked) {
									if (personManager.personAtWindow.passport.clicked()) {
										personManager.personAtWindow.passport.beingMoved = true;

										clicked = true;
									}
								}
							}
						}
					}
				}

				if (!clicked) {
					for (RandomItem randomItem : randomItemManager.randomItems) {
						if (randomItem.clicked()) {
							// MARK THE FIRST CLICKED ITEM AS MOVING
							randomItem.beingMoved = true;

							break;
						}
					}
				}
			}
		}

		public void moveTouches() {
			// Drag checks are throttled to about 30 per second, one every 33 ms (1000 / 30). The
			// deadline only advances in RunningGame, so in every other state they run on each
			// call.
			if (millis() < lastTouchUpdated) {
				return;
			}

			checkIfMovingScrollableSpace();
			checkIfButtonNoLongerDown();
			checkIfSliderIsClickedDown();

			if (gameState != GameState.RunningGame) {
				return;
			}
			lastTouchUpdated = millis() + updateTouchTime;
		}

		public void endTouch() {
			// The GUI is released in every state, before the game-only handling below.
			gui.endTouch();
			if (gameState != GameState.RunningGame) {
				return;
			}
			if (timelineManager.showingNewspaper) {
				timelineManager.stopHolding();
			}
			boolean removedSomething = false;
			for (int i = 0; i < vehicleManager.traffic.size(); i++) {
				Person person = vehicleManager.traffic.get(i).person;

				if (person.atWindow) {
					if (person.driversLicense != null) {
						if (person.driversLicense.beingMoved) {
							// drop() returning true means the document was handed back. The person
							// is marked as having received it and stops showing it.
							if (person.driversLicense.drop()) {
								person.driversLicenseOut = false;
								person.receivedDriversLicense = true;

								notificationManager.addNotification("Drivers License Returned", NotificationType.Normal);
							}
						}
					}

					if (person.vehiclePermit != null) {
						if (person.vehiclePermit.beingMoved) {
							if (person.vehiclePermit.drop()) {
								person.vehiclePermitOut = false;
								person.receivedVehiclePermit = true;

								notificationManager.addNotification("Vehicle Permit Returned", NotificationType.Normal);
							}
						}
					}

					if (person.trailerPermit != null) {
						if (person.trailerPermit.beingMoved) {
							if (person.trailerPermit.drop()) {
								person.trailerPermitOut = false;
								person.receivedTrailerPermit = true;

								notificationManager.addNotification("Trailer Permit Returned", NotificationType.Normal);
							}
						}
					}

					if (person.randomItem != null) {
						if (person.randomItem.beingMoved) {
							if (person.randomItem.drop()) {
								person.randomItemOut = false;
								person.receivedRandomItem = true;

								notificationManager.addNotification("Item Returned", NotificationType.Normal);
							}
						}
					}

					// Checked after the drop above, so an item marked for removal by that drop is
					// cleared in the same release.
					if (person.randomItem != null) {
						if (person.randomItem.shouldRemove) {
							person.randomItem = null;
							removedSomething = true;
						}
					}

					if (toolShelfManager != null) {
						if (toolShelfManager.magnifyingGlass != null) {
							if (toolShelfManager.magnifyingGlass.beingMoved) {
								toolShelfManager.magnifyingGlass.drop();
							}
						}
					}

					if (person.passport != null) {
						if (person.passport.beingMoved) {
							if (person.passport.drop()) {
								person.passportOut = false;
								person.receivedPassport = true;

								notificationManager.addNotification("Passport Returned", NotificationType.Normal);
							}
						}
					}
				}
			}

			for (RandomItem randomItem : randomItemManager.randomItems) {
				if (randomItem.beingMoved) {
					if (randomItem.drop()) {
						// A dropped loose item is put on the window table only if it ends above
						// the items background strip at the bottom of the screen.
						if (randomItem.randomItemPOS.y <= (height - data.itemsBackground.height)) {
							randomItem.placeItemOnWindowTable();
						}
					}
				}
			}

			// Iterates backwards so that removing an entry does not shift the items still to be
			// checked.
			for (int i = randomItemManager.randomItems.size() - 1; i >= 0; i--) {
				RandomItem randomItem = randomItemManager.randomItems.get(i);
				if (randomItem.shouldRemove) {
					randomItemManager.randomItems.remove(i);
					removedSomething = true;
				}
			}

			// The trash sound plays once per release, however many items were removed.
			if (removedSomething) {
				playTrashSound();
			}

		}

		/**
		 * The touch handlers here use the newest pointer, touches[touches.length - 1], so at least
		 * one active touch is required.
		 */
		public void checkIfMovingScrollableSpace() {
			for (GUIPage page : gui.pages) {
				if (page.forGameState.equals(gameState)) {
					if (page.scrollableSpaces != null) {
						for (ScrollableSpace scrollableSpace : page.scrollableSpaces) {
							if (scrollableSpace.isClickedDown) {
								if (scrollableSpace.scrollX) {
									scrollableSpace.move(touches[touches.length - 1].x);
								} else {
									scrollableSpace.move(touches[touches.length - 1].y);
								}
							}
						}
					}
				}
			}
		}

		public void checkIfSliderIsClickedDown() {
			for (GUIPage page : gui.pages) {
				if (page.forGameState.equals(gameState)) {
					if (page.sliders != null) {
						for (GUISlider slider : page.sliders) {
							if (slider.isClickedDown) {
								// The slider only follows the finger while the finger stays within
								// its bounds.
								if (slider.clicked(touches[touches.length - 1].x, touches[touches.length - 1].y)) {
									slider.move(touches[touches.length - 1].x);
								}
							}
						}
					}
				}
			}
		}

		/**
		 * A button held down is released, with its up sound, as soon as the finger slides off it.
		 * Only pages for the current state are checked.
		 */
		public void checkIfButtonNoLongerDown() {
			for (Button button : gui.gameButtons) {
				if (button.isClickedDown) {
					if (!button.clicked(touches[touches.length - 1].x, touches[touches.length - 1].y)) {
						button.isClickedDown = false;
						button.playButtonUpSound();
					}

				}
			}

			for (GUIPage page : gui.pages) {
				if (page.forGameState.equals(gameState)) {
					if (page.buttons != null) {
						for (Button button : page.buttons) {
							// IF IT IS CLICKED DOWN
							if (button.isClickedDown) {
								// AND THE FINGER IS NO LONGER ON THE BUTTON
								if (!button.clicked(touches[touches.length - 1].x, touches[touches.length - 1].y)) {
									button.isClickedDown = false;
									button.playButtonUpSound();
								}
							}
						}
					}
					if (page.iconButtons != null) {
						for (IconButton iconButton : page.iconButtons) {
							// IF IT IS CLICKED DOWN
							if (iconButton.isClickedDown) {
								// AND THE FINGER IS NO LONGER ON THE BUTTON
								if (!iconButton.clicked(touches[touches.length - 1].x, touches[touches.length - 1].y)) {
									iconButton.isClickedDown = false;
									iconButton.playButtonUpSound();
								}
							}
						}
					}
				}
			}
		}
	}

	class ScrollableSpace {
		GameState state;
		PVector position;
		PVector size;

		float value;
		float lastValue;

		float beforeValue;

		float minValue;
		float maxValue;

		float clickDownPosition;

		boolean isClickedDown;
		boolean scrollX;

		String event;
		boolean delayScroll = false;
		float delayScrollBuffer;
		float maxScrollInput;
		float slowDownVelocity;

		ScrollableSpace(PVector position, GameState state, String event, PVector size, float value, float minValue,
				float maxValue, boolean scrollX) {
			// Position and size are copied, so callers may reuse or change their vectors without
			// moving this space.
			this.position = new PVector(position.x, position.y);
			this.state = state;
			this.event = event;

			this.size = new PVector(size.x, size.y);
			this.value = value;
			this.minValue = minValue;
			this.maxValue = maxValue;
			slowDownVelocity = 0;
			isClickedDown = false;
			this.scrollX = scrollX;
			// DISTANCE THE TOUCH MUST TRAVEL BEFORE SCROLLING STARTS
			if (scrollX) {
				delayScrollBuffer = displayDensity * 5;
			} else {
				delayScrollBuffer = displayDensity * 40;
			}

			maxScrollInput = 10 * displayDensity;
		}

		/**
		 * Fling after release: each frame the velocity is multiplied by 0.95 and then added to
		 * value. For example, 10 becomes 9.5 and then 9.025, so speed dies off geometrically. Once
		 * it drops below 1 it is zeroed before being added, so the last step moves nothing.
		 */
		public void update() {
			if (abs(slowDownVelocity) > 0) {
				slowDownVelocity *= 0.95f;
				if (abs(slowDownVelocity) < 1) {
					slowDownVelocity = 0;
				}
				value += slowDownVelocity;
				// Hitting either end kills the fling, so it does not keep pushing against the
				// bound on later frames.
				if (value < minValue || value > maxValue) {
					slowDownVelocity = 0;
				}
				value = constrain(value, minValue, maxValue);
				gui.guiEvents.scrollableSpaceEvents(event, value);
			}
		}

		/**
		 * The content moves opposite to the finger. With beforeValue 100, press at 500 and finger
		 * at 450, value becomes 150, then is clamped to [minValue, maxValue].
		 */
		public void move(float touchPosition) {
			if (!delayScroll) {
				lastValue = value;
				value = beforeValue + (clickDownPosition - touchPosition);
				value = constrain(value, minValue, maxValue);
				gui.guiEvents.scrollableSpaceEvents(event, value);

				// Each move adds at most ±maxScrollInput (10 * displayDensity) to the fling
				// velocity. This stops one jumpy sample from launching the list.
				float newSlowDownValue = value - lastValue;
				newSlowDownValue = constrain(newSlowDownValue, -maxScrollInput, maxScrollInput);
				slowDownVelocity += newSlowDownValue;

			} else {
				// The drag must pass delayScrollBuffer before scrolling starts. The press point is
				// then reset to the current touch, so the content does not jump by the buffer
				// distance.
				if (abs(clickDownPosition - touchPosition) > delayScrollBuffer) {
					clickDownPosition = touchPosition;
					delayScroll = false;
				}
			}
		}

		public void stopScrolling() {
			isClickedDown = false;
		}

		public boolean clicked(float x, float y) {
			if (state == gameState) {
				if (x > position.x) {
					if (x < (position.x + size.x)) {
						if (y > position.y) {
							if (y < (position.y + size.y)) {
								// A press only arms the first time. Later calls while held still
								// report a hit but keep the original press point. Zeroing the
								// velocity makes a touch stop a running fling.
								if (!isClickedDown) {
									beforeValue = value;
									slowDownVelocity = 0;
									if (scrollX) {
										clickDownPosition = x;
									} else {
										clickDownPosition = y;
									}

									delayScroll = true;

									isClickedDown = true;
								}

								return true;
							}

						}
					}
				}
			}

			return false;
		}
	}

	class GUIPage {
		GameState forGameState;

		String title;
		Alignment titleAlignment;

		boolean hasHeader;

		boolean showPlayerLevel;
		boolean showPlayerCoins;
		boolean hasBackButton;
		boolean hasHeaderButtons;
		boolean hasDynamicBackground;

		ArrayList<Button> buttons;
		ArrayList<IconButton> iconButtons;
		ArrayList<ToggleButton> toggleButtons;
		ArrayList<GUILabel> labels;
		ArrayList<GUIBox> boxes;
		ArrayList<GUISlider> sliders;

		ArrayList<ScrollableSpace> scrollableSpaces;
		FloatList scrollAmountX;
		float scrollAmountY;

		String cardGenerationName;
		ArrayList<String> cardRowHeaders;

		ArrayList<GUICard> cards;

		boolean scrollX;
		boolean scrollY;

		GUIPage(GameState forGameState, String title, Alignment titleAlignment, boolean hasHeader,
				boolean showPlayerLevel, boolean showPlayerCoins, boolean scrollX, boolean scrollY,
				boolean hasBackButton, boolean hasHeaderButtons, boolean hasDynamicBackground, ArrayList<Button> buttons,
				ArrayList<ToggleButton> toggleButtons, ArrayList<IconButton> iconButtons, String cardGenerationName,
				ArrayList<String> cardRowHeaders, ArrayList<GUILabel> labels, ArrayList<GUIBox> boxes) {
			this.forGameState = forGameState;

			this.title = title;
			this.titleAlignment = titleAlignment;

			this.hasHeader = hasHeader;

			this.showPlayerLevel = showPlayerLevel;
			this.showPlayerCoins = showPlayerCoins;
			this.hasBackButton = hasBackButton;
			this.hasHeaderButtons = hasHeaderButtons;
			this.hasDynamicBackground = hasDynamicBackground;

			this.buttons = buttons;
			// initButtons runs after buttons is assigned and appends to that same list, so a list
			// passed in gains the four header buttons.
			initButtons();

			this.iconButtons = iconButtons;
			initIconButtons();

			this.toggleButtons = toggleButtons;

			this.labels = labels;
			this.boxes = boxes;

			this.cardGenerationName = cardGenerationName;
			this.cardRowHeaders = cardRowHeaders;

			// Cards are only built for pages that name a card generation, so cards stays null
			// otherwise.
			if (cardGenerationName != null) {
				System.out.println(this.cardGenerationName);
				cards = gui.guiLayout.createCards(this.cardGenerationName);
				System.out.println(cards.size());
			}

			this.scrollX = scrollX;
			this.scrollY = scrollY;

			updateScrollbars();
		}

		void initSliders() {
			// Only the Settings page gets sliders. The SFX slider sits 100 dp below the music
			// slider at mid-height.
			if (forGameState == GameState.Settings) {
				sliders = new ArrayList<GUISlider>();

				sliders.add(new GUISlider("Music Volume", "MusicVolume", GameState.Settings, (height / 2.0f)));

				sliders.add(new GUISlider("SFX Volume", "SFXVolume", GameState.Settings,
						(height / 2.0f + 100 * displayDensity)));
			}
		}

		public void initButtons() {
			if (!hasHeaderButtons) {
				return;
			}
			// A page with header buttons but no list of its own still gets one.
			if (buttons == null) {
				buttons = new ArrayList<Button>();
			}

			buttons.add(new Button("Store", "ToStore", forGameState, new PVector(gui.guiLayout.HEADER_BUTTON_SPACING.get(3),
					gui.guiLayout.HEADER_BUTTON_Y_SPACING.get(2)), gui.guiLayout.SMALL_BUTTON_SIZE,
					gui.guiLayout.DEFAULT_BUTTON_IMAGE, gui.guiLayout.DEFAULT_BUTTON_DOWN_IMAGE));

			buttons.add(new Button("Theme Shop", "ToThemeShopWorkspace", forGameState,
					new PVector(gui.guiLayout.HEADER_BUTTON_SPACING.get(2), gui.guiLayout.HEADER_BUTTON_Y_SPACING.get(2)),
					gui.guiLayout.SMALL_BUTTON_SIZE, gui.guiLayout.DEFAULT_BUTTON_IMAGE,
					gui.guiLayout.DEFAULT_BUTTON_DOWN_IMAGE));

			buttons.add(new Button("Achievements", "ToViewAchievements", forGameState,
					new PVector(gui.guiLayout.HEADER_BUTTON_SPACING.get(1), gui.guiLayout.HEADER_BUTTON_Y_SPACING.get(2)),
					gui.guiLayout.SMALL_BUTTON_SIZE, gui.guiLayout.DEFAULT_BUTTON_IMAGE,
					gui.guiLayout.DEFAULT_BUTTON_DOWN_IMAGE));

			buttons.add(new Button("Collectables", "ToViewCollectedItems", forGameState,
					new PVector(gui.guiLayout.HEADER_BUTTON_SPACING.get(0), gui.guiLayout.HEADER_BUTTON_Y_SPACING.get(2)),
					gui.guiLayout.SMALL_BUTTON_SIZE, gui.guiLayout.DEFAULT_BUTTON_IMAGE,
					gui.guiLayout.DEFAULT_BUTTON_DOWN_IMAGE));
		}
	}

}
