import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Vector3D;

public class Camera {
  private AffineTrans viewMatrix = new AffineTrans(); /* view matrix for displaying the image data */
  private AffineTrans scratchMatrix = new AffineTrans(); /* used as a temp matrix*/
  private AffineTrans cameraMatrix = new AffineTrans(); /* holds the camera translation */
  private AffineTrans    pitchMatrix = new AffineTrans(); /* used to rotate the camera as a pitch function*/
  private AffineTrans    yawMatrix = new AffineTrans(); /* used as a yaw(y axis rotation)*/
  private AffineTrans rollMatrix = new AffineTrans(); /* temp matrix for a single pitch step */
  /**
   * Constructs the camera
   */
  public Camera() {
    viewMatrix.setIdentity();
    scratchMatrix.setIdentity();
    cameraMatrix.setIdentity();
    pitchMatrix.setIdentity();
    yawMatrix.setIdentity();
  }
  /**
   * Resets the camera to its default orientation
   */
    public void resetAll() {
    viewMatrix.setIdentity();
    scratchMatrix.setIdentity();
    cameraMatrix.setIdentity();
    pitchMatrix.setIdentity();
    yawMatrix.setIdentity();
    rollMatrix.setIdentity();
  }

  /**
   * updates the position of the camera based on the progress
   *
   * @param progress the progress to update the camera
   */
  public void updateCamera(float progress) {
      // Moves the camera on an arc of radius 440 at height 260. At progress 0 it sits at (-150,
      // 260, 840) and at progress 1 at (-150, 260, -40).
      setCameraPosition((int) (-Math.sin(progress * Math.toRadians(180)) * 440 - 150), 260, (int) (Math.cos(progress * Math.toRadians(180)) * 440 + 400)); /* moves the camera along an arc based on the progress */
      yawMatrix.setIdentity();
      // With 4096 units per full turn, progress 0 gives a 2048 (half turn) yaw and progress 1
      // gives none.
      yawMatrix.rotationY((int) ((1.0f - progress) * 2048)); /* yaw shrinks to zero as progress goes from 0 to 1 */
      pitchMatrix.setIdentity();
      // Pitch is reset before the fixed 100-unit downward tilt so the tilt does not build up
      // across calls.
      rotatePitch(100);
  }
  /**
   * Reset the camera's current orientation
   */
  public void resetOrientation() {
    yawMatrix.setIdentity();
    pitchMatrix.setIdentity();
    rotatePitch(100);
  }
  /**
   * Combines camera orientation/position base and translation matrix to form the new general orientation.
   */
  public void combineMatrices() {
    viewMatrix.setIdentity();
    // The order matters: pitch is applied after yaw, and both come after the camera translation.
    scratchMatrix.mul(pitchMatrix, yawMatrix);
    viewMatrix.mul(scratchMatrix, cameraMatrix);
    scratchMatrix.setIdentity();
  }
  /**
   * Moves the camera relative to its current view
   * @param x the offset along the x direction
   * @param y the offset along the y direction
   * @param z the offset along the z direction
   */
  public void moveCamera(int x, int y, int z) {
    Vector3D vector3d = new Vector3D(x, y, z); /* the direction of the movement */
    // Clearing the translation makes transform() apply only the rotation to the offset.
    viewMatrix.m03 = 0;
    viewMatrix.m13 = 0;
    viewMatrix.m23 = 0;
    Vector3D vector3d1 = viewMatrix.transform(vector3d);
    cameraMatrix.m03 = cameraMatrix.m03 + vector3d1.getX();
    cameraMatrix.m13 = cameraMatrix.m13 + vector3d1.getY();
    // Z is stored negated, matching setCameraPosition, so getCameraZ returns the negated value.
    cameraMatrix.m23 = cameraMatrix.m23 - vector3d1.getZ(); /* invert z axis */
  }
  /**
   * Sets the camera position absolutely
   * @param x the x position
   * @param y the y position
   * @param z the z position
   */
  public void setCameraPosition(int x, int y, int z) {
    Vector3D vector3d = new Vector3D(x, y, z); /* sets the cameras position to a new position */
    viewMatrix.m03 = 0;
    viewMatrix.m13 = 0;
    viewMatrix.m23 = 0;
    cameraMatrix.m03 = vector3d.getX();
    cameraMatrix.m13 = vector3d.getY();
    cameraMatrix.m23 = -vector3d.getZ(); /* invert z axis */
  }
  /**
   * Rotates the camera's orientation about the x axis (pitch)
   * @param num the rotation angle
   */
  public void rotatePitch(int num){
    rollMatrix.setIdentity();
    rollMatrix.rotationX(num);
    pitchMatrix.mul(rollMatrix);
  }

  public AffineTrans getViewMatrix(){
    return viewMatrix;
  }
  public long getCameraZ(){
    return cameraMatrix.m23;
  }
}
