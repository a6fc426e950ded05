/*
 * JNI bindings to the native AudioHookWrapper library, which is loaded when the class initialises;
 * AudioEncoder uses the start, stop, FIFO-length and data calls to pull captured audio into a
 * direct buffer.
 */
package com.tencent.qqgamemi.srp.agent.av;

import java.nio.ByteBuffer;

public class AudioHookWrapper {
	
	static {
        System.loadLibrary("AudioHookWrapper");
    }
	
	public static native boolean nativeInitHook();
	
	public static native boolean nativeHookOk();
    
	public static native boolean nativeSetMic(boolean isOn);
	
	public static native void nativeStartRecord();
	
	public static native void nativeStopRecord();
	
	public static native long nativeGetMTime();
	
	public static native int nativeGetAudioFIFOLen();

	public static native int nativeGetAudioData(ByteBuffer directBuffer,
			int expectedLen, long[] ts);
}
