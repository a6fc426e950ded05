/*
 * Tags an audio source as system audio or in-game audio through an int type, and groups sound
 * engine identifiers as numeric codes and as display names.
 */
package com.tencent.qqgamemi.srp.media.info;

public class AudioSource {
    public static final int SYSTEM = 0;
    public static final int IN_GAME_AUDIO = 1;

    public int type;

    public AudioSource(int type) {
        this.type = type;
    }

    public static class MusicEngineType {
        public static final int TYPE_UNKNOWN = 0;
        public static final int TYPE_WWISE = 1;

        public static final String FMOD = "Fmod";
        public static final String WWISE = "Wwise";
    }
}
