/*
 * Simulates one car's drivetrain and lane changes on top of the animated model it extends. Each
 * frame a caller sets gradient and wind, calls applyGas, applyBrake or coastDown to choose
 * axle_acceleration, and then calls updatePhysics. updatePhysics integrates speed, rederives
 * engine_rpm from the gear, checks the redline and moves the car sideways during a lane change.
 * Before the first applyGas call the car sits in gear -1, where accelerate and coast rev the
 * engine freely. Afterwards updatePhysics recomputes engine_rpm from speed each frame, so their
 * changes last only until then. Nitro is filled by setTuning and drained by updateNitro and
 * setNitro.
 */
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;
import com.mascotcapsule.micro3d.v3.Vector3D;

/**
 * Driving model for one car. gear stays -1 until the first applyGas call. While gear is -1,
 * trySetRpm can set engine_rpm directly, and braking or coasting down gives zero acceleration.
 */
public class Racer extends ActionModel {
    /**
     * Set from the constructor argument; moveBy shifts this canvas's trails.
     */
    public RaceCanvas scene = null;
    private short carIndex;
    private short state;
    private short engineLevel;
    private short wheelLevel;
    private short nitroLevel;
    /**
     * In moveBy, 0 calls moveCamera and shifts the left trail, 1 shifts only the right trail, and
     * any other value shifts neither.
     */
    private short playerMode;
    private boolean accelerating = false;
    private boolean braking = false;
    private boolean steerLeft = false;
    private boolean boosting = false;
    private boolean nitroHeld = false;
    private boolean steerRight = false;
    private float engine_rpm = 1000.0F;
    /**
     * Holds speed in a scaled form: rpmToRps(axle_rpm) gives the speed back, and updatePhysics
     * stores newSpeed / 2.14 * 60 here, so a speed of 10 is kept as about 280.4.
     */
    private float axle_rpm = 0.0F;
    private float axle_acceleration = 0.0F;
    /**
     * Engine rev rate per second used by accelerate and coast; the first applyGas call takes it
     * from launchCurve.
     */
    private float rev_factor = 0.0F;
    /**
     * Speed times 100, truncated, plus nitro_factor. The lane change thresholds 700 and 500
     * compare against this, so 700 means a speed just above 7.
     */
    private float axle_speed = 0.0F;
    private float axle_torque = 0.0F;
    private float ground_force = 0.0F;
    private float drag_force = 0.0F;
    private float rolling_resist_force = 0.0F;
    private float total_force = 0.0F;
    private float ang_incline = 0.0F;
    private float ang_wind = 0.0F;
    /**
     * -1 until the first applyGas call, then an index into this car's gearRatios row; shiftDown
     * never takes it below 0 again.
     */
    private short gear = -1;
    private boolean engineBlown = false;
    /**
     * changePosition moves it by one as soon as a lane change starts, not when the change ends.
     */
    private short laneSide = 0;
    private boolean shifting = false;
    /**
     * Sideways distance still to move in the current lane change; moveBy subtracts the size of
     * each step, so it can go below zero.
     */
    private short shift_depth = 0;
    private short shift_direction = 0;
    private float shift_timeout = 0.0F;
    /**
     * Seconds spent above the redline point, net of the slower drain below it.
     */
    private float redline_time = 0.0F;
    private float nitro_fuel = 0.0F;
    private int nitro_rev = 0;
    private float nitro_factor = 0.0F;
    /**
     * Lets setNitro clear the nitro state only once after the fuel runs out; nothing in this class
     * sets it back to true.
     */
    private boolean nitroEmptyPending = true;
    private int lapTime = 0;
    private int roundTime = 0;
    private boolean nitro_engaged = false;
    private boolean driverView = false;

    /**
     * carIndex selects the row of every GameData table this class reads, so it must be a valid
     * index for all of them.
     */
    public Racer(String id, Texture texture, Vector3D scale, Vector3D rotation, Vector3D translation, Graphics3D graphics,
            String actionFile, short carIndex, short laneSide, RaceCanvas scene, short playerMode) {
        super(id, texture, scale, rotation, translation, graphics, actionFile);
        this.playerMode = playerMode;
        this.scene = scene;
        this.carIndex = carIndex;
        this.laneSide = laneSide;
        this.state = 0;
        this.engineLevel = 0;
        this.nitroLevel = 0;
        this.wheelLevel = 0;
        // The starting rev rate is the torque at the curve's first point times 20. The first
        // applyGas call replaces it.
        rev_factor = GameData.engineCurves[carIndex][0][1] * 20.0F;
    }

    private float toEngineRpm(float car_rpm) {
        return car_rpm * 2.14F;
    }

    /**
     * Multiplies by 60 after dividing by 2.14, so it does not undo toEngineRpm:
     * fromEngineRpm(2.14) gives 60.
     */
    private float fromEngineRpm(float engine_rpm) {
        return engine_rpm / 2.14F * 60.0F;
    }

    private float kmhToMs(float kmh) {
        return kmh / 3.6F;
    }

    private float msToKmh(float ms) {
        return ms * 3.6F;
    }

    /**
     * 36 km/h becomes 10 m/s and then 10 / 2.14 * 60, about 280.4.
     */
    private float kmhToRpm(float kmh) {
        return fromEngineRpm(kmhToMs(kmh));
    }

    /**
     * Reverses kmhToRpm back to metres per second: 280.4 * 2.14 / 60 is about 10.
     */
    private float rpmToRps(float rpm) {
        return toEngineRpm(rpm) / 60.0F;
    }

    private int floatToCenti(float value) {
        return (int) (value * 100.0F);
    }

    /**
     * Speed times 100, truncated: an axle_rpm of 280.4 gives 1000.
     */
    private int speedToCenti(float rpm) {
        return floatToCenti(rpmToRps(rpm));
    }

    private float divideByRadius(float value) {
        return value / 0.34F;
    }

    /**
     * applyGas passes 0.7 and 0.34, so torque 100 with ratios 3 and 4 gives 100 * 12 * 0.7 / 0.34,
     * about 2470.6.
     */
    private float computeForce(float torque, float gearRatio, float finalDrive, float efficiency, float arg5) {
        return torque * gearRatio * finalDrive * efficiency / arg5;
    }

    /**
     * At a speed of 10 this gives -15 and rollingResistance gives -80; both are negative and lower
     * total_force.
     */
    private float airResistance(float speed) {
        return -(0.15F * speed * speed);
    }

    private float rollingResistance(float speed) {
        return -(8.0F * speed);
    }

    private float divide(float numerator, float denominator) {
        return numerator / denominator;
    }

    /**
     * Speed over the 0.34 radius, times both ratios, times 60 / 6.2832: speed 10 with ratios 3 and
     * 4 gives 10 / 0.34 * 12 * 60 / 6.2832, about 3370.
     */
    private float wheelRpmFromSpeed(float speed, float gearRatio, float finalDrive) {
        return divideByRadius(rpmToRps(speed)) * gearRatio * finalDrive * 60.0F / 6.2832F;
    }

    /**
     * Scans up to 7 curve points, with element 0 as input and element 1 as output, for the first
     * whose input exceeds the given value, then passes that point and the one before it to
     * GameUtil.interpolate. Below the first point it returns -2 and past the last it returns -10,
     * so leaving either end of the curve gives negative torque.
     */
    private float lookupTorque(int carIndex, float throttle) {
        int posture_index = 0;
        float[] curve = null;
        for (posture_index = 0; posture_index < 7; ++posture_index) {
            curve = GameData.engineCurves[carIndex][posture_index];
            if (throttle < curve[0]) {
                break;
            }
        }

        if (posture_index == 0) {
            return -2.0F;
        }
        if (posture_index == 7 && throttle > curve[0]) {
            return -10.0F;
        }

        float[] prev = GameData.engineCurves[carIndex][posture_index - 1];
        return GameUtil.interpolate(prev[0], curve[0], prev[1], curve[1], throttle);
    }

    private int toCentiDistance(float value) {
        return (int) (value * 100.0F);
    }

    /**
     * The first call moves from gear -1 to gear 0 and derives the rev rate from launchCurve at the
     * current rpm. engine_rpm must not be below the first entry there, or the index below becomes
     * -1. Later calls turn torque into acceleration.
     */
    public void applyGas() {
        float[] engine_curve = null;
        float[] trans_curve = new float[2];
        int lower_index;
        if (this.gear == -1) {
            this.gear = 0;
            // An axle_rpm of 3 is a speed of 3 * 2.14 / 60, about 0.107, so updatePhysics starts
            // from a non-zero speed.
            this.axle_rpm = 3.0F;
            for (lower_index = 0; lower_index < GameData.launchCurve.length; ++lower_index) {
                trans_curve = GameData.launchCurve[lower_index];
                if (this.engine_rpm < trans_curve[0]) {
                    break;
                }
            }

            engine_curve = GameData.launchCurve[lower_index - 1];
            this.rev_factor = GameUtil.interpolate(engine_curve[0], trans_curve[0], engine_curve[1], trans_curve[1],
                    this.engine_rpm);
        } else {
            // Below 1500, engine_rpm is replaced by 7000 times rev_factor before the lookup; a
            // rev_factor of 0.5 gives 3500.
            if (this.engine_rpm < 1500.0F) {
                this.engine_rpm = 7000.0F * this.rev_factor;
            }

            // Nitro, the upgrade bonus and the wind add straight to the torque before the gear
            // ratios multiply it.
            this.axle_torque = this.lookupTorque(this.carIndex, this.engine_rpm) + this.nitro_factor
                    + GameData.engineBonuses[this.carIndex][this.engineLevel] + this.ang_wind;
            this.ground_force = this.computeForce(this.axle_torque, GameData.gearRatios[this.carIndex][this.gear],
                    GameData.finalDriveRatios[this.carIndex], 0.7F, 0.34F);
            this.drag_force = this.airResistance(this.rpmToRps(this.axle_rpm));
            this.rolling_resist_force = this.rollingResistance(this.rpmToRps(this.axle_rpm));
            this.total_force = this.ground_force + this.drag_force + this.rolling_resist_force + this.ang_incline;
            // Total force over the car's mass: 2470.6 - 15 - 80 on a mass of 1000 gives about
            // 2.38.
            this.axle_acceleration = this.divide(this.total_force, GameData.carMasses[this.carIndex]);
        }
    }

    public void applyBrake() {
        if (this.gear != -1) {
            // Braking replaces the acceleration with the car's brake factor rather than adding to
            // it.
            this.axle_acceleration = GameData.brakeFactors[this.carIndex];
        } else {
            this.axle_acceleration = 0.0F;
        }

    }

    public void coastDown() {
        if (this.gear != -1) {
            this.axle_acceleration = -3.0F;
        } else {
            this.axle_acceleration = 0.0F;
        }

    }

    public void accelerate() {
        // At or above 8000 the rpm falls at the same rate, so repeated calls hover around 8000;
        // rev_factor 2000 at 0.05 s moves it 100 per call.
        if (this.engine_rpm < 8000.0F) {
            this.engine_rpm += this.rev_factor * RaceCanvas.getElapsedSeconds();
        } else {
            this.engine_rpm -= this.rev_factor * RaceCanvas.getElapsedSeconds();
        }

    }

    public void coast() {
        // Falls at two thirds of the rising rate and can dip below 1000 for one call before the
        // next pins it: 1010 with a 100 step reaches 910, then 1000.
        if (this.engine_rpm > 1000.0F) {
            this.engine_rpm -= this.rev_factor / 1.5F * RaceCanvas.getElapsedSeconds();
        } else {
            this.engine_rpm = 1000.0F;
        }

    }

    public void changeLaneLeft() {
        // Needs more than 700 speed units and no lane change already running. Starting from 0 or
        // 1, laneSide stays in that range through these two methods.
        if (this.axle_speed > 700.0F && !this.shifting && this.laneSide > 0) {
            this.shifting = true;
            this.changePosition((short) 10);
        }

    }

    public void changeLaneRight() {
        // The right change needs only more than 500, below the 700 required to the left.
        if (this.axle_speed > 500.0F && !this.shifting && this.laneSide < 1) {
            this.shifting = true;
            this.changePosition((short) 11);
        }

    }

    /**
     * Stored negated, so a positive incline lowers total_force in the next applyGas.
     */
    public void setGradient(float incline) {
        this.ang_incline = -incline;
    }

    public void setWind(float wind) {
        this.ang_wind = wind;
    }

    public void updateNitro() {
        // nitro_fuel counts down in elapsed seconds. At or below zero, nitro adds nothing.
        if (this.nitro_fuel > 0.0F) {
            this.nitro_factor = GameUtil.scaleFloat(GameData.nitroFuel[this.carIndex][this.nitroLevel],
                    GameData.nitroPower[this.carIndex][this.nitroLevel], RaceCanvas.getElapsedSeconds());
            // The cast truncates after subtracting; setTuning reloads nitro_rev from the table.
            this.nitro_rev = (int) (this.nitro_rev - this.nitro_factor);
            this.nitro_fuel -= RaceCanvas.getElapsedSeconds();
        } else {
            this.nitro_factor = 0.0F;
        }

    }

    public void shiftUp() {
        // Stops at the last ratio index. From gear -1 the first call moves to gear 0 without the
        // launch step, so applyGas then goes straight to its torque branch.
        if (this.gear != GameData.gearRatios[this.carIndex].length - 1) {
            ++this.gear;
        }

    }

    public void shiftDown() {
        // Stops at 0, so shifting down never returns to gear -1.
        if (this.gear > 0) {
            --this.gear;
        }

    }

    private void changePosition(short direction) {
        // 224 is the total sideways distance of one lane change. updatePhysics counts it down, and the
        // timeout ends the change.
        this.shift_depth = 224;
        // The timeout is the lane change time for the current wheel level in seconds;
        // updatePhysics scales the per-frame step from the same value in milliseconds.
        this.shift_timeout = GameData.laneChangeTimes[this.carIndex][this.wheelLevel];
        this.shift_direction = direction;
        if (direction == 10) {
            // laneSide changes at once, before any sideways movement.
            --this.laneSide;
            this.shifting = true;
            this.kmhToRpm(20);
        } else if (direction == 11) {
            ++this.laneSide;
            this.shifting = true;
            this.kmhToRpm(-20);
        }

    }

    private void checkRedline() {
        // Above the sixth curve point, time accumulates. After more than 2 s the engineBlown flag is
        // set, and nothing in this class clears it. Below that point the time drains at a third of
        // the rate, so 3 s below undoes 1 s above.
        if (this.engine_rpm > GameData.engineCurves[this.carIndex][5][0]) {
            this.redline_time += RaceCanvas.getElapsedSeconds();
            if (this.redline_time > 2.0F) {
                this.engineBlown = true;
                // This torque lasts only until the next applyGas call rewrites axle_torque.
                this.axle_torque = -1.0F;
            }
        } else if (this.redline_time > 0.0F) {
            this.redline_time -= RaceCanvas.getElapsedSeconds() / 3.0F;
        }

    }

    public void updatePhysics() {
        float newSpeed = 0.0F;
        float wheel_rps = this.rpmToRps(this.axle_rpm);
        // Speed is clamped at zero: a step that would make it zero or negative leaves newSpeed at
        // 0.
        if (wheel_rps + this.axle_acceleration * RaceCanvas.getElapsedSeconds() > 0.0F) {
            newSpeed = wheel_rps + this.axle_acceleration * RaceCanvas.getElapsedSeconds();
        }

        // The msToKmh and kmhToRpm pair stores newSpeed / 2.14 * 60, the scaled form rpmToRps
        // reads back.
        this.axle_rpm = this.kmhToRpm(this.msToKmh(newSpeed));
        if (this.gear != -1) {
            // Only in gear does speed drive engine_rpm; in gear -1 it is left to accelerate and
            // coast.
            this.engine_rpm = this.wheelRpmFromSpeed(this.axle_rpm, GameData.gearRatios[this.carIndex][this.gear],
                    GameData.finalDriveRatios[this.carIndex]);
        }

        this.axle_speed = this.speedToCenti(this.axle_rpm) + this.nitro_factor;
        this.checkRedline();
        if (this.shifting) {
            // The step comes from GameUtil.scaleInt with the lane change time in milliseconds, the
            // 224 total and the elapsed milliseconds.
            int dist = GameUtil.scaleInt((int) (GameData.laneChangeTimes[this.carIndex][this.wheelLevel] * 1000.0F), 224,
                    RaceCanvas.getElapsedMillisInt());
            this.shift_timeout -= RaceCanvas.getElapsedSeconds();
            if (this.shift_direction == 10) {
                this.moveBy(-dist);
                // At the timeout the remaining shift_depth is moved in one step: with 200 already
                // moved left, 24 remain and moveBy(-24) completes the 224.
                if (this.shift_timeout <= 0.0F) {
                    this.shifting = false;
                    this.kmhToRpm(-20);
                    this.moveBy(-this.shift_depth);
                }
            } else if (this.shift_direction == 11) {
                this.moveBy(dist);
                // After overshoot the remainder is negative: with 230 moved right, shift_depth is
                // -6 and moveBy(-6) moves back 6, leaving a net 224.
                if (this.shift_timeout <= 0.0F) {
                    this.shifting = false;
                    this.kmhToRpm(20);
                    this.moveBy(this.shift_depth);
                }
            }
        }

        // nitro_factor is zero after the fuel runs out or after setNitro(false), and either ends
        // the engaged state here.
        if (this.nitro_factor == 0.0F) {
            this.nitro_engaged = false;
        }

        // Incline and wind last one frame only. Set them again before each applyGas call.
        if (this.ang_incline != 0.0F) {
            this.ang_incline = 0.0F;
        }

        if (this.ang_wind != 0.0F) {
            this.ang_wind = 0.0F;
        }

    }

    /**
     * Selects action 0 at rate 1, and setProgress(1) then sets the frame to that action's frame
     * count.
     */
    public void reset() {
        this.setAction(0, 1);
        this.setProgress(1);
    }

    /**
     * Counts each step against shift_depth by its size, whatever its sign.
     */
    public void moveBy(int amount) {
        this.translate(amount, 0, 0);
        this.shift_depth = (short) (this.shift_depth - Math.abs(amount));
        if (this.playerMode == 0) {
            RaceCanvas.getScene().moveCamera(-amount, 0, 0);
            this.scene.getLeftTrail().moveBy(amount, 0, 0);
        } else if (this.playerMode == 1) {
            this.scene.getRightTrail().moveBy(amount, 0, 0);
        }

    }

    /**
     * Switches the scene camera from the chase view that RaceCanvas sets, 260 up and 440 behind
     * the car, to the driver's view at the car, 100 up, and back.
     */
    public void toggleCamera() {
        // Chosen before the flip: leaving the chase view passes (0, -160, 440), returning passes
        // the opposite.
        int direction = this.driverView ? -1 : 1;
        this.driverView = !this.driverView;
        RaceCanvas.getScene().moveCamera(0, -160 * direction, 440 * direction);
    }

    public boolean isAccelerating() {
        return this.accelerating;
    }

    public boolean isBraking() {
        return this.braking;
    }

    public boolean isBoosting() {
        return this.boosting;
    }

    public boolean isSteerLeft() {
        return this.steerLeft;
    }

    public boolean isSteerRight() {
        return this.steerRight;
    }

    public boolean isNitroHeld() {
        return this.nitroHeld;
    }

    public short getCarIndex() {
        return this.carIndex;
    }

    public short getNitroLevel() {
        return this.nitroLevel;
    }

    public short getEngineLevel() {
        return this.engineLevel;
    }

    /**
     * axle_speed is already times 100, so this reports times 10000: a speed of 10 reports 100000.
     */
    public int getSpeed() {
        return this.toCentiDistance(this.axle_speed);
    }

    /**
     * Times 100, truncated: 3370.3 rpm reports 337030.
     */
    public int getRpm() {
        return this.toCentiDistance(this.engine_rpm);
    }

    /**
     * Speed times 3.6, truncated: a speed of 10 reports 36.
     */
    public int getSpeedKmh() {
        return (int) this.msToKmh(this.rpmToRps(this.axle_rpm));
    }

    public short getGear() {
        return this.gear;
    }

    public boolean isEngineBlown() {
        return this.engineBlown;
    }

    public float getNitroFuel() {
        return this.nitro_fuel;
    }

    public boolean isNitroActive() {
        return this.nitro_engaged;
    }

    public short getLaneSide() {
        return this.laneSide;
    }

    public boolean isShifting() {
        return this.shifting;
    }

    /**
     * Works only before the first applyGas call; once in gear it returns false.
     */
    public boolean trySetRpm(int rpm) {
        if (this.gear == -1) {
            this.engine_rpm = rpm;
            return true;
        } else {
            return false;
        }
    }

    public void setAccelerating(boolean value) {
        this.accelerating = value;
    }

    public void setBraking(boolean value) {
        this.braking = value;
    }

    public void setSteerLeft(boolean value) {
        this.steerLeft = value;
    }

    public void setBoosting(boolean value) {
        this.boosting = value;
    }

    public void setSteerRight(boolean value) {
        this.steerRight = value;
    }

    public void setNitro(boolean value) {
        // While nitro remains, nitro_engaged follows each change of nitroHeld. After nitro runs
        // out, the first call clears it once.
        if (this.nitro_fuel > 0.0F) {
            if (this.nitroHeld != value) {
                if (value) {
                    this.msToKmh(25);
                    this.nitro_engaged = true;
                } else {
                    this.msToKmh(-25);
                    this.nitro_engaged = false;
                }
            }
        } else if (this.nitroEmptyPending) {
            this.nitroEmptyPending = false;
            this.msToKmh(-25);
            this.nitro_engaged = false;
        }

        // nitroHeld follows every call, even with the fuel empty.
        this.nitroHeld = value;
        // Releasing zeroes nitro_factor at once; updateNitro sets it again on its next call while
        // fuel remains, since it does not check nitroHeld.
        if (!value) {
            this.nitro_factor = 0.0F;
        }

    }

    /**
     * State 1 rewinds the animation. The nitro level's amount and rev value are reloaded on every
     * call.
     */
    public void setTuning(short state, short engineLevel, short wheelLevel, short nitroLevel) {
        this.state = state;
        this.engineLevel = engineLevel;
        this.wheelLevel = wheelLevel;
        this.nitroLevel = nitroLevel;
        if (this.state == 1) {
            this.reset();
        }

        // Fuel and nitro_rev are reset from the tables on each call, so calling this mid-race
        // refills the nitro.
        this.nitro_fuel = GameData.nitroFuel[this.carIndex][nitroLevel];
        this.nitro_rev = GameData.nitroPower[this.carIndex][nitroLevel];
    }
}
