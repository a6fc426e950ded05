/*
 * Feeds frames drawn on the caller's GL thread into a hardware encoder through an EGL window
 * surface, while a dedicated looper thread handles messages. The constructor starts that thread
 * and blocks until its handler exists. requestStart, requestFrame and release post messages 0, 1
 * and 2 to that handler. beginFrame and endFrame bracket each captured frame. beginFrame prepares
 * the encoder on first use, throttles to the frame rate and redirects rendering into the encoder
 * surface. endFrame submits the frame and restores the caller's viewport. State goes INITIALIZED,
 * RECORDING, STOPPING, UNINITIALIZED, RELEASING, RELEASED, and the stop is completed by the next
 * endFrame.
 */
package com.tencent.qqgamemi.srp.agent.av;

import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Looper;
import android.util.Log;

import com.tencent.qqgamemi.srp.agent.gles.EglCore;
import com.tencent.qqgamemi.srp.agent.gles.WindowSurface;

import java.nio.IntBuffer;

public class VideoEncoder implements Runnable {
    /**
     * startLock guards thread startup and handler readiness, stopLock lets release wait for the
     * final drain, and recordingLock keeps the drains on the two threads from overlapping.
     */
    private final Object startLock = new Object();
    private final Object stopLock = new Object();
    private final Object recordingLock = new Object();
    private TimestampSource timestampSource;
    private volatile EncoderState state;
    private FrameTexture frameTexture;
    private VideoEncoderCore encoderCore;
    private volatile EncoderHandler handler;
    private EglCore eglCore;
    private WindowSurface inputWindowSurface;
    private int width;
    private int height;
    private Rect viewportRect;
    private float[] transformMatrix;
    private boolean recording;
    private boolean threadRunning;
    private boolean handlerReady;
    private EncoderConfig config;
    private int frameIntervalMs;
    private long lastCaptureTime;
    private IntBuffer savedViewport;
    private boolean stopRequested;
    private boolean prepared;

    public VideoEncoder(EncoderConfig config) {
        this.state = EncoderState.UNINITIALIZED;
        this.stopRequested = false;
        this.prepared = false;
        Log.d("VideoEncoder", "Encoder: startRecording()");
        this.state = EncoderState.INITIALIZING;
        this.recording = false;
        this.config = config;
        this.frameTexture = new FrameTexture();
        // Blocks until the encoder thread has created its handler, so requestStart can post to it
        // right after construction.
        this.startEncoderThread();
        this.timestampSource = new TimestampSource(this);
        this.state = EncoderState.INITIALIZED;
    }

    private void startEncoderThread() {
        Log.d("VideoEncoder", "Encoder: startRecording()");
        synchronized (this.startLock) {
            if (this.threadRunning) {
                Log.w("VideoEncoder", "Encoder thread already running");
            } else {
                this.threadRunning = true;
                Thread encoderThread = new Thread(this, "TextureMovieEncoder");
                encoderThread.start();

                // Rechecking handlerReady keeps spurious wakeups and swallowed interrupts from
                // ending the wait early.
                while (!this.handlerReady) {
                    try {
                        this.startLock.wait();
                    } catch (InterruptedException ex) {
                    }
                }
            }
        }

    }

    public void requestStart() {
        // Nothing here changes state; recording is set to true only inside handleStartRecording.
        this.handler.sendMessage(this.handler.obtainMessage(0, this.config));
    }

    public void stopRecording() {
        // Only flags the stop. The encoder keeps running until the next endFrame sees
        // stopRequested and drains it.
        if (this.state != EncoderState.RECORDING) {
            throw new IllegalArgumentException("StopRecording called in invalid state");
        } else {
            this.state = EncoderState.STOPPING;
            Log.i("VideoEncoder", "stopRecording");
            synchronized (this.recordingLock) {
                this.stopRequested = true;
            }
        }
    }

    final void handleReset(EncoderConfig config) {
        // Accepted only while INITIALIZING, a state the constructor holds just during setup; it
        // swaps the config and returns to INITIALIZED.
        if (this.state != EncoderState.INITIALIZING) {
            throw new IllegalArgumentException("handleRelease called in invalid state");
        } else {
            Log.i("VideoEncoder", "handleReset");
            this.recording = false;
            this.config = config;
            this.state = EncoderState.INITIALIZED;
        }
    }

    public void release() {
        // While STOPPING, release waits until endFrame finishes the last drain and sets
        // UNINITIALIZED, so it must not be called on the thread that calls endFrame. Any state
        // other than STOPPING or UNINITIALIZED returns without releasing.
        if (this.state == EncoderState.STOPPING) {
            Log.i("GameRecorder", "Release called while stopping. Trying to sync");
            synchronized (this.stopLock) {
                while (true) {
                    if (this.state == EncoderState.UNINITIALIZED) {
                        break;
                    }

                    Log.i("GameRecorder", "Release called while stopping. Waiting for uninit\'d state. Current state: " + this.state);

                    try {
                        this.stopLock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            Log.i("GameRecorder", "Stopped. Proceeding to release");
        } else if (this.state != EncoderState.UNINITIALIZED) {
            Log.i("GameRecorder", "release called in invalid state " + this.state);
            return;
        }

        Log.i("GameRecorder", "Releasing");
        this.state = EncoderState.RELEASING;
        this.handler.sendMessage(this.handler.obtainMessage(2));
    }

    final void handleRelease() {
        if (this.state != EncoderState.RELEASING) {
            throw new IllegalArgumentException("handleRelease called in invalid state");
        } else {
            Log.i("VideoEncoder", "handleRelease");
            this.state = EncoderState.RELEASED;
            this.prepared = false;
            this.encoderCore.release();
            this.releaseGlResources();
            // Quitting the current thread's looper ends Looper.loop in run, which then clears the
            // handler and the thread flags; this must therefore run on the encoder thread.
            Looper.myLooper().quit();
        }
    }

    private void releaseGlResources() {
        if (this.inputWindowSurface != null) {
            Log.d("VideoEncoder", "release mInputWindowSurface");
            this.inputWindowSurface.release();
            this.inputWindowSurface = null;
        }

        if (this.eglCore != null) {
            Log.d("VideoEncoder", "release mEglCore");
            this.eglCore.release();
            this.eglCore = null;
        }

    }

    private void prepareEncoder(int width, int height) {
        // Runs once, on the first beginFrame; later calls return at once because only
        // handleRelease sets prepared back to false.
        if (!this.prepared && this.state != EncoderState.RELEASED) {
            Log.d("VideoEncoder", "prepareEncoder start mRecording:" + this.recording);
            this.frameTexture.capture();
            this.width = width;
            this.height = height;
            this.viewportRect = new Rect();
            this.transformMatrix = new float[16];
            Matrix.setIdentityM(this.transformMatrix, 0);
            // The source aspect (height over width) is fitted inside the profile size. Example: a
            // 1080x1920 source gives a ratio of 1.778, and a 1280x720 profile fails the first test
            // because 720 is not above 2275. Height therefore stays 720, width becomes 405, and
            // the image is centred at x 437, y 0.
            float recordAspectRatio = (float) this.height / (float) this.width;
            int videoWidth;
            int videoHeight;
            if (this.config.getVideoProfile().getHeight() > (float) this.config.getVideoProfile().getWidth() * recordAspectRatio) {
                videoWidth = this.config.getVideoProfile().getWidth();
                videoHeight = (int) ((float) this.config.getVideoProfile().getWidth() * recordAspectRatio);
            } else {
                videoHeight = this.config.getVideoProfile().getHeight();
                videoWidth = (int) ((float) this.config.getVideoProfile().getHeight() / recordAspectRatio);
            }

            int viewportX = (this.config.getVideoProfile().getWidth() - videoWidth) / 2;
            int viewportY = (this.config.getVideoProfile().getHeight() - videoHeight) / 2;
            this.viewportRect.set(viewportX, viewportY, viewportX + videoWidth, viewportY + videoHeight);
            Log.d("VideoEncoder", "Adjusting window " + this.width + "x" + this.height + " to +" + viewportX + ",+" + viewportY + " " + this.viewportRect.width() + "x" + this.viewportRect.height());
            this.encoderCore = new VideoEncoderCore(this.config.getVideoProfile().getWidth(), this.config.getVideoProfile().getHeight(), this.config.getVideoProfile().getBitRate(), this.config.getMuxer());
            if (this.eglCore == null) {
                // Created once and reused; only the window surface is rebuilt around the new
                // encoder's input surface.
                this.eglCore = new EglCore(this.frameTexture.getSharedContext(), 1);
            }

            if (this.inputWindowSurface != null) {
                this.inputWindowSurface.release();
            }

            this.inputWindowSurface = new WindowSurface(this.eglCore, this.encoderCore.getInputSurface(), true);
            // At 30 fps this gives 1000 / 30 - 2 = 31 ms between captures; a frame rate of 0
            // throws ArithmeticException.
            this.frameIntervalMs = 1000 / this.config.getVideoProfile().getFrameRate() - 2;
            this.prepared = true;
        }
    }

    public void requestFrame() {
        synchronized (this.startLock) {
            // Nothing is posted before the handler exists or once a stop is pending.
            if (!this.handlerReady || this.stopRequested) {
                return;
            }
        }

        this.handler.sendMessage(this.handler.obtainMessage(1));
    }

    @Override
    public void run() {
        Looper.prepare();
        // Setting handlerReady and notifying under startLock releases the constructor's wait.
        synchronized (this.startLock) {
            this.handler = new EncoderHandler(this);
            this.handlerReady = true;
            this.startLock.notify();
        }

        Looper.loop();
        Log.d("VideoEncoder", "Encoder thread exiting");
        // After the looper quits, the flags are reset so that a later startEncoderThread can
        // launch a new thread.
        synchronized (this.startLock) {
            this.threadRunning = false;
            this.handlerReady = false;
            this.handler = null;
        }
    }

    public boolean beginFrame(int width, int height) {
        this.prepareEncoder(width, height);
        // Frames are captured only while recording and prepared, and no sooner than
        // frameIntervalMs after the previous capture; otherwise the method returns false.
        if (this.recording && this.prepared) {
            if (System.currentTimeMillis() - this.lastCaptureTime < (long) this.frameIntervalMs) {
                return false;
            } else {
                this.lastCaptureTime = System.currentTimeMillis();
                // From here the caller's drawing goes to the encoder surface. It is cleared to
                // opaque black (GL_COLOR_BUFFER_BIT), the current GL_VIEWPORT is saved, and the
                // viewport is set to the centred rectangle.
                this.inputWindowSurface.makeCurrent();
                GLES20.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
                GLES20.glClear(16384);
                this.savedViewport = IntBuffer.allocate(4);
                GLES20.glGetIntegerv(2978, this.savedViewport);
                Log.i("VideoEncoder", "viewport size : " + this.savedViewport.get(2) + ":" + this.savedViewport.get(3));
                GLES20.glViewport(this.viewportRect.left, this.viewportRect.top, this.viewportRect.width(), this.viewportRect.height());
                return true;
            }
        } else {
            return false;
        }
    }

    public boolean endFrame() {
        if (this.recording && this.prepared && this.inputWindowSurface.isCurrent()) {
            long presentationTimeNsec = this.timestampSource.getPresentationTimeNsec();
            Log.i("VideoEncoder", "presentationTimeNsec is " + presentationTimeNsec);
            // The timestamp from TimestampSource is set before swapBuffers, so the frame is
            // submitted with it.
            this.inputWindowSurface.setPresentationTime(presentationTimeNsec);
            this.inputWindowSurface.swapBuffers();
            // After the frame is submitted, message 1 is posted, and the caller's viewport and
            // frameTexture state are put back.
            this.requestFrame();
            GLES20.glViewport(this.savedViewport.get(0), this.savedViewport.get(1), this.savedViewport.get(2), this.savedViewport.get(3));
            this.frameTexture.restore();
            // A pending stop is finished on this thread. End of stream is signalled and the
            // encoder is drained fully under recordingLock, so handleFrameAvailable cannot drain
            // at the same time. release is then woken through stopLock.
            if (this.stopRequested) {
                Log.e("VideoEncoder", "Sending last video frame. Draining encoder");
                synchronized (this.recordingLock) {
                    this.encoderCore.signalEndOfInputStream();
                    this.encoderCore.drainEncoder(true);
                }
                this.recording = false;
                this.stopRequested = false;
                this.state = EncoderState.UNINITIALIZED;
                synchronized (this.stopLock) {
                    this.stopLock.notify();
                }
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Drains whatever output is ready without waiting for end of stream; recordingLock serializes
     * it with the final drain.
     */
    final void handleFrameAvailable() {
        Log.d("VideoEncoder", "handleFrameAvailable");
        synchronized (this.recordingLock) {
            this.encoderCore.drainEncoder(false);
        }
    }

    final void handleStartRecording(EncoderConfig config) {
        Log.d("VideoEncoder", "handleStartRecording " + config);
        // A start in any other state is logged and ignored rather than thrown.
        if (this.state != EncoderState.INITIALIZED) {
            Log.e("VideoEncoder", "startRecording called in invalid state. Ignoring");
        } else {
            synchronized (this.recordingLock) {
                this.recording = true;
                this.state = EncoderState.RECORDING;
            }
        }

    }
}
