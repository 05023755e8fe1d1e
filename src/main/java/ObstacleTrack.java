import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Vector3D;

/**
 * Manages scenery, obstacles, and boost strips along the racetrack.
 * Uses the game's Actor3D and Racer classes.
 */
public class ObstacleTrack {

    // Configuration constants
    public final int behindDistance = 300;
    public final int sideSlots = 5;
    public final int rowSlots = 5;
    public final int rowSpacing = 200;
    public final int columnCount = 2;
    public final int segmentLength = 1000;

    // Actor arrays
    private Actor3D[] obstacles;     // Obstacle pieces; first half for the player, second half for the rival
    private Actor3D[] sideStrips;    // Side scenery strips (boosts / obstacles)
    private Actor3D[] wideObjects;   // Wide background objects (trees, platforms)
    private Actor3D[] farObjects;    // Distant scenery (clouds, etc.)

    // Racers
    private Racer player;            // Player racer
    private Racer rival;             // AI opponent racer

    // State
    private Vector3D prevPlayerPos;  // Player before update
    private Vector3D playerPos;      // Player after update
    private Vector3D prevRivalPos;   // Rival before update
    private Vector3D rivalPos;       // Rival after update

    private int courseIndex;         // Race track index
    private int difficultyIndex;     // Difficulty index

    private boolean obstacleRefresh = false;  // Need to redistribute side strips and far objects
    private boolean sideRefresh = false;      // Need to redistribute wide objects

    private int nextSpecialIndex = -1;  // Next event index of type 2
    private int nextEmptyIndex = -1;    // Next event index of type 0

    /**
     * Constructor - initializes the obstacle track system.
     *
     * @param obstacles   Array of obstacle actors
     * @param sideStrips  Array of side scenery strips
     * @param wideObjects Array of wide objects (trees, platforms)
     * @param farObjects  Array of far background objects
     * @param player      Player racer
     * @param rival       Rival racer
     * @param graphics    Graphics context (unused)
     */
    public ObstacleTrack(Actor3D[] obstacles, Actor3D[] sideStrips,
            Actor3D[] wideObjects, Actor3D[] farObjects,
            Racer player, Racer rival, Graphics3D graphics) {

        this.obstacles = obstacles;
        this.sideStrips = sideStrips;
        this.wideObjects = wideObjects;
        this.farObjects = farObjects;

        this.player = player;
        this.rival = rival;

        this.prevPlayerPos = new Vector3D(0, 0, 0);
        this.playerPos = new Vector3D(0, 0, 0);
        this.prevRivalPos = new Vector3D(0, 0, 0);
        this.rivalPos = new Vector3D(0, 0, 0);

        // Get race parameters from canvas
        this.courseIndex = RaceCanvas.getInstance().getCurrentStage();
        this.difficultyIndex = RaceCanvas.getInstance().getOpponentLevel();

        // Distribute objects initially near start positions
        findNextSpecial(-1);
        placeLanes(nextSpecialIndex);

        findNextEmpty(-1);
        placeWide(nextEmptyIndex);
    }

    // =====================================================
    // UPDATE
    // =====================================================

    /**
     * Update track environment - handle collisions, then render actors near the player.
     */
    public void update() {
        // Handle collisions and refresh triggers first
        handleCollisions();

        // Get player position for visibility checks
        int playerZ = player.getViewZ();

        // Render obstacles (main obstacle array)
        for (int i = 0; i < obstacles.length; i++) {
            int viewZ = obstacles[i].getViewZ();
            // Shown only between behindDistance units behind and 8000 units ahead of the player,
            // both bounds exclusive. Obstacle entries are not null-checked, unlike the other
            // arrays.
            if (viewZ > playerZ - behindDistance && viewZ < playerZ + 8000) {
                obstacles[i].render();
            }
        }

        // Render side strips
        for (int i = 0; i < sideStrips.length; i++) {
            if (sideStrips[i] != null) {
                int viewZ = sideStrips[i].getViewZ();
                if (viewZ > playerZ - behindDistance && viewZ < playerZ + 8000) {
                    sideStrips[i].render();
                }
            }
        }

        // Render wide objects
        for (int i = 0; i < wideObjects.length; i++) {
            if (wideObjects[i] != null) {
                int viewZ = wideObjects[i].getViewZ();
                if (viewZ > playerZ - behindDistance && viewZ < playerZ + 8000) {
                    wideObjects[i].render();
                }
            }
        }

        // Render far objects
        for (int i = 0; i < farObjects.length; i++) {
            if (farObjects[i] != null) {
                int viewZ = farObjects[i].getViewZ();
                if (viewZ > playerZ - behindDistance && viewZ < playerZ + 8000) {
                    farObjects[i].render();
                }
            }
        }
    }

    // =====================================================
    // EVENT SEARCH METHODS
    // =====================================================

    /**
     * Find next special event (type 2) in the event array.
     *
     * @param currentIndex Current event index
     */
    private void findNextSpecial(int currentIndex) {
        // Only the first obstacles.length / columnCount event rows are searched, the same count as
        // the player half of the obstacle array, so event index i pairs with obstacles[i]. If no
        // later type-2 event exists, nextSpecialIndex keeps its old value and the refresh test can
        // fire again on it.
        for (int i = currentIndex + 1; i < obstacles.length / columnCount; i++) {
            // Event type 2 marks a special event
            if (GameData.opponentEvents[this.courseIndex][this.difficultyIndex][i][1] == 2) {
                this.nextSpecialIndex = i;
                break;
            }
            // Note: if no more events found, nextSpecialIndex stays at last valid value
        }
    }

    /**
     * Find next empty event (type 0) in the event array.
     *
     * @param currentIndex Current event index
     */
    private void findNextEmpty(int currentIndex) {
        for (int i = currentIndex + 1; i < obstacles.length / columnCount; i++) {
            // Event type 0 marks an empty/clear event
            if (GameData.opponentEvents[this.courseIndex][this.difficultyIndex][i][1] == 0) {
                this.nextEmptyIndex = i;
                break;
            }
            // Any non-matching index resets nextEmptyIndex to -1, so a search with no later type-0
            // event ends at -1 and placeWide then does nothing; a search whose start is already
            // past the last index leaves the old value unchanged.
            this.nextEmptyIndex = -1;
        }
    }

    // =====================================================
    // OBSTACLE PLACEMENT METHODS
    // =====================================================

    /**
     * Place wide objects at the given event index.
     *
     * @param eventIndex Event index from nextEmptyIndex
     */
    private void placeWide(int eventIndex) {
        if (eventIndex == -1) {
            return;
        }

        // First half of array on the left, second half on the right at the same Z
        int halfLength = wideObjects.length / columnCount;

        for (int slot = 0; slot < halfLength; slot++) {
            // Position this object at offset from event Z position
            if (GameData.opponentEvents[this.courseIndex][this.difficultyIndex][eventIndex][0] == 10) {
                // Narrow spacing for type 10 events
                wideObjects[slot].setPosition(-150, 0,
                        GameData.opponentEvents[this.courseIndex][this.difficultyIndex][eventIndex][2] + slot * segmentLength);
                wideObjects[slot + halfLength].setPosition(120, 0,
                        GameData.opponentEvents[this.courseIndex][this.difficultyIndex][eventIndex][2] + slot * segmentLength);
            } else {
                // Wide spacing otherwise
                wideObjects[slot].setPosition(-374, 0,
                        GameData.opponentEvents[this.courseIndex][this.difficultyIndex][eventIndex][2] + slot * segmentLength);
                wideObjects[slot + halfLength].setPosition(344, 0,
                        GameData.opponentEvents[this.courseIndex][this.difficultyIndex][eventIndex][2] + slot * segmentLength);
            }
        }
    }

    /**
     * Place side strips and far objects at the given event index.
     *
     * @param eventIndex Event index from nextSpecialIndex
     */
    private void placeLanes(int eventIndex) {
        if (eventIndex == -1) {
            return;
        }

        // Handle side strip objects
        int halfSides = sideStrips.length / columnCount;
        // Side strips step rowSpacing per slot: Z, Z+200, Z+400.
        for (int slot = 0; slot < halfSides; slot++) {
            if (GameData.opponentEvents[this.courseIndex][this.difficultyIndex][eventIndex][0] == 10) {
                // Narrow spacing for type 10 events
                sideStrips[slot].setPosition(-150, 0,
                        GameData.opponentEvents[this.courseIndex][this.difficultyIndex][eventIndex][2] + slot * rowSpacing);
                sideStrips[slot + halfSides].setPosition(120, 0,
                        GameData.opponentEvents[this.courseIndex][this.difficultyIndex][eventIndex][2] + slot * rowSpacing);
            } else {
                // Wide spacing otherwise
                sideStrips[slot].setPosition(-374, 0,
                        GameData.opponentEvents[this.courseIndex][this.difficultyIndex][eventIndex][2] + slot * rowSpacing);
                sideStrips[slot + halfSides].setPosition(344, 0,
                        GameData.opponentEvents[this.courseIndex][this.difficultyIndex][eventIndex][2] + slot * rowSpacing);
            }
        }

        // Handle far background objects
        int halfFar = farObjects.length / columnCount;
        // Far objects step rowSpacing * columnCount, 400 per slot, twice the side strip spacing.
        for (int slot = 0; slot < halfFar; slot++) {
            if (GameData.opponentEvents[this.courseIndex][this.difficultyIndex][eventIndex][0] == 10) {
                // Narrow spacing for type 10 events
                farObjects[slot].setPosition(-150, 0,
                        GameData.opponentEvents[this.courseIndex][this.difficultyIndex][eventIndex][2] + slot * rowSpacing * columnCount);
                farObjects[slot + halfFar].setPosition(120, 0,
                        GameData.opponentEvents[this.courseIndex][this.difficultyIndex][eventIndex][2] + slot * rowSpacing * columnCount);
            } else {
                // Wide spacing otherwise
                farObjects[slot].setPosition(-374, 0,
                        GameData.opponentEvents[this.courseIndex][this.difficultyIndex][eventIndex][2] + slot * rowSpacing * columnCount);
                farObjects[slot + halfFar].setPosition(344, 0,
                        GameData.opponentEvents[this.courseIndex][this.difficultyIndex][eventIndex][2] + slot * rowSpacing * columnCount);
            }
        }
    }

    // =====================================================
    // COLLISION DETECTION
    // =====================================================

    /**
     * Handle collisions between racers and obstacles/sides.
     */
    private void handleCollisions() {
        // Store previous positions for collision detection
        prevPlayerPos.set(playerPos);
        playerPos.set(player.getViewX(), player.getViewY(), player.getViewZ());

        prevRivalPos.set(rivalPos);
        rivalPos.set(rival.getViewX(), rival.getViewY(), rival.getViewZ());

        // Check if objects need refresh
        if (obstacleRefresh) {
            obstacleRefresh = false;
            findNextSpecial(this.nextSpecialIndex);
            placeLanes(this.nextSpecialIndex);
        }

        if (sideRefresh) {
            sideRefresh = false;
            findNextEmpty(this.nextEmptyIndex);
            placeWide(this.nextEmptyIndex);
        }

        // Check collisions with obstacles (first half player, second half rival)
        int halfObstacles = obstacles.length / columnCount;

        for (int i = 0; i < halfObstacles; i++) {
            // Check player collision
            if (DepthRange.isWithinDepth(prevPlayerPos, playerPos, obstacles[i])
                    && (player.isShifting() || player.getViewX() == obstacles[i].getViewX())) {

                // Player speed always reads engineBonuses row 0, while the rival below reads the row
                // for difficultyIndex.
                float speed = 150.0F + GameData.engineBonuses[0][player.getEngineLevel()];

                if (GameData.opponentEvents[this.courseIndex][this.difficultyIndex][i][1] == 0) {
                    // Arrow - speed up
                    player.setWind(speed * 15.5F);
                } else {
                    // Stones - slow down
                    player.setGradient(speed * 100.5F);
                    // Vibration of 500 only when the player hits stones, and only when enabled.
                    if (Racha3D.isVibrationOn()) {
                        Racha3D.getInstance().getDisplay().vibrate(500);
                    }
                }
            }

            // Check rival collision
            if (DepthRange.isWithinDepth(prevRivalPos, rivalPos, obstacles[i + halfObstacles])
                    && (rival.isShifting() || rival.getViewX() == obstacles[i + halfObstacles].getViewX())) {

                // Rival arrow and stone factors (3.5 and 0.5) are smaller than the player's (15.5
                // and 100.5).
                float speed = 150.0F + GameData.engineBonuses[this.difficultyIndex][rival.getEngineLevel()];

                // The rival's obstacle i + halfObstacles is judged by event row i, the same row as
                // the player's obstacle i, so both racers meet the same event kind at each index.
                if (GameData.opponentEvents[this.courseIndex][this.difficultyIndex][i][1] == 0) {
                    rival.setWind(speed * 3.5F);
                } else {
                    rival.setGradient(speed * 0.5F);
                }
            }
        }

        // Trigger special event refresh once the player has passed it
        if (!obstacleRefresh && this.nextSpecialIndex != -1) {
            // Refresh fires once this special obstacle's Z plus 1000 falls behind the player's Z
            // plus behindDistance, i.e. when the player is more than 700 units past it; the flag
            // is acted on at the start of the next handleCollisions call, not this one.
            if (obstacles[this.nextSpecialIndex].getViewZ() + 1000 < player.getViewZ() + behindDistance) {
                obstacleRefresh = true;
            }
        }

        // Trigger empty event refresh once the player has passed it
        if (!sideRefresh && nextEmptyIndex != -1) {
            // Same test for the empty event with a margin of segmentLength * 2: with 2000 and
            // behindDistance 300 the player must be more than 1700 units past it before wide
            // objects move.
            if (obstacles[nextEmptyIndex].getViewZ() + segmentLength * 2 < player.getViewZ() + behindDistance) {
                sideRefresh = true;
            }
        }
    }

}
