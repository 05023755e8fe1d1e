import com.mascotcapsule.micro3d.v3.Vector3D;

/* Não deve ser instanciado.
 * */
public class DepthRange {
	//returns true if the actor is inside the range and false if it is outside
	public static boolean isWithinDepth(Vector3D far, Vector3D near, Actor3D actor){
		// Strict comparisons: an actor exactly at either limit counts as outside.
		int actorViewZ = actor.getViewZ();
		if(actorViewZ > far.getZ() && actorViewZ < near.getZ())
			return true;
		return false;
	}
}
