package com.master.bordercrossing;

import java.util.ArrayList;
import java.util.Calendar;

import processing.core.PApplet;
import processing.core.PGraphics;
import processing.core.PImage;
import processing.core.PVector;
import processing.data.JSONObject;

public class Game extends PApplet {
    Data data;
    DatabaseManager databaseManager;
    DateManager dateManager;
    TimelineManager timelineManager;
    int updateFPS = 60;

    public class VehicleManager {
        ArrayList<Vehicle> opposingTraffic = new ArrayList<>();
        ArrayList<Vehicle> traffic = new ArrayList<>();
        ArrayList<Vehicle> dynamicBackgroundVehicles = new ArrayList<>();
        boolean waitForTrafficToClear = false;
        boolean spawningTraffic = false;
        /**
         * Computed once, when the manager is built, from the sketch width at that time. For
         * example, a width of 800 gives 200.
         */
        int stopLocation = floor(width / 4f);

        VehicleManager() {}

        // Dynamic Background Vehicles
        void updateDynamicBackgroundCars() {
            removeDynamicBackgroundVehicle();
            if (!spawningTraffic) {
                spawningTraffic = true;
                // The spawningTraffic flag is shared with updateCars, so only one spawn thread
                // runs at a time across both kinds of traffic, and a new one starts only after the
                // previous thread clears the flag.
                new Thread(() -> {
                    spawnDynamicBackgroundVehicle();
                    spawningTraffic = false;
                }).start();
            }
            updateDynamicBackgroundVehicle();
        }

        void removeDynamicBackgroundVehicle() {
            for (int i = 0; i < dynamicBackgroundVehicles.size(); i++) {
                // Vehicles are dropped only once they are 100 * displayDensity pixels past either
                // edge, so 200 px at density 2. The break removes at most one vehicle per call, so
                // no index is skipped after remove.
                if (dynamicBackgroundVehicles.get(i).location.x < -(100 * displayDensity) || dynamicBackgroundVehicles.get(i).location.x > width + (100 * displayDensity)) {
                    dynamicBackgroundVehicles.remove(i);
                    break;
                }
            }
        }

        void spawnDynamicBackgroundVehicle() {
            // At an updateFPS of 60 this passes with a chance of 1 in 120 per call, or about once
            // every two seconds when called each frame.
            if (random(0, updateFPS * 2) < 1) {
                if (canSpawnDynamicBackgroundVehicle()) {
                    if (random(0, 1) < 0.5) {
                        dynamicBackgroundVehicles.add(new Vehicle("dynamicBackgroundLeftToRight"));
                    } else {
                        dynamicBackgroundVehicles.add(new Vehicle("dynamicBackgroundRightToLeft"));
                    }
                }
            }
        }

        // A new vehicle may only spawn while no existing one is outside the screen
        boolean canSpawnDynamicBackgroundVehicle() {
            // At most 10 background vehicles exist at once.
            boolean canSpawn = dynamicBackgroundVehicles.size() < 10;
            if (canSpawn) {
                for (int i = 0; i < dynamicBackgroundVehicles.size(); i++) {
                    if (dynamicBackgroundVehicles.get(i).location.x < 0 || dynamicBackgroundVehicles.get(i).location.x > width) {
                        canSpawn = false;
                        break;
                    }
                }
            }
            return canSpawn;
        }

        void updateDynamicBackgroundVehicle() {
            for (int i = 0; i < dynamicBackgroundVehicles.size(); i++) {
                // Each vehicle gets its current list position, which changes as earlier vehicles
                // are removed.
                dynamicBackgroundVehicles.get(i).move(i);
            }
        }

        // Interactable Vehicles
        void updateCars() {
            removeOpposingTraffic();
            removeTraffic();
            if (!spawningTraffic) {
                spawningTraffic = true;
                new Thread(() -> {
                    spawnOpposingTraffic();
                    spawnTraffic();
                    spawningTraffic = false;
                }).start();
            }
            updateOpposingTraffic();
            updateTraffic();
        }

        void spawnOpposingTraffic() {
            // The 6/3 thresholds keep spawning from flickering. Once there are 7 vehicles,
            // spawning pauses until only 2 remain.
            if (waitForTrafficToClear) {
                if (opposingTraffic.size() < 3) {
                    waitForTrafficToClear = false;
                }
            } else if (opposingTraffic.size() > 6) {
                waitForTrafficToClear = true;
            } else if (opposingTraffic.size() == 0) {
                opposingTraffic.add(new Vehicle("rightToLeft"));
            } else if (opposingTraffic.get(opposingTraffic.size() - 1).location.x + opposingTraffic.get(opposingTraffic.size() - 1).size.x <= width) {
                if (random((frameRate * 3)) < 1) {
                    opposingTraffic.add(new Vehicle("rightToLeft"));
                }
            }
        }

        void removeOpposingTraffic() {
            // Only the oldest vehicle is checked, so this relies on vehicles leaving in the order
            // they spawned. At most one is removed per call.
            if (opposingTraffic.size() > 0) {
                Vehicle car = opposingTraffic.get(0);
                if (car.location.x + car.size.x <= 0) {
                    opposingTraffic.remove(0);
                }
            }
        }

        void updateOpposingTraffic() {
            for (int i = 0; i < opposingTraffic.size(); i++) {
                Vehicle car = opposingTraffic.get(i);
                car.move(i);
            }
        }

        void spawnTraffic() {
            // The queue holds at most 5 cars. An empty queue gets a car at once. Otherwise the
            // newest car's right edge must be at least 40 px short of the right screen edge before
            // another may spawn.
            if (traffic.size() > 0) {
                if (traffic.size() < 5) {
                    Vehicle car = traffic.get(traffic.size() - 1);
                    if (car.location.x + car.size.x <= (width - 40)) {
                        if (random((frameRate * 3)) < 1) {
                            traffic.add(new Vehicle("leftToStop"));
                        }
                    }
                }
            } else {
                traffic.add(new Vehicle("leftToStop"));
            }
        }

        void removeTraffic() {
            if (traffic.size() > 0) {
                Vehicle car = traffic.get(0);
                // The oldest car is removed once its left edge reaches the right screen edge.
                if (car.location.x >= width) {
                    traffic.remove(0);
                }
            }
        }

        void updateTraffic() {
            for (int i = 0; i < traffic.size(); i++) {
                Vehicle car = traffic.get(i);
                car.move(i);
                car.person.update();
                // Approval or denial fires only after stamping, all items and arrival at the
                // window. Checking driveAway limits this to cars not already marked as leaving.
                if (car.person.passport.isStamped && car.person.hasReceivedAllItems() && car.person.atWindow && !car.person.driveAway) {
                    if (car.person.passport.isApproved) {
                        car.approveVehicle();
                    } else {
                        car.denyVehicle();
                    }
                }
            }
        }

    }

    public class Gate {
        PGraphics[] graphics;
        long movementTimer;
        boolean openingGate = false;
        boolean closingGate = false;
        PVector position;
        PVector size;
        int currentImageIndex;

        Gate(PVector position) {
            this.position = position;
            // The gate is square, with a side a third of the road background's height.
            this.size = new PVector((data.roadBackground.height / 3f), (data.roadBackground.height / 3f));
            this.currentImageIndex = 0;
            createGraphic();
        }

        /**
         * Four frames are pre-scaled once so render never resizes. Index 0 is closed and 3 is
         * open. copy() keeps the shared data.gates images at their own size.
         */
        void createGraphic() {
            graphics = new PGraphics[4];
            for (int i = 0; i < 4; i++) {
                graphics[i] = createGraphics((int) this.size.x, (int) this.size.y);
                graphics[i].beginDraw();
                graphics[i].pushMatrix();
                PImage tempImage = data.gates[i].copy();
                tempImage.resize((int) this.size.x, (int) this.size.y);
                graphics[i].image(tempImage, 0, 0);
                graphics[i].popMatrix();
                graphics[i].endDraw();
            }
        }

        boolean isOpen() {
            return currentImageIndex == 3;
        }

        void openGate() {
            if (!openingGate) {
                openingGate = true;
                closingGate = false;
                // The first step waits one second, then one step each second, so going from closed
                // to open takes about three seconds.
                movementTimer = millis() + 1000;
            }
        }

        void closeGate() {
            // A close request is ignored while the gate is opening, and an open request cancels a
            // close.
            if (!openingGate && !closingGate) {
                closingGate = true;
                movementTimer = millis() + 1000;
            }
        }

        void update() {
            if (openingGate) {
                if (millis() > movementTimer) {
                    if (this.currentImageIndex < 3) {
                        this.currentImageIndex++;
                        movementTimer = millis() + 1000;
                        if (isOpen()) {
                            openingGate = false;
                        }
                    }
                }
            } else if (closingGate) {
                if (millis() > movementTimer) {
                    if (this.currentImageIndex > 0) {
                        this.currentImageIndex--;
                        movementTimer = millis() + 1000;
                        if (currentImageIndex == 0) {
                            closingGate = false;
                        }
                    }
                }
            }
        }

        void render() {
            image(graphics[this.currentImageIndex], this.position.x, this.position.y, this.size.x, this.size.y);
        }
    }

    public class GateManager {
        Gate trafficGate;

        GateManager() {
            // This places the gate one gate width left of centre. With a road height of 660, the
            // size is 220, x is width / 2 - 220, and y is 660 - 300 = 360.
            this.trafficGate = new Gate(new PVector((width / 2f) - (data.roadBackground.height / 3f), (data.roadBackground.height - (data.roadBackground.height / 2.2f))));
        }

        void update() {
            this.trafficGate.update();
        }

        void openGate() {
            this.trafficGate.openGate();
        }

        void closeGate() {
            this.trafficGate.closeGate();
        }

        void render() {
            this.trafficGate.render();
        }
    }

    public class DateManager {
        int day;
        int month;
        int year;
        int minutes;
        int showNewspaperTime = 60 * 8; // 8am
        /**
         * Starting at the current time makes the first clock tick happen on the first update.
         */
        long nextUpdateTime = millis();

        DateManager() {}

        void setTutorialDate() {
            this.year = 2023;
            this.month = 2;
            this.day = 26;
            this.minutes = 60 * 8 + 20; // 8:20am
        }

        void update() {
            timelineManager.update();
            if (millis() > nextUpdateTime) {
                // Five game minutes pass every 500 ms, so a 1440-minute day lasts 288 ticks, about
                // 144 real seconds.
                this.minutes += 5;
                // At midnight the clock wraps to 0 and the date advances. incrementDay then stores
                // 0 minutes.
                if (minutes >= (24 * 60)) {
                    minutes = 0;
                    incrementDay();
                }

                databaseManager.setMinutes(this.minutes);

                nextUpdateTime = millis() + 500;
            }
        }

        /**
         * Alpha is 255 after 23:00 and through 1:00. It falls linearly to 0 by 8:00 and stays 0
         * until 18:00, then rises to 255 by 23:00. For example, 20:30 (1230) maps to floor(127.5)
         * = 127.
         */
        int getAlpha() {
            int alpha = 255;

            if (minutes > 60 * 23) {
                alpha = 255;
            } else if (minutes > 60 * 18) {
                alpha = floor(map(minutes, 60 * 18, 60 * 23, 0, 255));
            } else if (minutes > (60 * 8)) {
                alpha = 0;
            } else if (minutes > 60) {
                alpha = floor(map(minutes, 60, 60 * 8, 255, 0));
            }

            return alpha;
        }

        /**
         * Example: 810 minutes is hour 13, giving "1:30pm". Minute 0 shows as "12:00am".
         */
        String getTime() {
            int hour = minutes / 60;
            int minute = minutes % 60;
            String amPM = "am";
            if (hour == 0) {
                hour = 12;
            } else if (hour > 12) {
                hour = hour - 12;
                amPM = "pm";
            }
            String minutesTxt = minute < 10 ? "0" + minute : "" + minute;
            return hour + ":" + minutesTxt + amPM;
        }

        Calendar getCalendarDate() {
            Calendar calendar = Calendar.getInstance();
            // month is stored in Calendar's zero-based form, because incrementDay writes
            // Calendar.MONTH back into it.
            calendar.set(dateManager.year, dateManager.month, dateManager.day);
            return calendar;
        }

        void loadDate() {
            this.year = databaseManager.getDateYear();
            this.month = databaseManager.getDateMonth();
            this.day = databaseManager.getDateDay();
            this.minutes = databaseManager.getDateMinutes();
        }

        void incrementDay() {
            Calendar currentDate = Calendar.getInstance();
            // Calendar handles month and year rollover. For example, 2023, 11, 31 becomes 2024, 0,
            // 1.
            currentDate.set(this.year, this.month, this.day);
            // Add day
            currentDate.add(Calendar.DAY_OF_MONTH, 1);
            this.year = currentDate.get(Calendar.YEAR);
            this.month = currentDate.get(Calendar.MONTH);
            this.day = currentDate.get(Calendar.DAY_OF_MONTH);

            databaseManager.setDate(this.year, this.month, this.day, this.minutes);
        }

        String getDate() {
            return this.year + "-" + this.month + "-" + this.day;
        }
    }

    public class TimelineManager {
        boolean showingNewspaper;
        boolean shownNewspaper;
        Newspaper viewingNewspaper;
        JSONObject dailyTotals = new JSONObject();
        ArrayList<Newspaper> newspapers = new ArrayList<>();

        TimelineManager() {}

        /**
         * Each counter is read and then written, so its key must already be set by loadDailyTotals
         * or startOfDay. Every change goes to both the daily totals and the running stats. Vehicle
         * types other than Car and Truck count only toward total_let_in.
         */
        void personLetIn(String vehicleType, int weight) {
            dailyTotals.setInt("total_let_in", dailyTotals.getInt("total_let_in") + 1);
            databaseManager.addToStats("total_let_in", 1);

            if (vehicleType.equals("Car")) {
                dailyTotals.setInt("cars_let_in", dailyTotals.getInt("cars_let_in") + 1);
                databaseManager.addToStats("cars_let_in", 1);
            } else if (vehicleType.equals("Truck")) {
                dailyTotals.setInt("trucks_let_in", dailyTotals.getInt("trucks_let_in") + 1);
                databaseManager.addToStats("trucks_let_in", 1);
            }

            dailyTotals.setInt("weight_crossed_border", dailyTotals.getInt("weight_crossed_border") + weight);
            databaseManager.addToStats("weight_crossed_border", weight);

            saveDailyTotals();
        }

        void personDenied() {
            dailyTotals.setInt("total_denied", dailyTotals.getInt("total_denied") + 1);
            databaseManager.addToStats("total_denied", 1);

            saveDailyTotals();
        }

        void correctAnswer() {
            dailyTotals.setInt("correct_answers", dailyTotals.getInt("correct_answers") + 1);
            databaseManager.addToStats("correct_answers", 1);

            // total_correct_answers is kept only in the daily totals. startOfDay never zeroes it,
            // so it carries over between days.
            dailyTotals.setInt("total_correct_answers", dailyTotals.getInt("total_correct_answers") + 1);

            saveDailyTotals();
        }

        void wrongAnswer() {
            dailyTotals.setInt("wrong_answers", dailyTotals.getInt("wrong_answers") + 1);
            databaseManager.addToStats("wrong_answers", 1);

            saveDailyTotals();
        }

        void badPeopleLetIn() {
            dailyTotals.setInt("bad_people_let_in", dailyTotals.getInt("bad_people_let_in") + 1);
            databaseManager.addToStats("bad_people_let_in", 1);

            saveDailyTotals();
        }

        void goodPeopleDenied() {
            dailyTotals.setInt("good_people_denied", dailyTotals.getInt("good_people_denied") + 1);
            databaseManager.addToStats("good_people_denied", 1);

            saveDailyTotals();
        }

        void loadDailyTotals() {
            dailyTotals.setInt("total_let_in", databaseManager.getDailyTotals("total_let_in"));
            dailyTotals.setInt("cars_let_in", databaseManager.getDailyTotals("cars_let_in"));
            dailyTotals.setInt("trucks_let_in", databaseManager.getDailyTotals("trucks_let_in"));

            dailyTotals.setInt("total_denied", databaseManager.getDailyTotals("total_denied"));

            dailyTotals.setInt("correct_answers", databaseManager.getDailyTotals("correct_answers"));
            dailyTotals.setInt("total_correct_answers", databaseManager.getDailyTotals("total_correct_answers"));
            dailyTotals.setInt("wrong_answers", databaseManager.getDailyTotals("wrong_answers"));

            dailyTotals.setInt("bad_people_let_in", databaseManager.getDailyTotals("bad_people_let_in"));
            dailyTotals.setInt("good_people_denied", databaseManager.getDailyTotals("good_people_denied"));

            dailyTotals.setInt("weight_crossed_border", databaseManager.getDailyTotals("weight_crossed_border"));
        }

        void endOfDay() {
            viewingNewspaper = new Newspaper(
                    dailyTotals.getInt("total_let_in"),
                    dailyTotals.getInt("total_denied"),
                    dailyTotals.getInt("correct_answers"),
                    dailyTotals.getInt("wrong_answers"),
                    dailyTotals.getInt("bad_people_let_in"),
                    dailyTotals.getInt("good_people_denied"),
                    dailyTotals.getInt("cars_let_in"),
                    dailyTotals.getInt("trucks_let_in"),
                    dailyTotals.getInt("weight_crossed_border")
            );
            newspapers.add(viewingNewspaper);
            // The newspaper must be built before startOfDay zeroes the counters it reads.
            startOfDay();
        }

        void startOfDay() {
            databaseManager.setDailyTotals("total_let_in", 0);
            databaseManager.setDailyTotals("total_denied", 0);

            databaseManager.setDailyTotals("correct_answers", 0);
            databaseManager.setDailyTotals("wrong_answers", 0);

            databaseManager.setDailyTotals("bad_people_let_in", 0);
            databaseManager.setDailyTotals("good_people_denied", 0);

            databaseManager.setDailyTotals("cars_let_in", 0);
            databaseManager.setDailyTotals("trucks_let_in", 0);

            databaseManager.setDailyTotals("weight_crossed_border", 0);

            dailyTotals.setInt("total_let_in", 0);
            dailyTotals.setInt("total_denied", 0);

            dailyTotals.setInt("correct_answers", 0);
            dailyTotals.setInt("wrong_answers", 0);

            dailyTotals.setInt("bad_people_let_in", 0);
            dailyTotals.setInt("good_people_denied", 0);

            dailyTotals.setInt("cars_let_in", 0);
            dailyTotals.setInt("trucks_let_in", 0);

            dailyTotals.setInt("weight_crossed_border", 0);

            shownNewspaper = false;

            // Saving and then reloading keeps the in-memory totals equal to the stored ones.
            saveDailyTotals();
            loadDailyTotals();
        }

        void update() {
            // The newspaper appears once, on the first update at or after 8:00. If nothing was
            // checked that day, the day is marked shown without a newspaper and the counters are
            // not reset. The flag is cleared again after midnight, while the time is before 8:00.
            if (!shownNewspaper && dateManager.minutes >= dateManager.showNewspaperTime) {
                if (databaseManager.getDailyTotals("total_checked") == 0) {
                    shownNewspaper = true;
                } else {
                    endOfDay();
                    showNewspaper();
                }
            } else if (dateManager.minutes < dateManager.showNewspaperTime) {
                shownNewspaper = false;
            }
        }

        void showNewspaper() {
            shownNewspaper = true;
            showingNewspaper = true;
        }

        void clicked() {
            // This needs a newspaper created by endOfDay first.
            viewingNewspaper.clicked();
        }

        void stopHolding() {
            viewingNewspaper.stopHolding();
        }

        void renderNewspaper() {
            if (!showingNewspaper) {
                return;
            }
            // closedAmount slides the paper left by that fraction of the width. At 0 it sits 10 *
            // displayDensity from the edge, and at 1 it is fully off screen.
            image(viewingNewspaper.newspaper,
                    (10 * displayDensity) - (width * viewingNewspaper.closedAmount),
                    10 * displayDensity
            );
        }

        void saveDailyTotals() {
            databaseManager.setDailyTotals("total_let_in", dailyTotals.getInt("total_let_in"));
            databaseManager.setDailyTotals("total_denied", dailyTotals.getInt("total_denied"));

            databaseManager.setDailyTotals("correct_answers", dailyTotals.getInt("correct_answers"));
            databaseManager.setDailyTotals("total_correct_answers", dailyTotals.getInt("total_correct_answers"));
            databaseManager.setDailyTotals("wrong_answers", dailyTotals.getInt("wrong_answers"));

            databaseManager.setDailyTotals("bad_people_let_in", dailyTotals.getInt("bad_people_let_in"));
            databaseManager.setDailyTotals("good_people_denied", dailyTotals.getInt("good_people_denied"));

            databaseManager.setDailyTotals("cars_let_in", dailyTotals.getInt("cars_let_in"));
            databaseManager.setDailyTotals("trucks_let_in", dailyTotals.getInt("trucks_let_in"));

            databaseManager.setDailyTotals("weight_crossed_border", dailyTotals.getInt("weight_crossed_border"));
        }
    }
}
