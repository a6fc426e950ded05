package com.tencent.qqgamemi.pbware.protomessager;

/**
 * Why a ProtoMessager request failed. BaseProxy passes the ordinal on as the error code.
 */
public enum ProtoError {
    BUSY("请求正在进行中"),
    TIMEOUT("网络超时"),
    SEND_ERROR("网络不通"),
    IO_ERROR("数据传输错误"),
    FORMAT_ERROR("数据格式错误"),
    OTHER_ERROR("未知错误");

    private final String text;
    private Exception exception;

    ProtoError(String text) {
        this.text = text;
    }

    public void setException(Exception e) {
        exception = e;
    }

    public Exception getException() {
        return exception;
    }

    public String toHumanEasyReadText() {
        return name() + "(" + text + ")";
    }
}
