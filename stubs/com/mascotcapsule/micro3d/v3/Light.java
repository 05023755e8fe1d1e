/*
 * Stand-in for the MascotCapsule micro3d v3 Light, which no registry serves: a light for a
 * renderer that draws nothing.
 */
package com.mascotcapsule.micro3d.v3;

public class Light {
    public Light(Vector3D direction, int directional, int ambient) {
    }
}
