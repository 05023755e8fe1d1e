import com.mascotcapsule.micro3d.v3.ActionTable;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;
import com.mascotcapsule.micro3d.v3.Vector3D;

public class ActionModel extends Actor3D {
    private ActionTable actionTable;
    private int actionCount;
    private int frameCount;
    private int playbackRate;
    private int currentFrame;
    private int currentAction;

    public ActionModel(String id, Texture texture, Vector3D scale, Vector3D rotation, Vector3D translation, Graphics3D graphics, String actionFile) {
        super(id, texture, scale, rotation, translation, graphics);

        // A failed load is only logged. actionTable then stays null, and the model has no action.
        try {
            this.actionTable = new ActionTable(actionFile);
            this.actionCount = this.actionTable.getNumActions();
            this.setAction(0, 1);
        } catch (Exception e) {
            System.out.println("Erro ao criar ActionTable: " + actionFile);
            e.printStackTrace();
        }
    }

    public void setProgress(int percent) {
        // Divides before multiplying: 30 frames at rate 4 with 2 gives 14. reset passes 1, which
        // gives frameCount / rate. Without a figure or an action there is no posture to set.
        if (this.figure != null && this.actionTable != null) {
            this.currentFrame = this.frameCount / this.playbackRate * percent;
            this.figure.setPosture(this.actionTable, this.currentAction, this.currentFrame);
        }
    }

    public boolean setAction(int action, int rate) {
        // An index past the last action is refused, and the current action is kept.
        if (action > this.actionCount - 1) {
            return false;
        } else {
            this.playbackRate = rate;
            this.currentAction = action;
            this.currentFrame = 0;
            this.frameCount = this.actionTable.getNumFrames(action);
            return true;
        }
    }
}
