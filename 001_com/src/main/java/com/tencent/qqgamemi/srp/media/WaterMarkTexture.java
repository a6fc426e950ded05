/*
 * Loads a watermark bitmap, either given or decoded from a bundled asset, into a GL texture and
 * draws it with blending over the current frame. The constructor and release need a current GL
 * context. The sprite is scaled and placed for a content size of contentWidth by contentHeight. If
 * no bitmap is available, the constructor returns early and draw does nothing.
 */
package com.tencent.qqgamemi.srp.media;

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
 * Watermark texture created from a given bitmap or, if none, from an image file in assets.
 */
public class WaterMarkTexture {
    private static final String TAG = "WaterMarkTexture";
    private static final boolean DEBUG = false;

    private Texture2dProgram mTexture2dProgram;
    private int mTextureHandle;
    private Sprite2d mSprite2d;
    private float[] mDisplayProjectionMatrix = new float[16];

    public WaterMarkTexture(Bitmap bmp, int contentWidth, int contentHeight) {
        Bitmap bitmap = bmp;

        if (null == bmp) {
            String strWaterMarkImage = "gamejoy_logo.png";
            bitmap = getBitmapFromAsset(strWaterMarkImage);
        }
        if (bitmap == null) {
            LogUtil.e(TAG, "getBitmapFromAsset failed.");
            // mSprite2d stays null here, which makes draw and the texture cleanup in release skip
            // their work.
            return;
        }

        // Create texture from bitmap
        mTextureHandle = GlUtil.createImageTexture(bitmap);

        mTexture2dProgram = new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_2D);

        Drawable2d drawable2d = new Drawable2d(Drawable2d.Prefab.RECTANGLE);
        // Mesh used to draw simple objects.Dynamic vertexs.
        mSprite2d = new Sprite2d(drawable2d);

        LogUtil.d(TAG, "width:" + contentWidth + ", height:" + contentHeight);
        LogUtil.d(TAG, "Bitmap Size:" + bitmap.getWidth() + ", " + bitmap.getHeight());

        // Scales relative to a 960-wide reference. Example: contentWidth 1920 gives ratio 2, so a
        // 100x40 logo becomes 200x80; x = 1920 − 120 − 100 = 1700 and, for height 1080, y = 1080 −
        // 100 = 980, near the top-right.
        float ratio = (float) contentWidth / 960.0f;
        mSprite2d.setScale(bitmap.getWidth() * ratio, bitmap.getHeight() * ratio);

        float offsetX = 60.0f;
        float offsetY = 50.0f;
        float x = contentWidth - offsetX * ratio - (bitmap.getWidth() * ratio / 2.0f);
        float y = contentHeight - offsetY * ratio;
        mSprite2d.setPosition(x, y);
        mSprite2d.setTexture(mTextureHandle);

        // Maps pixel coordinates with the origin at the bottom-left, so a larger y is higher on
        // screen.
        Matrix.orthoM(mDisplayProjectionMatrix, 0,
                0.0f, contentWidth,
                0.0f, contentHeight,
                -1.0f, 1.0f);

        // Safe to free the bitmap only because the pixels were already uploaded to the texture.
        bitmap.recycle();
    }

    private Bitmap getBitmapFromAsset(String strName) {
        // Reads from the plugin context's assets; an open failure is logged and yields null.
        AssetManager assetManager = SupportUtil.pluginContext.getAssets();
        InputStream is = null;

        try {
            is = assetManager.open(strName);
        } catch (IOException e) {
            LogUtil.e(TAG, e.toString());
        }

        if (is == null) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeStream(is);
        try {
            is.close();
        } catch (IOException e) {
            LogUtil.e(TAG, e.toString());
        }
        return bitmap;
    }

    public void draw() {
        if (mSprite2d != null) {
            // The GL_ONE source factor treats colors as premultiplied by alpha. Blending is turned
            // off afterwards so later draws are unaffected.
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            GLES20.glEnable(GLES20.GL_BLEND);
            mSprite2d.draw(mTexture2dProgram, mDisplayProjectionMatrix);
            GLES20.glDisable(GLES20.GL_BLEND);
        }
    }

    public void release() {
        LogUtil.d(TAG, "release");

        // The program is non-null only if the constructor got past texture creation, so the
        // texture is deleted only when it exists.
        if (mTexture2dProgram != null) {
            mTexture2dProgram.release();
            GLES20.glDeleteTextures(1, new int[]{mTextureHandle}, 0);
        }


        mTexture2dProgram = null;
        mTextureHandle = -1;
    }
}
