/*
 * Stand-in for the Unity engine's player (com.unity3d.player.UnityPlayer, shipped inside the game,
 * not in this tree). It only keeps what the plug-in sends: UnitySendMessage records each message
 * (game object, method, text) so a run or a test can read what the engine was told.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    /** The game's activity; the game's Unity start-up sets it. */
    public static Activity currentActivity;

    /** Every message sent, oldest first: {gameObject, method, message}. */
    public static final List<String[]> sentMessages = new ArrayList<String[]>();

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        synchronized (sentMessages) {
            sentMessages.add(new String[] { gameObject, method, message });
        }
    }
}
