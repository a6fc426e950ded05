package com.tencent.qqgamemi.srp.media.gles;

import android.opengl.GLES20;

/**
 * Draws a texture over the whole viewport (the captured screen onto the encoder surface).
 */
public class FullFrameRect {
    /**
     * Set by the game's qmi.onScale while its view is being scaled; frames drawn meanwhile are
     * black instead of the half-scaled screen.
     */
    public static volatile boolean scaleFlag = false;

    private final Drawable2d mRectDrawable = new Drawable2d(Drawable2d.Prefab.FULL_RECTANGLE);
    private Texture2dProgram mProgram;

    public FullFrameRect(Texture2dProgram program) {
        mProgram = program;
    }

    /** @param doEglCleanup whether to delete the program too (needs the context current) */
    public void release(boolean doEglCleanup) {
        if (mProgram != null) {
            if (doEglCleanup) {
                mProgram.release();
            }
            mProgram = null;
        }
    }

    public int createTextureObject() {
        return mProgram.createTextureObject();
    }

    public void drawFrame(int textureId, float[] texMatrix) {
        if (scaleFlag) {
            GLES20.glClearColor(0f, 0f, 0f, 1f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            return;
        }
        mProgram.draw(GlUtil.IDENTITY_MATRIX, mRectDrawable.getVertexArray(), mRectDrawable.getVertexCount(),
                mRectDrawable.getCoordsPerVertex(), texMatrix, mRectDrawable.getTexCoordArray(), textureId);
    }
}
