/*
 * Holds an error's numeric code, symbolic name and readable message. toString omits the message,
 * so NETWORK_INVALID prints as "[Error: NETWORK_INVALID, -16777214]".
 */
package com.tencent.qqgamemi.pbware.error;

/**
 * 错误码信息
 */
public class ErrorInfo {
    /**错误字符串*/
    protected String name;
    
    /**错误解释*/
    protected String message;
    
    /**错误码*/
    protected int code;
    
    public ErrorInfo(int code, String name, String message) {
        this.code = code;
        this.name = name;
        this.message = message;
    }
    
    @Override
    public String toString()
    {
        return "[Error: " + name + ", " + code + "]";
    }  
}
