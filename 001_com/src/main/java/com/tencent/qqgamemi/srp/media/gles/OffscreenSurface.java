package com.tencent.qqgamemi.srp.media.gles;

import android.opengl.EGL14;
import android.opengl.EGLSurface;

/**
 * Pbuffer surface; gives the capture thread a current context before the encoder surface exists.
 */
public class OffscreenSurface {
    private EglCore mEglCore;
    private EGLSurface mEGLSurface;

    public OffscreenSurface(EglCore eglCore, int width, int height) {
        mEglCore = eglCore;
        mEGLSurface = eglCore.createOffscreenSurface(width, height);
    }

    public void makeCurrent() {
        mEglCore.makeCurrent(mEGLSurface);
    }

    public void release() {
        mEglCore.releaseSurface(mEGLSurface);
        mEGLSurface = EGL14.EGL_NO_SURFACE;
    }
}
