/*
 * Stand-in for the MascotCapsule micro3d v3 Effect3D, which no registry serves: an effect for a
 * renderer that draws nothing.
 */
package com.mascotcapsule.micro3d.v3;

public class Effect3D {
    public Effect3D(Light light, int shading, boolean transparency, Texture sphereTexture) {
    }
}
