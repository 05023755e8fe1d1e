/*
 * Stand-in for the MascotCapsule micro3d v3 FigureLayout, which no registry serves: it holds the
 * screen centre and the placement transform; the renderer draws nothing, so the perspective is
 * not kept.
 */
package com.mascotcapsule.micro3d.v3;

public class FigureLayout {
    private AffineTrans affine;
    private int centerX;
    private int centerY;

    public void setCenter(int x, int y) {
        centerX = x;
        centerY = y;
    }

    public int getCenterX() {
        return centerX;
    }

    public int getCenterY() {
        return centerY;
    }

    public void setAffineTrans(AffineTrans affine) {
        this.affine = affine;
    }

    public AffineTrans getAffineTrans() {
        return affine;
    }

    public void setPerspective(int near, int far, int angle) {
    }
}
