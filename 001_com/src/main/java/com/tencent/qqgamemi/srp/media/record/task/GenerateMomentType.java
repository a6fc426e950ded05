/*
 * Lists the kinds of moment video that a generation task can produce.
 */
package com.tencent.qqgamemi.srp.media.record.task;

public enum GenerateMomentType {

    Normal, //生成普通视频
    CustomAudio,
    CustomAudioWithSpeed,
    CutMerge //合并多个视频
}
