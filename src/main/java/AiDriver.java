import java.util.Random;

/**
 * Computer-controlled driver for one opponent car. Each frame it decides gear shifts and nitro
 * from tables in GameData indexed by road and opponent.
 */
public class AiDriver {

   private Random random;
   private int shiftPoint = 0;
   private int delay;
   private short carId;
   private Racer car;
   private int[] laneRule;
   private int laneRuleIndex = 0;
   private int road;
   private int opponent;
   private float carry = 0.0F;

   public AiDriver(Racer car, short carId, int road, int opponent) {
      this.carId = carId;
      this.car = car;
      this.random = new Random();
      // Seconds of extra wait before nitro: a random value below the car's speed threshold,
      // divided by 100. For a threshold of 2500 the delay is 0 to 24.
      this.delay = this.random.nextInt(GameData.speedThresholds[carId]) / 100;
      this.road = road;
      this.opponent = opponent;
      // Each lane rule is a pair: element 0 is the distance at which it fires, element 1 is the
      // percent chance of changing to the right lane instead of the left.
      this.laneRule = GameData.opponentTimings[this.road][this.opponent][0];
      this.randomizeShiftPoint();
      // Start offset is spread evenly around 6000, by up to half the speed threshold either way. A
      // threshold of 2000 gives 5000 to 6999.
      int startOffset = this.random.nextInt(GameData.speedThresholds[carId]) - GameData.speedThresholds[carId] / 2 + 6000;
      car.setAccelerating(true);
      car.trySetRpm(startOffset);
   }

   public void randomizeShiftPoint() {
      boolean valid = false;

      while(!valid) {
         // Shift point is spread around 7000 in the same way as the start offset.
         this.shiftPoint = this.random.nextInt(GameData.speedThresholds[this.carId]) - GameData.speedThresholds[this.carId] / 2 + 7000;
         valid = true;
         // Points above 7700 are kept only if a 0 to 99 roll is at or below the car's speedSteps
         // value. A low value therefore makes late shifts rare.
         if (this.shiftPoint > 7700 && this.random.nextInt(100) > GameData.speedSteps[this.carId]) {
            valid = false;
         }
      }

   }

   public void update() {
      // Shifts once rpm / 100 passes the shift point, and only once the car is in gear. After
      // that it picks a new point so that shifts do not repeat at the same value.
      if (this.shiftPoint < this.car.getRpm() / 100 && this.car.getGear() != -1) {
         this.car.shiftUp();
         this.randomizeShiftPoint();
      }

      // Nitro starts only after 8 seconds plus the random delay, and only while fuel remains.
      if (!this.car.isNitroActive() && this.car.getNitroFuel() > 0.0F && RaceCanvas.getElapsedTime() / 1000L > this.delay + 8) {
         this.car.setNitro(true);
      }

      if (this.car.getViewZ() >= this.laneRule[0]) {
         if (this.random.nextInt(100) > this.laneRule[1]) {
            this.car.changeLaneLeft();
         } else {
            this.car.changeLaneRight();
         }

         // Advances to the next rule at once, so each rule fires a single time. The timing table
         // must hold one more entry than the rules reached, or the index runs past its end.
         ++this.laneRuleIndex;
         this.laneRule = GameData.opponentTimings[this.road][this.opponent][this.laneRuleIndex];
      }

      this.applyControls();
   }

   private void applyControls() {
      // While accelerating, a blown engine coasts down instead of giving gas.
      if (this.car.isAccelerating()) {
         if (this.car.isEngineBlown()) {
            this.car.coastDown();
         } else {
            this.car.applyGas();
         }
      } else if (this.car.isBraking()) {
         this.car.coast();
      } else {
         this.car.applyGas();
      }

      if (this.car.isSteerLeft()) {
         this.car.changeLaneLeft();
      } else if (this.car.isSteerRight()) {
         this.car.changeLaneRight();
      }

      // Nitro is dropped once the engine is blown.
      if (this.car.isNitroActive() && this.car.isEngineBlown()) {
         this.car.setNitro(false);
      }

      // Nitro that is on burns and adds its power here, as the player's does in RaceCanvas.
      if (this.car.isNitroHeld()) {
         this.car.updateNitro();
      }

      this.car.updatePhysics();
      int unit = this.car.getSpeed();
      // Distance for this frame is the speed divided by 100, scaled by elapsed seconds. The
      // fraction is carried over to later frames.
      int steps = this.accumulate(RaceCanvas.getElapsedSeconds(), unit / 100);
      // The same step count moves the car and feeds the right trail emitter, so the two stay in
      // step.
      this.car.translate(0, 0, steps);
      RaceCanvas.getInstance().getRightTrail().moveBy(0, 0, steps);
   }

   /**
    * Converts value times factor to a whole number of steps. Fractions add up in carry, and each
    * time carry reaches 1 it adds one step. For value 45 and factor 0.02 the result is 0.9, which
    * returns 0 on the first call and 1 on the second.
    */
   public int accumulate(float factor, int value) {
      // Keeps the fractional remainder so that small steps add up over frames
      float scaled = value * factor;
      int whole = (int)scaled;
      this.carry += scaled - whole;
      if (this.carry >= 1.0F) {
         ++whole;
         --this.carry;
      }

      return whole;
   }
}
