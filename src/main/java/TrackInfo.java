/*
 * Draws one flat figure through Graphics3D.drawCommandList: a 23-int command list when a texture
 * is given, otherwise a 13-int list. Callers size, colour, place and rotate it, then call draw
 * each frame. draw does nothing while hidden, which is the initial state until show is called.
 * Each visible draw rebuilds worldTransform as the scene transform times the offset times yaw
 * times roll, and the layout draws with worldTransform. A frame counter, a direction vector and
 * colour arrays are held for callers; only the first colour reaches the command list, and only for
 * the untextured list.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;
import com.mascotcapsule.micro3d.v3.Vector3D;

public class TrackInfo {
    private int[] commands;
    private Vector3D direction;
    private Vector3D pivot;
    private Vector3D lookAt;
    private FigureLayout layout;
    private Effect3D effect;
    private Texture texture;
    private AffineTrans worldTransform;
    private AffineTrans viewTransform;
    private AffineTrans yawTransform;
    private AffineTrans rollTransform;
    private AffineTrans tempTransform;
    private AffineTrans offsetTransform;
    private AffineTrans scratchTransform;
    private int remainingFrames;
    private int[] primaryColor = new int[3];
    private int[] secondaryColor = new int[3];
    private int[] tertiaryColor = new int[3];
    public double[] unitDirection = new double[3];
    private Graphics3D graphics3D = null;
    private boolean hidden = true;

    public TrackInfo(Texture texture, Effect3D effect, FigureLayout layout, Graphics3D graphics) {
        this.graphics3D = graphics;
        // The list chosen here fixes which entries setSize and setPrimaryColor later write, so
        // both branch on texture the same way.
        if (texture != null) {
/* quad commands*/
                commands = new int[23];
        // The entries holding 16 or -16 are the ones setSize rewrites; setSize(16) reproduces
        // them.
        commands[0] = -33554431;
        commands[1] = 67186736;
        commands[2] = -16;
        commands[3] = 16;
        commands[4] = 0;
        commands[5] = -16;
        commands[6] = -16;
        commands[7] = 0;
        commands[8] = 16;
        commands[9] = -16;
        commands[10] = 0;
        commands[11] = 16;
        commands[12] = 16;
        commands[13] = 0;
        commands[14] = 0;
        commands[15] = 0;
        commands[16] = 0;
        commands[17] = 15;
        commands[18] = 15;
        commands[19] = 15;
        commands[20] = 15;
        commands[21] = 0;
        commands[22] = Integer.MIN_VALUE;
        }
        else {
/* triangle commands*/
                commands = new int[13];
        // The entries holding 30 or -30 are the ones setSize rewrites, and entry 11 is where
        // setPrimaryColor writes.
        commands[0] = -33554431;
        commands[1] = 50399264;
        commands[2] = 0;
        commands[3] = 30;
        commands[4] = 0;
        commands[5] = -30;
        commands[6] = 0;
        commands[7] = 0;
        commands[8] = 30;
        commands[9] = 0;
        commands[10] = 0;
        commands[11] = 0;
        commands[12] = Integer.MIN_VALUE;
        }
        direction = new Vector3D(0, 0, 0);
        pivot = new Vector3D(0, 0, 0);
        lookAt = new Vector3D(0, 0, 0);

        this.texture = texture;
        this.effect = effect;

        // Builds its own layout from the given one's transform and center, so the setAffineTrans
        // call below changes only this layout.
        this.layout = new FigureLayout();
        this.layout.setAffineTrans(layout.getAffineTrans());
        this.layout.setCenter(layout.getCenterX(), layout.getCenterY());
        this.layout.setPerspective(10, 8000, 641);

        worldTransform = new AffineTrans();
        worldTransform.setIdentity();
        // viewTransform is the object the layout returns here; updateTransforms resets and refills
        // it on each draw.
        viewTransform = this.layout.getAffineTrans();
        tempTransform = new AffineTrans();
        tempTransform.setIdentity();
        yawTransform = new AffineTrans();
        yawTransform.setIdentity();
        rollTransform = new AffineTrans();
        rollTransform.setIdentity();
        offsetTransform = new AffineTrans();
        offsetTransform.setIdentity();
        scratchTransform = new AffineTrans();
        // From here the layout draws with worldTransform, which updateTransforms rebuilds.
        this.layout.setAffineTrans(worldTransform);
    }

    public void setGraphics3D(Graphics3D graphics) {
        graphics3D = graphics;
    }

    public void hide() {
        hidden = true;
    }

    public void show() {
        // Showing clears any rotation built up by rotateYaw and rotateRoll but keeps the offset.
        hidden = false;
        yawTransform.setIdentity();
        rollTransform.setIdentity();
    }

    public void setTranslation(int x, int y, int z) {
        direction.set(x, y, z);
        // x is negated in the offset while direction keeps the value as given, so getTranslation
        // returns the unnegated x.
        offsetTransform.m03 = -x;
        offsetTransform.m13 = y;
        offsetTransform.m23 = z;
    }

    public void setSize(int value) {
        // Keeps each entry's sign and sets its size: setSize(8) on the quad puts every written
        // entry at 8 or -8.
        if (texture != null) {
            commands[2] = -value;
            commands[3] = value;
            commands[5] = -value;
            commands[6] = -value;
            commands[8] = value;
            commands[9] = -value;
            commands[11] = value;
            commands[12] = value;
        } else {
            commands[3] = value;
            commands[5] = -value;
            commands[8] = value;
        }
    }

    public void rotateYaw(int angle) {
        scratchTransform.setIdentity();
        scratchTransform.rotationY(angle);
        // Rotations accumulate: each call multiplies the existing yaw by the new one, so two calls
        // of 256 equal one of 512 until show resets it.
        yawTransform.mul(scratchTransform);
    }

    public void rotateRoll(int angle) {
        scratchTransform.setIdentity();
        scratchTransform.rotationZ(angle);
        // Roll accumulates about z in the same way.
        rollTransform.mul(scratchTransform);
    }

    public void setPivot(int x, int y, int z) {
        pivot.set(x, y, z);
    }

    public void setLookAt(int x, int y, int z) {
        lookAt.set(x, y, z);
    }

    public void setRemainingFrames(int frames) {
        remainingFrames = frames;
    }

    /**
     * No lower bound; the count goes negative if ticked past zero.
     */
    public void tick() {
        remainingFrames--;
    }

    public void updateDirection(int width) {
        // x is negated and each part truncated: unitDirection {0.5, 0, 1} with width 100 gives (-50,
        // 0, 100).
        lookAt.set((int) (-unitDirection[0] * width), (int) (unitDirection[1] * width), (int) (unitDirection[2] * width));
    }

    public void setPrimaryColor(int[] color) {
        if (texture == null) {
            primaryColor = color;
            // Packs the first element into bits 16 and up, the second into bits 8 and up and the
            // third into the low bits: {1, 2, 3} gives 66051. The array itself is kept, so later
            // changes to it show in getPrimaryColor but not in the command list.
            commands[11] = primaryColor[0] << 16 | primaryColor[1] << 8 | primaryColor[2];
        }
    }

    public void setSecondaryColor(int[] color) {
        secondaryColor = color;
    }

    public void setTertiaryColor(int[] color) {
        tertiaryColor = color;
    }

    /**
     * The transform is rebuilt before every visible draw, so rotation and offset changes take
     * effect on the next draw.
     */
    public void draw() {
        if (!hidden) {
            updateTransforms();
            graphics3D.drawCommandList(texture, 0, 0, layout, effect, commands);
        }
    }

    private void updateTransforms() {
        viewTransform.setIdentity();
        // temp = yaw times roll, and the offset is then applied outside both.
        tempTransform.mul(yawTransform, rollTransform);
        viewTransform.mul(offsetTransform, tempTransform);
        tempTransform.setIdentity();
        // worldTransform is overwritten whole here, so setWorldPosition values last only until the
        // next visible draw.
        worldTransform.mul(RaceCanvas.getSceneTransform(), viewTransform);
    }

    public void setWorldPosition(int x, int y, int z) {
        worldTransform.m03 = x;
        worldTransform.m13 = y;
        worldTransform.m23 = z;
    }

    /**
     * Returns lookAt, as set by setLookAt or updateDirection.
     */
    public Vector3D getDirection() {
        return lookAt;
    }

    /**
     * Returns the vector setTranslation stores, with x as given.
     */
    public Vector3D getTranslation() {
        return direction;
    }

    public int getRemainingFrames() {
        return remainingFrames;
    }

    public int[] getPrimaryColor() {
        return primaryColor;
    }

    public int[] getTertiaryColor() {
        return tertiaryColor;
    }

    public boolean isHidden() {
        return hidden;
    }

}
