/*
 * Runs a pooled particle emitter for trails. A fixed array of TrackInfo particles is reused: each
 * one is spawned at the emitter position with a random direction, speed, size, lifetime and color
 * ramp, then moved, recolored and drawn on each update. Callers construct it, call reset to give
 * the emitter position and the Graphics3D for every particle, call start, then call update each
 * frame and moveBy as the emitter moves. emit and updateParticle share activeCount, which counts
 * shown particles and caps spawning at the pool size. Each 'base ± spread' value is base plus
 * spread times a factor from nextRandomSigned.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;
import com.mascotcapsule.micro3d.v3.Vector3D;

import java.util.Random;

public class TrailEffect {
    private Vector3D currentPosition;
    private Vector3D previousPosition;

    // Emitter cone direction limits (yaw/pitch base +/- spread)
    private int yawBase;
    private int yawSpread;
    private int pitchBase;
    private int pitchSpread;

    // Particle parameters
    private int speedBase;
    private int speedSpread;
    private int sizeBase;
    private int sizeSpread;

    // Particle pool
    public TrackInfo[] particles;
    public TrackInfo headParticle = null;
    public TrackInfo tailParticle = null;

    // Capacity and active count
    private int particleCount;
    /**
     * Shown particles. emit raises it, updateParticle lowers it when a particle runs out of
     * frames, and it is reset to zero whenever the pool is rebuilt.
     */
    private int activeCount;

    // Spawn scheduling
    private int emitDelayBase;
    private int emitDelaySpread;
    /**
     * Updates left before the next emit attempt. With the defaults it is redrawn in 8..11, because
     * the cast truncates 2 * factor toward zero.
     */
    private int emitCountdown;

    // Lifetime
    private int lifeBase;
    private int lifeSpread;

    // Interpolated RGB start/end + spread
    private int[] startColor = new int[3];
    private int[] startColorSpread = new int[3];
    private int[] endColor = new int[3];
    private int[] endColorSpread = new int[3];

    // Scratch vector reused each frame
    private int[] scratchOffset = new int[3];

    // Per-frame emitter velocity (optional)
    private Vector3D velocity = null;

    // 3D resources shared across particles
    private Texture texture;
    private Effect3D effect;
    private FigureLayout layout;
    private AffineTrans transform;

    // Constant vector added to each particle's direction every frame
    private Vector3D gravity;

    private Random random = new Random();
    private int lastRandomInt;
    private float lastRandom;
    private Graphics3D graphics3D = null;

    // Emit in world space or relative to moving camera
    private boolean relative = false;
    /**
     * Gates both emit and the countdown in update, and stays false until start is called.
     */
    private boolean emitting = false;

    public TrailEffect(int count, Texture texture, FigureLayout layout, Effect3D effect, TrackInfo[] particles) {
        particleCount = count;

        // Emitter cone 1000 ±100, speed 4 ±2, spawn delay 10 ±2 frames
        yawBase = 1000;
        yawSpread = 100;
        pitchBase = 1000;
        pitchSpread = 100;
        speedBase = 4;
        speedSpread = 2;
        emitDelayBase = 10;
        emitDelaySpread = 2;
        emitCountdown = emitDelayBase + (int)(emitDelaySpread * nextRandomSigned());

        // Life 8 ±3 frames, size 8 ±2
        lifeBase = 8;
        lifeSpread = 3;
        sizeBase = 8;
        sizeSpread = 2;

        // Start color yellow-orange, end color red
        startColor[0] = 245;
        startColor[1] = 200;
        startColor[2] = 10;
        startColorSpread[0] = 10;
        startColorSpread[1] = 10;
        startColorSpread[2] = 10;
        endColor[0] = 245;
        endColor[1] = 10;
        endColor[2] = 10;
        endColorSpread[0] = 10;
        endColorSpread[1] = 10;
        endColorSpread[2] = 10;

        // Gravity pulls toward -Z
        gravity = new Vector3D(0, 0, -1);
        this.texture = texture;

        transform = new AffineTrans();
        // Unless both a layout and an effect are given, a default effect and a screen-centered
        // layout are made. Either way the layout is bound to this emitter's transform, so the
        // lookAt set in reset reaches it.
        if (layout == null || effect == null) {
            this.effect = new Effect3D(null, 0, true, null);
            this.layout = new FigureLayout();
            this.layout.setCenter(RaceCanvas.getScreenWidth() / 2, RaceCanvas.getScreenHeight() / 2);
            this.layout.setAffineTrans(transform);
        } else {
            this.effect = effect;
            this.layout = layout;
            this.layout.setAffineTrans(transform);
        }

        // A supplied pool must hold at least count non-null entries. graphics3D is still null
        // here, so particles only get a real Graphics3D from reset.
        if (particles != null) {
            this.particles = particles;
            for (int i = 0; i < count; i++) {
                this.particles[i].hide();
                this.particles[i].setGraphics3D(graphics3D);
            }
        } else {
            this.particles = new TrackInfo[count];
            for (int i = 0; i < count; i++) {
                this.particles[i] = new TrackInfo(this.texture, this.effect, this.layout, graphics3D);
                this.particles[i].hide();
            }
        }
        activeCount = 0;
    }

    public void reset(Vector3D position, Graphics3D graphics3D, TrackInfo[] particles) {
        currentPosition = position;
        // currentPosition keeps the caller's object, so moveBy changes that same vector.
        // previousPosition is a separate vector that only relative mode reads.
        previousPosition = new Vector3D(position);
        this.graphics3D = graphics3D;

        transform.setIdentity();
        Vector3D worldOrigin = new Vector3D(0, 0, -2000);
        Vector3D worldUp = new Vector3D(0, 2048, 0);
        Vector3D worldEye = new Vector3D(currentPosition);
        transform.lookAt(worldEye, worldOrigin, worldUp);

        if (particles != null) {
            this.particles = particles;
            for (int i = 0; i < particleCount; i++) {
                this.particles[i].hide();
                this.particles[i].setGraphics3D(this.graphics3D);
            }
        } else {
            this.particles = new TrackInfo[particleCount];
            for (int i = 0; i < particleCount; i++) {
                this.particles[i] = new TrackInfo(texture, effect, layout, this.graphics3D);
                this.particles[i].hide();
            }
        }
        // Every particle was just hidden, so the active count starts again at zero.
        activeCount = 0;
    }

    public void setVelocity(int vx, int vy, int vz) {
        velocity = new Vector3D(vx, vy, vz);
    }

    public void setSizeRange(int base, int spread) {
        sizeBase = base;
        sizeSpread = spread;
    }

    public void setRelative(boolean r) {
        relative = r;
    }

    /**
     * The int angles go straight to Math.sin and Math.cos, which read them as radians. The result
     * has length 1, since cos²(pitch)(sin²(yaw)+cos²(yaw)) + sin²(pitch) = 1.
     */
    private void setDirection(TrackInfo track, int pitch, int yaw) {
        // Unit direction from pitch and yaw angles
        track.unitDirection[0] = -Math.sin(yaw) * Math.cos(pitch);
        track.unitDirection[1] = Math.sin(pitch);
        track.unitDirection[2] = Math.cos(pitch) * Math.cos(yaw);
    }

    private boolean emit() {
        int[] start = new int[3];
        int[] end = new int[3];
        // As long as activeCount matches the number of shown particles, passing this check means
        // the search below finds a hidden slot.
        if (!emitting || activeCount >= particleCount) {
            return false;
        }

        // Find first hidden slot in pool
        TrackInfo tp = null;
        for (int j = 0; j < particles.length; j++) {
            if (particles[j].isHidden()) {
                tp = particles[j];
                break;
            }
        }

        tp.setTranslation(currentPosition.getX(), currentPosition.getY(), currentPosition.getZ());
        if (velocity != null) {
            tp.setWorldPosition(velocity.getX(), velocity.getY(), velocity.getZ());
        }

        // Launch direction: jittered around the yaw/pitch cone
        int yaw = yawBase + (int)(yawSpread * nextRandomSigned());
        int pitch = pitchBase + (int)(pitchSpread * nextRandomSigned());
        setDirection(tp, pitch, yaw);
        tp.updateDirection(speedBase + (int)(speedSpread * nextRandomSigned()));

        // Randomize RGB endpoints, lerp by lifetime
        start[0] = startColor[0] + (int)(startColorSpread[0] * nextRandomSigned());
        start[1] = startColor[1] + (int)(startColorSpread[1] * nextRandomSigned());
        start[2] = startColor[2] + (int)(startColorSpread[2] * nextRandomSigned());
        end[0] = endColor[0] + (int)(endColorSpread[0] * nextRandomSigned());
        end[1] = endColor[1] + (int)(endColorSpread[1] * nextRandomSigned());
        end[2] = endColor[2] + (int)(endColorSpread[2] * nextRandomSigned());

        // visual setup
        tp.setPrimaryColor(start);

        int life = lifeBase + (int)(lifeSpread * nextRandomSigned());
        tp.setRemainingFrames(life);
        tp.setSize(sizeBase + (int)(sizeSpread * nextRandomSigned()));

        // Color delta = (end - start) / life per frame
        int[] secondaryColor = new int[3];
        // Integer division truncates toward zero. Green from 200 to 10 over 8 frames gives (10 -
        // 200) / 8 = -23 per frame, so the ramp can end a little short of the end color. life is
        // at least 5 here, so the divisor is never zero.
        secondaryColor[0] = (end[0] - start[0]) / life;
        secondaryColor[1] = (end[1] - start[1]) / life;
        secondaryColor[2] = (end[2] - start[2]) / life;
        tp.setTertiaryColor(secondaryColor);

        // state update
        tp.show();
        activeCount++;
        return true;
    }

    /**
     * Draws 0..199, shifts it to -100..99 and divides by 100. The factor runs from -1.00 to 0.99
     * in steps of 0.01, and callers then cast spread * factor to int, truncating toward zero.
     */
    private float nextRandomSigned() {
        lastRandomInt = random.nextInt(200);
        lastRandomInt = lastRandomInt - 100;
        lastRandom = (float) lastRandomInt;
        return lastRandom / 100.0f;
    }

    public void start() {
        emitting = true;
    }

    public void stop() {
        emitting = false;
    }

    public void update() {
        // Every non-null slot is updated and then drawn on each call, whether it is shown or
        // hidden.
        for (int j = 0; j < particles.length; j++) {
            if (particles[j] != null) {
                updateParticle(particles[j], j);
                particles[j].draw();
            }
        }

        // One countdown step per update: at zero a particle is emitted and a new delay is drawn
        if (emitting && --emitCountdown <= 0) {
            // emit may still refuse when the pool is full. The delay is redrawn either way, so a
            // full pool skips that spawn rather than retrying next frame.
            emit();
            emitCountdown = emitDelayBase + (int)(emitDelaySpread * nextRandomSigned());
        }
    }

    private boolean updateParticle(TrackInfo track, int idx) {
        if (track != null && track.getRemainingFrames() > 0) {
            // integrate position
            track.setPivot(track.getTranslation().getX(), track.getTranslation().getY(), track.getTranslation().getZ());
            if (relative) {
                // Relative mode shifts each step by how much the emitter's coordinate magnitudes
                // changed at the last moveBy. That change is subtracted on X and Y and added on Z.
                int nx = Math.abs(currentPosition.getX()) - Math.abs(previousPosition.getX());
                int ny = Math.abs(currentPosition.getY()) - Math.abs(previousPosition.getY());
                int nz = Math.abs(currentPosition.getZ()) - Math.abs(previousPosition.getZ());
                track.setTranslation(track.getTranslation().getX() + track.getDirection().getX() - nx, track.getTranslation().getY() + track.getDirection().getY() - ny, track.getTranslation().getZ() + track.getDirection().getZ()
                        + nz);
            } else {
                track.setTranslation(track.getTranslation().getX() + track.getDirection().getX(), track.getTranslation().getY() + track.getDirection().getY(), track.getTranslation().getZ() + track.getDirection().getZ());
            }

            // gravity bend
            track.setLookAt(track.getDirection().getX() + gravity.getX(), track.getDirection().getY() + gravity.getY(), track.getDirection().getZ() + gravity.getZ());

            // evolve primary color by tertiary delta
            track.setSecondaryColor(track.getPrimaryColor());
            // The secondary color keeps the value from before this step. The per-frame delta from
            // emit is then added channel by channel, e.g. green 200 with delta -23 becomes 177.
            scratchOffset = track.getPrimaryColor();
            scratchOffset[0] += track.getTertiaryColor()[0];
            scratchOffset[1] += track.getTertiaryColor()[1];
            scratchOffset[2] += track.getTertiaryColor()[2];
            track.setPrimaryColor(scratchOffset);

            track.tick();
            track.rotateYaw(1300);
            track.rotateRoll(500);
            return true;
        }

        // recycle back to pool
        if (!track.isHidden() && track.getRemainingFrames() == 0) {
            track.hide();
            activeCount--;
        }
        return false;
    }

    public void moveBy(int dx, int dy, int dz) {
        if (relative) {
            // Only relative mode reads previousPosition, so it is only advanced there. It holds
            // the position from before this move.
            previousPosition.set(currentPosition);
        }
        // X moves opposite to dx, while Y and Z follow dy and dz. For example, moveBy(5, 5, 5)
        // from (0, 0, 0) gives (-5, 5, 5).
        currentPosition.set(currentPosition.getX() - dx, currentPosition.getY() + dy, currentPosition.getZ() + dz);
    }
}
