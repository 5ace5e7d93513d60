package com.master.bordercrossing;
import java.util.Objects;

import processing.core.PApplet;
import processing.core.PGraphics;
import processing.core.PImage;
import processing.core.PVector;


public class Game extends PApplet {
    ConversationManager conversationManager;
    Data data;
    DatabaseManager databaseManager;
    DateManager dateManager;
    GateManager gateManager;
    NotificationManager notificationManager;
    PersonManager personManager;
    Renderer renderer;
    ReputationManager reputationManager;
    TimelineManager timelineManager;
    ToolShelfManager toolShelfManager;
    VehicleManager vehicleManager;


    class PersonManager {
        Person personAtWindow;

        PersonManager() {
        }

        void setPersonAtWindow(Person setPerson) {
            this.personAtWindow = setPerson;
        }

        void render() {
            if (this.personAtWindow != null) {
                this.personAtWindow.render();
            } else if (vehicleManager.traffic.size() > 0) {
                for(int i = 0; i < vehicleManager.traffic.size(); i++) {
                    Vehicle traffic = vehicleManager.traffic.get(i);
                    if(traffic.renderArrivingAtWindow) {
                        // Only the first vehicle flagged as arriving is drawn, with its driver
                        // standing on top of the items background.
                        image(traffic.person.image, traffic.arrivingAtWindowDrawX, height - data.itemsBackground.height - traffic.person.image.height);
                        break;
                    }
                }
            }
        }

        /**
         * Returns 0 when nobody is at the window.
         */
        int getVehicleWeight() {
            if(this.personAtWindow == null) {
                return 0;
            }
            return this.personAtWindow.insideVehicle.weight;
        }
    }




    public class Vehicle {
        PGraphics vehicleGraphics;
        PVector size;
        PVector location;
        PImage vehicleImage;
        boolean isTruck;
        boolean hasTrailer;
        PImage trailer;
        int trailerImageIndex, imageIndex;
        float setSpeed;
        float moveSpeed;
        float distanceFromStop;
        float arrivingAtWindowDrawX;
        boolean renderArrivingAtWindow;
        float comfortableMoveSpeed;
        int comfortableDistance;
        boolean waiting = false;
        boolean waited = false;
        boolean stopped = false;
        String type;
        int weight;

        String dir;

        Person person;

        boolean canCloseGate;

        Vehicle(String dir) {
            this.dir = dir;

            this.renderArrivingAtWindow = false;

            // About one vehicle in four is a truck.
            if (random(4) < 1) {
                // Flooring keeps the index inside the list. With 3 trucks, random(2.99) floors to
                // 0, 1 or 2.
                imageIndex = (int) floor(random((float) (renderer.trucks.size() - 0.01)));
                // Copied so that resizing and recolouring do not change the shared renderer image.
                this.vehicleImage = renderer.trucks.get(imageIndex).copy();
                this.isTruck = true;
                this.comfortableMoveSpeed = random(3, 5);
                this.comfortableDistance = (int) floor(random(width / 35f, width / 40f));
                this.weight = (int) random(3000, 6000);
            } else {
                imageIndex = (int) floor(random((float) (renderer.cars.size() - 0.01)));
                this.vehicleImage = renderer.cars.get(imageIndex).copy();
                this.isTruck = false;
                this.comfortableMoveSpeed = random(4, 6);
                this.comfortableDistance = (int) floor(random(width / 40f, width / 50f));
                this.weight = (int) random(1000, 3000);
            }

            this.hasTrailer = false;

            // One in three cars gets a trailer. Trucks never do.
            if (random(3) < 1) {
                if (!this.isTruck) {
                    this.hasTrailer = true;
                    this.trailerImageIndex = (int) floor(random((float) (renderer.trailers.size() - 0.01)));
                    this.trailer = (PImage) renderer.trailers.get(this.trailerImageIndex).copy();
                    println("CREATED VEHICLE WITH TRAILER");
                }
            }

            // Must run after the trailer is chosen and before size is read, because size is taken
            // from the vehicleGraphics built here.
            setVehicleTexture(); //Creates vehicleGraphics from vehicleImage

            this.size = new PVector(vehicleGraphics.width, vehicleGraphics.height);

            if(Objects.equals(this.dir, "rightToLeft")) {
                this.location = new PVector(width + this.size.x, (float) (height/5.5 + random(-10, 0)));
                this.moveSpeed = this.comfortableMoveSpeed;
            } else if(Objects.equals(this.dir, "leftToStop")) {
                this.location = new PVector(-this.size.x, data.roadBackground.height - data.roadBackground.height/3f);
                type = "Car";
                if(this.isTruck) {
                    type = "Truck";
                }
                // Only leftToStop vehicles get a Person and a type, and arrivedAtWindow,
                // approveVehicle and denyVehicle all read person.
                this.person = new Person(this);

            } else if(Objects.equals(this.dir, "stopToRight") || Objects.equals(this.dir, "stopToDown")) {
                this.location = new PVector(vehicleManager.stopLocation - this.size.x, data.roadBackground.height - data.roadBackground.height/3f);
            } else if(Objects.equals(this.dir, "dynamicBackgroundRightToLeft")) {
                this.location = new PVector(width + 100 * displayDensity, height / 2f - this.size.y - 5 * displayDensity);
                // Dynamic background vehicles report double size, and this is set after the
                // location, so the y offset above still uses the unscaled height.
                this.size = new PVector(vehicleGraphics.width * 2, vehicleGraphics.height * 2);

            } else if(Objects.equals(this.dir, "dynamicBackgroundLeftToRight")) {
                this.location = new PVector(-100 * displayDensity, height / 2f + 5 * displayDensity);
                this.size = new PVector(vehicleGraphics.width * 2, vehicleGraphics.height * 2);

            }
        }

        void setVehicleTexture() {
            if (this.isTruck) {
                // A width of 0 keeps the aspect ratio. Trucks are drawn wider than cars, at road
                // height / 3.5 against / 4.
                this.vehicleImage.resize(floor(data.roadBackground.height / 3.5f), 0);
            } else {
                this.vehicleImage.resize(floor(data.roadBackground.height / 4f), 0);
            }

            float baseR = random(255);
            float baseG = random(255);
            float baseB = random(255);
            int baseCol = color(baseR, baseG, baseB);

            // The shade is 25 darker per channel, floored at 0. For example, a base of (10, 100,
            // 200) gives a shade of (0, 75, 175).
            float shadeR = baseR - 25;
            float shadeG = baseG - 25;
            float shadeB = baseB - 25;

            if (shadeR < 0) {
                shadeR = 0;
            }
            if (shadeG < 0) {
                shadeG = 0;
            }
            if (shadeB < 0) {
                shadeB = 0;
            }

            int shadeCol = color(shadeR, shadeG, shadeB);

            vehicleImage.loadPixels();
            for (int x = 0; x < vehicleImage.width; x++) {
                for (int y = 0; y < this.vehicleImage.height; y++) {
                    // Replace pixels close to the placeholder colours with the chosen base and shade colours
                    if (abs(red(this.vehicleImage.pixels[y * this.vehicleImage.width + x]) - red(renderer.vehicleColourReplaceTarget)) < 3 &&
                            abs(green(this.vehicleImage.pixels[y * this.vehicleImage.width + x]) - green(renderer.vehicleColourReplaceTarget)) < 3 &&
                            abs(blue(this.vehicleImage.pixels[y * this.vehicleImage.width + x]) - blue(renderer.vehicleColourReplaceTarget)) < 3 ) {
                        this.vehicleImage.pixels[y * this.vehicleImage.width + x] = baseCol;
                    }
                    // This test reads the pixel after the base test may already have replaced it.
                    if (abs(red(this.vehicleImage.pixels[y * this.vehicleImage.width + x]) - red(renderer.vehicleColourReplaceShadeTarget)) < 3 &&
                            abs(green(this.vehicleImage.pixels[y * this.vehicleImage.width + x]) - green(renderer.vehicleColourReplaceShadeTarget)) < 3 &&
                            abs(blue(this.vehicleImage.pixels[y * this.vehicleImage.width + x]) - blue(renderer.vehicleColourReplaceShadeTarget)) < 3 ) {
                        this.vehicleImage.pixels[y * this.vehicleImage.width + x] = shadeCol;
                    }
                }
            }
            // Pixel edits only take effect in the image once updatePixels is called.
            vehicleImage.updatePixels();

            if (this.hasTrailer) {
                this.trailer.resize(floor(data.roadBackground.height / 4f), 0);
                this.trailer.loadPixels();
                for (int x = 0; x < this.trailer.width; x++) {
                    for (int y = 0; y < this.trailer.height; y++) {
                        if (abs(red(this.trailer.pixels[y * this.trailer.width + x]) - red(renderer.vehicleColourReplaceTarget)) < 3 &&
                                abs(green(this.trailer.pixels[y * this.vehicleImage.width + x]) - green(renderer.vehicleColourReplaceTarget)) < 3 &&
                                abs(blue(this.trailer.pixels[y * this.vehicleImage.width + x]) - blue(renderer.vehicleColourReplaceTarget)) < 3 ) {
                            this.trailer.pixels[y * this.trailer.width + x] = baseCol;
                        }
                        if (abs(red(this.trailer.pixels[y * this.trailer.width + x]) - red(renderer.vehicleColourReplaceShadeTarget)) < 3 &&
                                abs(green(this.trailer.pixels[y * this.vehicleImage.width + x]) - green(renderer.vehicleColourReplaceShadeTarget)) < 3 &&
                                abs(blue(this.trailer.pixels[y * this.vehicleImage.width + x]) - blue(renderer.vehicleColourReplaceShadeTarget)) < 3 ) {
                            this.trailer.pixels[y * this.trailer.width + x] = shadeCol;
                        }
                    }
                }
                this.trailer.updatePixels();
            }


            if (this.hasTrailer) {
                this.vehicleGraphics = createGraphics(this.vehicleImage.width + this.trailer.width, this.vehicleImage.height);
                this.vehicleGraphics.beginDraw();
                this.vehicleGraphics.pushMatrix();
                // Mirrored so that right-to-left vehicles face their direction of travel. The
                // trailer, drawn at x = 0, then ends up trailing on the right.
                if (Objects.equals(this.dir, "rightToLeft") || Objects.equals(this.dir, "dynamicBackgroundRightToLeft")) {
                    this.vehicleGraphics.translate(this.vehicleGraphics.width, 0);
                    this.vehicleGraphics.scale(-1, 1);
                }

                this.vehicleGraphics.image(this.trailer, 0, 0);
                this.vehicleGraphics.image(this.vehicleImage, this.trailer.width, 0);
            } else {
                this.vehicleGraphics = createGraphics(this.vehicleImage.width, this.vehicleImage.height);
                this.vehicleGraphics.beginDraw();
                this.vehicleGraphics.pushMatrix();
                if (Objects.equals(this.dir, "rightToLeft") || Objects.equals(this.dir, "dynamicBackgroundRightToLeft")) {
                    this.vehicleGraphics.translate(this.vehicleGraphics.width, 0);
                    vehicleGraphics.scale(-1, 1);
                }
                this.vehicleGraphics.image(this.vehicleImage, 0, 0);
            }

            this.vehicleGraphics.popMatrix();
            this.vehicleGraphics.endDraw();
        }

        void move(int numInLaneInFront) {

            if(Objects.equals(this.dir, "rightToLeft")) {
                this.rightToLeftMovement(numInLaneInFront);
            } else if(Objects.equals(this.dir, "leftToStop")) {
                this.leftToStopMovement(numInLaneInFront);
            } else if(Objects.equals(this.dir, "stopToRight")) {
                this.stopToRightMovement();
            }  else if(Objects.equals(this.dir, "stopToDown")) {
                this.stopToDownMovement();
            } else if(Objects.equals(this.dir, "dynamicBackgroundRightToLeft")) {
                this.dynamicBackgroundRightToLeftMovement();
            } else if(Objects.equals(this.dir, "dynamicBackgroundLeftToRight")) {
                this.dynamicBackgroundLeftToRightMovement();
            }
        }

        void dynamicBackgroundRightToLeftMovement() {
            this.location.x -= displayDensity * 2;
        }

        void dynamicBackgroundLeftToRightMovement() {
            this.location.x += displayDensity * 2;
        }

        void rightToLeftMovement(int numInLaneInFront) {

            // A stopped vehicle with traffic ahead stays put until a random restart. The chance is
            // 2 / frameRate per frame, so the wait averages about half a second.
            if(numInLaneInFront != 0 && this.stopped) {

                if(random(frameRate / 2) < 1) {
                    this.stopped = false;
                }

                return;
            }
            // The speed is floored, so 4.7 becomes 4.
            this.setSpeed = floor(this.comfortableMoveSpeed);

            this.setSpeed = this.slowForStop(this.setSpeed);

            this.setSpeed = this.adjustForTraffic(this.setSpeed, numInLaneInFront);

            // The wait ends with a chance of 1 / frameRate per frame, about one second on average.
            // waited then stops slowForStop from halting the vehicle again.
            if(this.waiting) {
                if(random(frameRate) < 1) {
                    this.waiting = false;
                    this.waited = true;
                }
            }

            // It accelerates by 0.05 per frame and brakes by 0.1. The speed is not snapped, so it
            // can overshoot setSpeed slightly.
            if(this.moveSpeed < this.setSpeed) {
                this.moveSpeed += 0.05f;
            } else if(this.moveSpeed > this.setSpeed) {
                this.moveSpeed -= 0.1f;
            }

            // stopped is only cleared by the random restart above, and that restart only applies
            // while a vehicle is ahead.
            if(this.moveSpeed <= 0) {
                this.stopped = true;
            }

            this.location.x -= this.moveSpeed;

        }

        float slowForStop(float newSpeed) {
            if(!this.waited) {
                this.distanceFromStop = this.location.x - vehicleManager.stopLocation;

                if(this.distanceFromStop <= 0) {
                    newSpeed = 0;
                    this.moveSpeed = 0;
                    this.waiting = true;
                } else if(this.distanceFromStop <= width/5f) { //Slow down as they approach the stop
                    // Speed scales linearly from comfortable at width / 5 down to 0.5 at the stop.
                    // With a width of 1000 and a comfortable speed of 4, a vehicle 100 px out
                    // moves at 2.25.
                    newSpeed = (float) map(this.distanceFromStop, width/5f,0,this.comfortableMoveSpeed, 0.5f);
                }
            }

            return newSpeed;
        }

        float adjustForTraffic(float newSpeed, int numInLaneInFront) {
            if(numInLaneInFront != 0) {
                if(!this.waiting) {
                    // Relies on opposingTraffic being ordered front first, so entry
                    // numInLaneInFront - 1 is the vehicle directly ahead of this one.
                    Vehicle v = vehicleManager.opposingTraffic.get(numInLaneInFront - 1);
                    // For right-to-left travel, the gap is this vehicle's left edge minus the
                    // leader's right edge (its x plus its width).
                    float distBwn = this.location.x - v.location.x - v.size.x;

                    // When closer than the comfortable distance, it matches the leader's floored
                    // speed at once.
                    if(distBwn < this.comfortableDistance) {
                        newSpeed = floor(v.moveSpeed);
                        this.moveSpeed = newSpeed;
                    } else if(distBwn < this.comfortableDistance * 3 && newSpeed > v.moveSpeed) {
                        // Between one and three comfortable distances, speed blends toward the
                        // leader's. With a distance of 20 and a gap of 40, the speed sits halfway.
                        newSpeed = (float) map(distBwn, this.comfortableDistance * 3, this.comfortableDistance, newSpeed, v.moveSpeed);
                    }
                }
            }

            return newSpeed;
        }

        void leftToStopMovement(int numInLaneInFront) {
            this.moveSpeed = this.comfortableMoveSpeed;

            // This is the front edge relative to the stop, negative while still approaching.
            float degreeFromStop = (this.location.x + this.size.x) - vehicleManager.stopLocation;

            // Over the last 250 px, speed drops from comfortable to 0.5.
            if(degreeFromStop >= -250) {
                this.moveSpeed = (float) map(degreeFromStop, -250, 0, this.comfortableMoveSpeed, 0.5f);
            }

            // Over the last 40 px, the driver slides in from off screen left to the centre of the
            // window, but only while nobody is already there.
            if(degreeFromStop >= -40 && personManager.personAtWindow == null) {
                this.arrivingAtWindowDrawX = (float) map(degreeFromStop, -40, 0, -this.person.image.width, (data.windowBackground.width/2f) - (this.person.image.width/2f));
                this.renderArrivingAtWindow = true;
            }

            // This is called every frame once the stop is reached. The atWindow guard in
            // arrivedAtWindow keeps the setup to a single run.
            if(degreeFromStop >= 0) {
                arrivedAtWindow();
                this.renderArrivingAtWindow = false;
            }

            if(numInLaneInFront != 0) {
                // For left-to-right travel, the gap is the leader's left edge minus this vehicle's
                // right edge.
                Vehicle v = vehicleManager.traffic.get(numInLaneInFront - 1);
                float distBwn = v.location.x - this.location.x - this.size.x;

                if(distBwn < this.comfortableDistance) {
                    this.moveSpeed = 0;
                } else if(distBwn < this.comfortableDistance * 3 && this.moveSpeed > v.moveSpeed) {
                    this.moveSpeed = (float) map(distBwn, this.comfortableDistance * 3, this.comfortableDistance, this.moveSpeed, v.moveSpeed);
                }
            }

            this.location.x += this.moveSpeed;
        }

        void stopToRightMovement() {
            // Closes the gate once, after the vehicle's x is past the gate's right edge.
            if(this.canCloseGate && this.location.x >= gateManager.trafficGate.position.x + gateManager.trafficGate.size.x) {
                gateManager.closeGate();
                this.canCloseGate = false;
            }

            // Accelerates until the speed reaches 3, so it may settle just above 3.
            if(this.moveSpeed < 3) {
                this.moveSpeed += 0.05f;
            }

            this.location.x += this.moveSpeed;
        }

        void stopToDownMovement() {

            float degreeFromStop = (this.location.x + this.size.x) - vehicleManager.stopLocation;

            if(degreeFromStop >= 300) {
                this.moveSpeed = this.comfortableMoveSpeed;
            } else {
                // Speed rises from 0.3 at the stop to comfortable at 300 px past it.
                this.moveSpeed = (float) map(degreeFromStop, 0, 300, 0.3f, this.comfortableMoveSpeed);
            }


            this.location.x += this.moveSpeed;

            // Past width / 3.25 the vehicle also drifts down, at half its horizontal speed.
            if(this.location.x > width/3.25f) {
                this.location.y += this.moveSpeed/2;
            }
        }

        void arrivedAtWindow() {
            this.moveSpeed = 0;
            if(!this.person.atWindow) {
                this.waiting = true;
                this.person.atWindow = true;

                personManager.setPersonAtWindow(this.person);
                toolShelfManager.ticketPrinter.startNewTicket(this.person.firstname + " " + this.person.lastname, dateManager.getDate());
                conversationManager.newConversation();
                notificationManager.addNotification("Person has arrived at the window", NotificationType.Normal);

            }
        }

        void approveVehicle() {
            this.person.driveAway = true;
            this.dir = "stopToRight"; //Vehicle drives on past the gate to the right
            // The argument is the decision taken. The result says whether it was correct.
            boolean correctDecision = this.person.checkForIssues(true);

            personPassesTheGate(correctDecision, true);
        }

        void denyVehicle() {
            this.person.driveAway = true;
            this.dir = "stopToDown"; //Vehicle turns off the road downwards
            boolean correctDecision = this.person.checkForIssues(false);
            personPassesTheGate(correctDecision, false);
        }

        void personPassesTheGate(boolean correctDecision, boolean letIn) {
            if(letIn) {
                timelineManager.personLetIn(this.type, this.weight);
                // canCloseGate lets stopToRightMovement close the gate once the vehicle has passed
                // it.
                gateManager.openGate();
                this.canCloseGate = true;
            } else {
                timelineManager.personDenied();
                gateManager.closeGate();
            }

            if(correctDecision) {
                timelineManager.correctAnswer();

                if(!letIn) {

                    // The XP base is 20 to 49, plus up to 40 more scaled by reputation. At mid
                    // reputation that is up to 20 extra.
                    int xp = floor(random(30) + 20) + floor(random(map(databaseManager.localReputation, reputationManager.minReputation, reputationManager.maxReputation, 0, 40)));
                    databaseManager.addExperience(xp);

                    // The nested random skews coins toward low values, and the + 1 makes at least
                    // 1. Denials scale up to 50 and admissions up to 25.
                    int coins = floor(random(floor(random(map(databaseManager.localReputation, reputationManager.minReputation, reputationManager.maxReputation, 1, 50)))) + 1);
                    databaseManager.addCoins(coins);
                } else {
                    int xp = floor(random(30) + 20) + floor(random(map(databaseManager.localReputation, reputationManager.minReputation, reputationManager.maxReputation, 0, 40)));
                    databaseManager.addExperience(xp);

                    int coins = floor(random(floor(random(map(databaseManager.localReputation, reputationManager.minReputation, reputationManager.maxReputation, 1, 25)))) + 1);
                    databaseManager.addCoins(coins);
                }
                // Reputation gain shrinks as reputation rises, from up to 10 at the minimum to 1
                // at the maximum.
                reputationManager.changeReputation(floor(random(map(databaseManager.localReputation, reputationManager.minReputation, reputationManager.maxReputation, 10, 1))));

            } else {
                timelineManager.wrongAnswer();
                // The penalty grows with reputation, from 5 at the minimum up to 25 at the
                // maximum.
                reputationManager.changeReputation(-floor(random(map(databaseManager.localReputation, reputationManager.minReputation, reputationManager.maxReputation, 5, 25))));
                if(letIn) {
                    timelineManager.badPeopleLetIn();
                } else {
                    timelineManager.goodPeopleDenied();
                }
                // A ticket is printed only for wrong decisions.
                toolShelfManager.ticketPrinter.printTicket();
            }

        }
    }
}
