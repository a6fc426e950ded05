package com.tencent.qqgamemi.srp;

/**
 * 该接口记录了盒子信息
 */
public interface IPlatformApi {

    /**
     * 获得uid uin号
     */
    long getUid();

    /**
     * 获取当前游戏包名
     */
    String getGamePacakageName();
}
