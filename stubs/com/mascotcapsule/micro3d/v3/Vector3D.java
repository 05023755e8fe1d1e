/*
 * Stand-in for the MascotCapsule micro3d v3 Vector3D, which no registry serves: the members the
 * game calls, with fixed-point integer coordinates.
 */
package com.mascotcapsule.micro3d.v3;

public class Vector3D {
    int x;
    int y;
    int z;

    public Vector3D() {
    }

    public Vector3D(int x, int y, int z) {
        set(x, y, z);
    }

    public Vector3D(Vector3D v) {
        set(v);
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public void setZ(int z) {
        this.z = z;
    }

    public void set(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void set(Vector3D v) {
        set(v.x, v.y, v.z);
    }
}
