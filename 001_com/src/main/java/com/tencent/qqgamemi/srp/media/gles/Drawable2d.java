package com.tencent.qqgamemi.srp.media.gles;

import java.nio.FloatBuffer;

/**
 * Vertex and texture coordinates of a shape drawn as a triangle strip.
 */
public class Drawable2d {
    public enum Prefab {
        RECTANGLE, FULL_RECTANGLE
    }

    /** Unit square centred on the origin (a sprite scales and moves it). */
    private static final float[] RECTANGLE_COORDS = { -0.5f, -0.5f, 0.5f, -0.5f, -0.5f, 0.5f, 0.5f, 0.5f };
    /** The whole clip space (a full-frame blit). */
    private static final float[] FULL_RECTANGLE_COORDS = { -1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f };
    private static final float[] TEX_COORDS = { 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f };
    /** Bitmaps are stored top row first, so the sprite's texture is flipped. */
    private static final float[] SPRITE_TEX_COORDS = { 0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f };

    private final FloatBuffer mVertexArray;
    private final FloatBuffer mTexCoordArray;

    public Drawable2d(Prefab shape) {
        if (shape == Prefab.FULL_RECTANGLE) {
            mVertexArray = GlUtil.createFloatBuffer(FULL_RECTANGLE_COORDS);
            mTexCoordArray = GlUtil.createFloatBuffer(TEX_COORDS);
        } else {
            mVertexArray = GlUtil.createFloatBuffer(RECTANGLE_COORDS);
            mTexCoordArray = GlUtil.createFloatBuffer(SPRITE_TEX_COORDS);
        }
    }

    public FloatBuffer getVertexArray() {
        return mVertexArray;
    }

    public FloatBuffer getTexCoordArray() {
        return mTexCoordArray;
    }

    public int getVertexCount() {
        return 4;
    }

    public int getCoordsPerVertex() {
        return 2;
    }
}
