/*
 * Sub-command numbers for the service. Each is returned by getValue rather than taken from
 * ordinal, so the declaration order (1, 2, 6, 3, 5, 7, 8, 9) does not change the encoded values,
 * and 4 is not assigned to any constant.
 */
package com.qq.qt.profilesvr_pclive_protos;

import com.squareup.wire.ProtoEnum;

/**
 * Service SubCmd ID
 */
public enum ServiceSubCmd implements ProtoEnum {
  /**
   * 设置房间信息
   */
  SUBCMD_SET_ROOM_INFO(1),

  /**
   * 获取房间信息
   */
  SUBCMD_GET_ROOM_INFO(2),

  /**
   * 获取房间信息,批量
   */
  SUBCMD_GET_ROOM_INFO_BATCH(6),

  /**
   * 设置用户信息
   */
  SUBCMD_SET_USER_INFO(3),

  /**
   * 获取房间id
   */
  SUBCMD_GET_ROOMID(5),

  /**
   * 获取房间人数
   */
  SUBCMD_GET_ROOM_USER_CNT(7),

  /**
   * MOBILE_LUPIN_SDK 上报信息
   */
  SUBCMD_MOBILE_LUPIN_REPORT(8),

  /**
   * MOBILE_LUPIN_SDK 根据uuid获取user信息
   */
  SUBCMD_MOBILE_LUPIN_GET_USER_INFO_BY_UUID(9);

  private final int value;

  private ServiceSubCmd(int value) {
    this.value = value;
  }

  @Override public int getValue() {
    return value;
  }
}
