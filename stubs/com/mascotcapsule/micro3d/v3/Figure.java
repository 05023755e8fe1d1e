/*
 * Stand-in for the MascotCapsule micro3d v3 Figure, which no registry serves: it loads the named
 * model file from the class path and throws IOException when it is missing. The renderer draws
 * nothing, so texture and posture are not kept.
 */
package com.mascotcapsule.micro3d.v3;

import java.io.IOException;

public class Figure {
    public Figure(String name) throws IOException {
        Resource.load(name);
    }

    public void setTexture(Texture texture) {
    }

    public void setPosture(ActionTable table, int action, int frame) {
    }
}
