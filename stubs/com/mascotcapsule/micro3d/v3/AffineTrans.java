/*
 * Stand-in for the MascotCapsule micro3d v3 AffineTrans, which no registry serves: a 3x4 matrix in
 * fixed point, where 4096 is 1.0 and also a full turn. The rotation part is m00..m22, the
 * translation m03, m13, m23.
 */
package com.mascotcapsule.micro3d.v3;

public class AffineTrans {
    public int m00, m01, m02, m03;
    public int m10, m11, m12, m13;
    public int m20, m21, m22, m23;

    public void setIdentity() {
        set(4096, 0, 0, 0, 0, 4096, 0, 0, 0, 0, 4096, 0);
    }

    /** this = this x a */
    public void mul(AffineTrans a) {
        mul(this, a);
    }

    /** this = a x b: b acts on a vector first. */
    public void mul(AffineTrans a, AffineTrans b) {
        set(row(a.m00, a.m01, a.m02, b.m00, b.m10, b.m20), row(a.m00, a.m01, a.m02, b.m01, b.m11, b.m21),
                row(a.m00, a.m01, a.m02, b.m02, b.m12, b.m22), row(a.m00, a.m01, a.m02, b.m03, b.m13, b.m23) + a.m03,
                row(a.m10, a.m11, a.m12, b.m00, b.m10, b.m20), row(a.m10, a.m11, a.m12, b.m01, b.m11, b.m21),
                row(a.m10, a.m11, a.m12, b.m02, b.m12, b.m22), row(a.m10, a.m11, a.m12, b.m03, b.m13, b.m23) + a.m13,
                row(a.m20, a.m21, a.m22, b.m00, b.m10, b.m20), row(a.m20, a.m21, a.m22, b.m01, b.m11, b.m21),
                row(a.m20, a.m21, a.m22, b.m02, b.m12, b.m22), row(a.m20, a.m21, a.m22, b.m03, b.m13, b.m23) + a.m23);
    }

    public void rotationX(int angle) {
        int c = cos(angle), s = sin(angle);
        setRotation(4096, 0, 0, 0, c, -s, 0, s, c);
    }

    public void rotationY(int angle) {
        int c = cos(angle), s = sin(angle);
        setRotation(c, 0, s, 0, 4096, 0, -s, 0, c);
    }

    public void rotationZ(int angle) {
        int c = cos(angle), s = sin(angle);
        setRotation(c, -s, 0, s, c, 0, 0, 0, 4096);
    }

    /**
     * A view from position along the direction look: the rows are the side axis (look x up), the
     * downward axis (look x side) and look itself, all of length 4096; the translation is minus
     * the rotated position.
     */
    public void lookAt(Vector3D position, Vector3D look, Vector3D up) {
        int[] z = unit(look.x, look.y, look.z);
        int[] x = unit(z[1] * up.z - z[2] * up.y, z[2] * up.x - z[0] * up.z, z[0] * up.y - z[1] * up.x);
        int[] y = unit(z[1] * x[2] - z[2] * x[1], z[2] * x[0] - z[0] * x[2], z[0] * x[1] - z[1] * x[0]);
        set(x[0], x[1], x[2], 0, y[0], y[1], y[2], 0, z[0], z[1], z[2], 0);
        Vector3D moved = transform(position);
        m03 = -moved.x;
        m13 = -moved.y;
        m23 = -moved.z;
    }

    /** The rotated and translated vector. */
    public Vector3D transform(Vector3D v) {
        return new Vector3D(row(m00, m01, m02, v.x, v.y, v.z) + m03, row(m10, m11, m12, v.x, v.y, v.z) + m13,
                row(m20, m21, m22, v.x, v.y, v.z) + m23);
    }

    private void setRotation(int a, int b, int c, int d, int e, int f, int g, int h, int i) {
        set(a, b, c, m03, d, e, f, m13, g, h, i, m23);
    }

    private void set(int a, int b, int c, int d, int e, int f, int g, int h, int i, int j, int k, int l) {
        m00 = a; m01 = b; m02 = c; m03 = d;
        m10 = e; m11 = f; m12 = g; m13 = h;
        m20 = i; m21 = j; m22 = k; m23 = l;
    }

    private static int row(int a, int b, int c, int x, int y, int z) {
        return (int) (((long) a * x + (long) b * y + (long) c * z) >> 12);
    }

    private static int[] unit(long x, long y, long z) {
        double length = Math.sqrt((double) x * x + (double) y * y + (double) z * z);
        if (length == 0) {
            return new int[3];
        }
        return new int[] { (int) Math.round(x * 4096 / length), (int) Math.round(y * 4096 / length),
                (int) Math.round(z * 4096 / length) };
    }

    private static int sin(int angle) {
        return (int) Math.round(Math.sin(angle * Math.PI / 2048) * 4096);
    }

    private static int cos(int angle) {
        return (int) Math.round(Math.cos(angle * Math.PI / 2048) * 4096);
    }
}
