/*
 * Draws a bitmap watermark near the top-right corner of a GL surface whose size is given in
 * pixels. The constructor uploads the bitmap as a texture, sizes and places a rectangle sprite,
 * and builds an orthographic projection that maps pixel coordinates onto the view. draw() renders
 * the sprite with blending each frame, and release() frees the program and texture. draw() and
 * release() call GLES20 directly, so they need a current GL context on the calling thread.
 */
package com.tencent.qqgamemi.srp.media.record.base;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.plugin.support.v6.utils.SupportUtil;
import com.tencent.qqgamemi.srp.media.gles.Drawable2d;
import com.tencent.qqgamemi.srp.media.gles.GlUtil;
import com.tencent.qqgamemi.srp.media.gles.Sprite2d;
import com.tencent.qqgamemi.srp.media.gles.Texture2dProgram;

import java.io.IOException;
import java.io.InputStream;

/**
 * 视频水印
 */
public class WaterMarkTexture {
    private static final boolean DEBUG = false;
    private static final String TAG = "WaterMarkTexture";

    private Sprite2d mSprite2d;
    private int mTextureHandle;
    private Texture2dProgram mTexture2dProgram;
    private float[] mDisplayProjectionMatrix = new float[16];

    /**
     * A null bitmap falls back to the bundled asset; if that also fails the sprite stays null and
     * draw() does nothing.
     */
    public WaterMarkTexture(Bitmap bitmap, int viewWidth, int viewHeight) {
        if (bitmap == null) {
            bitmap = getBitmapFromAsset("gamejoy_logo.png");
        }
        if (bitmap == null) {
            LogUtil.e(TAG, "getBitmapFromAsset failed.");
            return;
        }
        
        mTextureHandle = GlUtil.createImageTexture(bitmap);
        mTexture2dProgram = new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_2D);
        Drawable2d drawable2d = new Drawable2d(Drawable2d.Prefab.RECTANGLE);
        mSprite2d = new Sprite2d(drawable2d);
        LogUtil.d(TAG, "width:" + viewWidth + ", height:" + viewHeight);
        LogUtil.d(TAG, "Bitmap Size:" + bitmap.getWidth() + ", " + bitmap.getHeight());

        // Sizes are scaled against a 960-pixel reference width: with viewWidth 1920 the ratio is
        // 2, a 100x40 bitmap becomes 200x80, and posX = 1920 - 120 - 100 = 1700.
        float ratio = viewWidth / 960.0F;
        mSprite2d.setScale(bitmap.getWidth() * ratio, bitmap.getHeight() * ratio);
        float posX = viewWidth - 60 * ratio - bitmap.getWidth() * ratio / 2.0f;
        // The projection puts y = 0 at the bottom, so viewHeight - 50 * ratio is near the top
        // edge.
        mSprite2d.setPosition(posX, viewHeight - 50 * ratio);
        mSprite2d.setTexture(mTextureHandle);

        Matrix.orthoM(mDisplayProjectionMatrix, 0, 0.f, viewWidth, 0.f, viewHeight, -1, 1);

        // The bitmap is recycled after upload, including one passed in by the caller, which must
        // not use it afterwards.
        bitmap.recycle();
    }

    /**
     * Returns null when the asset cannot be opened or cannot be decoded.
     */
    private Bitmap getBitmapFromAsset(String strName) {
        AssetManager assetManager = SupportUtil.pluginContext.getAssets();
        InputStream istr = null;
        try {
            istr = assetManager.open(strName);
        } catch (IOException e) {
            LogUtil.e(TAG, e.toString());
            return null;
        }
        Bitmap bitmap = null;
        if (istr != null) {
            bitmap = BitmapFactory.decodeStream(istr);
            try {
                istr.close();
            } catch (IOException e) {
                LogUtil.e(TAG, e.toString());
            }
        }
        return bitmap;
    }

    public void draw() {
        if (mSprite2d == null) {
            return;
        }
        
        // GL_ONE with GL_ONE_MINUS_SRC_ALPHA blends colours that are already multiplied by alpha.
        // Blending is switched off after the draw so that later draws are not blended.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glEnable(GLES20.GL_BLEND);
        mSprite2d.draw(mTexture2dProgram, mDisplayProjectionMatrix);
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    public void release() {
        LogUtil.d(TAG, "release");
        if (mTexture2dProgram != null) {
            mTexture2dProgram.release();
        }
        
        mTexture2dProgram = null;
        if (mTextureHandle > 0) {
            GLES20.glDeleteTextures(1, new int[]{mTextureHandle}, 0);
        }
        // Resetting to -1 makes a second release() skip the texture delete.
        mTextureHandle = -1;
    }
}
