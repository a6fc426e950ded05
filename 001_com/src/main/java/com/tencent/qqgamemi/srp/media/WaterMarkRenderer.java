/*
 * Builds a textured sprite from a bitmap, or from the game_moment_logo.png asset when none is
 * given, and draws it over each output frame with alpha blending. The constructor must run with a
 * GL context current, since it uploads the texture and compiles the program. It sizes the logo to
 * one fifth of the shorter frame side and pins it near the right edge. If no bitmap is available,
 * drawer stays null and draw does nothing.
 */
package com.tencent.qqgamemi.srp.media;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.plugin.support.v6.runtime.PluginRuntime;
import com.tencent.qqgamemi.srp.media.gles.Drawable2d;
import com.tencent.qqgamemi.srp.media.gles.SpriteDrawer;
import com.tencent.qqgamemi.srp.media.gles.Texture2dProgram;
import com.tencent.qqgamemi.srp.media.gles.TextureHelper;

import java.io.IOException;
import java.io.InputStream;

class WaterMarkRenderer {
	private int textureId;
	private SpriteDrawer drawer;
	private Texture2dProgram program;
	private float[] mvpMatrix = new float[16];
	
	WaterMarkRenderer(Bitmap bitmap, int forceWidth, int forceHeight) {
        LogUtil.d(TAG, "createWaterMarkTexture");
        if (bitmap == null) {
        	bitmap = loadAssetBitmap("game_moment_logo.png");
        }
        // The early return leaves drawer, program and textureId unset, which draw and release both
        // tolerate.
        if (bitmap == null) {
        	LogUtil.e(TAG, "getBitmapFromAsset failed.");
        	return;
        }
        textureId = TextureHelper.loadTexture(bitmap);
        
    	program = new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_2D);
		Drawable2d rect = new Drawable2d(Drawable2d.Prefab.RECTANGLE);
		drawer = new SpriteDrawer(rect);
	
		int width = forceWidth;
		int height = forceHeight;
		
        LogUtil.d(TAG, "width:" + width + ", height:" + height);
        LogUtil.d(TAG, "Bitmap Size:" + bitmap.getWidth() + ", " + bitmap.getHeight());

        // 对齐为4的倍数
        int r = ((1 << 2) - 1);
        // Logo width becomes a fifth of the shorter side, and height keeps the aspect ratio. For a
        // 1080×1920 frame and a 200×79 bitmap, scale = 216/200 = 1.08, giving 216×85.32.
        float scale = (float)Math.min(width, height) / 5f / (float)bitmap.getWidth();
        float bmpWidth = scale * bitmap.getWidth();
        float bmpHeight = scale * bitmap.getHeight();
        LogUtil.i(TAG, "bmpWidth:" + bmpWidth + ", bmpHeight:" + bmpHeight);
        
        // Adding 3 and masking off the low two bits rounds up to a multiple of 4; the example
        // gives 216 → 216 and 85 → 88.
        int peerWidth =  ((int)bmpWidth + 4) - 1 & ~r;
        int peerHeight =  ((int)bmpHeight + 4) - 1 & ~r;
        LogUtil.i(TAG, "scaleWidth:" + peerWidth + ", scaleHeight:" + peerHeight);

        drawer.setScale(peerWidth, peerHeight);
        // Position is the sprite centre: for the example, x = 1080 − 108 − 5 = 967 and y = 44 + 5
        // = 49, which is 5 pixels in from the right edge and from y = 0.
        drawer.setPosition(width - peerWidth/2 - 5, peerHeight/2 + 5);
        
        drawer.setTexture(textureId);
	
        // The orthographic projection maps pixel units from 0 to width and 0 to height, so the
        // scale and position above are in frame pixels.
        Matrix.orthoM(mvpMatrix, 0, 0, width, 0, height, -1, 1);
	
        bitmap.recycle();
	}
	
	 private Bitmap loadAssetBitmap(String filename) {
	        AssetManager am = PluginRuntime.context.getAssets();
	        InputStream is = null;
	        
			try {
				is = am.open(filename);
			} catch (IOException e) {
				LogUtil.e(TAG, e.toString());
			}
			
	        Bitmap bmp = is == null?null:BitmapFactory.decodeStream(is);
	        if (is != null) {
	        	try {
	        		is.close();
	        	} catch (IOException e) {
	        		LogUtil.e(TAG, e.toString());
	        	}
	        }
	        return bmp;
	 }
	 
	public void draw() {
		 LogUtil.v(TAG, "draw");
		 if (drawer != null) {
			// GL_ONE with GL_ONE_MINUS_SRC_ALPHA is the blend for premultiplied-alpha colours;
			// blending is disabled again afterwards so the next full-frame draw is not affected.
			GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			GLES20.glEnable(GLES20.GL_BLEND);
			drawer.draw(program, mvpMatrix);
			GLES20.glDisable(GLES20.GL_BLEND);
		}
	}
	
	public void release() {
    	LogUtil.d(TAG, "release");
    	if (program != null) {
    		program.release();
    	}
    	program = null;
    	// A textureId of 0 means none was loaded; setting it to −1 afterwards stops a second
    	// release from deleting it again.
    	if (textureId > 0) {
    		GLES20.glDeleteTextures(1, new int[] { textureId }, 0);
    	}
    	textureId = -1;
    }
	
	private static final String TAG = "WaterMarkTexture";
}
