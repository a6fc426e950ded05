/*
 * Single-constant enum that exposes its wire number, 789, through the ProtoEnum getValue contract.
 */
package com.qq.qt.profilesvr_pclive_protos;

import com.squareup.wire.ProtoEnum;

public enum ServiceCmd implements ProtoEnum {
  CMD_PROFILESVR_PCLIVE(789); // 0x315

  private final int value;

  private ServiceCmd(int value) {
    this.value = value;
  }

  @Override public int getValue() {
    return value;
  }
}
