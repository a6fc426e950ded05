/*
 * Stand-in for the game-side event ids of the Cocos2d-x glue (com.tencent.qqgamemi.event.EventID,
 * compiled into the game, not in this tree): the names the plug-in broadcasts on EventRouter.
 */
package com.tencent.qqgamemi.event;

public class EventID {
    public static final String GAMEJOY_STARTRECORDING_RESULT = "GAMEJOY_STARTRECORDING_RESULT";
    public static final String GAMEJOY_STOPRECORDING_RESULT = "GAMEJOY_STOPRECORDING_RESULT";
    public static final String GAMEJOY_START_MANUAL_RECORDING_RESULT = "GAMEJOY_START_MANUAL_RECORDING_RESULT";
    public static final String GAMEJOY_STOP_MANUAL_RECORDING_RESULT = "GAMEJOY_STOP_MANUAL_RECORDING_RESULT";
    public static final String GAMEJOY_START_JUDGEMENT_RECORDING_RESULT = "GAMEJOY_START_JUDGEMENT_RECORDING_RESULT";
    public static final String GAMEJOY_SDK_CLOSED_JUDGEMENT_NOTIFICATION = "GAMEJOY_SDK_CLOSED_JUDGEMENT_NOTIFICATION";
    public static final String GAMEJOY_SDK_FORCESTOP_JUDGEMENT_NOTIFICATION = "GAMEJOY_SDK_FORCESTOP_JUDGEMENT_NOTIFICATION";
    public static final String GAMEJOY_SHOW_VIDEO_PLAYER_NOTIFICATION = "GAMEJOY_SHOW_VIDEO_PLAYER_NOTIFICATION";
    public static final String GAMEJOY_VIDEO_SHARE_NOTIFICATION = "GAMEJOY_VIDEO_SHARE_NOTIFICATION";
}
