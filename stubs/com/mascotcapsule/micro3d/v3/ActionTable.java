/*
 * Stand-in for the MascotCapsule micro3d v3 ActionTable, which no registry serves: it loads the
 * named action file from the class path and throws IOException when it is missing. The file is
 * not parsed: the table stands in as one action of one frame.
 */
package com.mascotcapsule.micro3d.v3;

import java.io.IOException;

public class ActionTable {
    public ActionTable(String name) throws IOException {
        Resource.load(name);
    }

    public int getNumActions() {
        return 1;
    }

    public int getNumFrames(int action) {
        return 1;
    }
}
