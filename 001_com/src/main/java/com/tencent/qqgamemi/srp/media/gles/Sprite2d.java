package com.tencent.qqgamemi.srp.media.gles;

import android.opengl.Matrix;

/**
 * A textured shape placed by position (its centre) and scale, drawn under a projection matrix.
 */
public class Sprite2d {
    private final Drawable2d mDrawable;
    private int mTextureId = -1;
    private float mScaleX = 1.0f;
    private float mScaleY = 1.0f;
    private float mPosX;
    private float mPosY;
    private final float[] mModelViewMatrix = new float[16];
    private final float[] mScratchMatrix = new float[16];

    public Sprite2d(Drawable2d drawable) {
        mDrawable = drawable;
    }

    public void setScale(float scaleX, float scaleY) {
        mScaleX = scaleX;
        mScaleY = scaleY;
    }

    public void setPosition(float posX, float posY) {
        mPosX = posX;
        mPosY = posY;
    }

    public void setTexture(int textureId) {
        mTextureId = textureId;
    }

    public void draw(Texture2dProgram program, float[] projectionMatrix) {
        Matrix.setIdentityM(mModelViewMatrix, 0);
        Matrix.translateM(mModelViewMatrix, 0, mPosX, mPosY, 0.0f);
        Matrix.scaleM(mModelViewMatrix, 0, mScaleX, mScaleY, 1.0f);
        Matrix.multiplyMM(mScratchMatrix, 0, projectionMatrix, 0, mModelViewMatrix, 0);
        program.draw(mScratchMatrix, mDrawable.getVertexArray(), mDrawable.getVertexCount(),
                mDrawable.getCoordsPerVertex(), GlUtil.IDENTITY_MATRIX, mDrawable.getTexCoordArray(), mTextureId);
    }
}
