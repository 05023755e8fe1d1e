/*
 * Stand-in for the MascotCapsule micro3d v3 Graphics3D, which no registry serves: a renderer that
 * draws nothing.
 */
package com.mascotcapsule.micro3d.v3;

public class Graphics3D {
    public void bind(Object graphics) {
    }

    public void release(Object graphics) {
    }

    public void renderFigure(Figure figure, int x, int y, FigureLayout layout, Effect3D effect) {
    }

    public void drawCommandList(Texture texture, int x, int y, FigureLayout layout, Effect3D effect, int[] commands) {
    }

    public void flush() {
    }

    public void dispose() {
    }
}
