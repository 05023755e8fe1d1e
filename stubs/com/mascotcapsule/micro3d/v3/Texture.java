/*
 * Stand-in for the MascotCapsule micro3d v3 Texture, which no registry serves: it loads the named
 * texture file from the class path and throws IOException when it is missing. Nothing is drawn.
 */
package com.mascotcapsule.micro3d.v3;

import java.io.IOException;

public class Texture {
    public Texture(String name, boolean forModel) throws IOException {
        Resource.load(name);
    }
}
