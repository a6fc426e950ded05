/*
 * Lists authentication outcomes, each with an integer code: negative for failures, 0 for success
 * and 1 when the previous authentication result is reused.
 */
package com.tencent.qqgamemi.pbware.connection;

/**
 * auth时的错误码
 */

public enum AuthStatus {

    ERROR_UNKNOW(-1),					// 未知错误
    /**
     * Each failure code is one below the one before it, so this is -2, SERVER is -3 and TIMEOUT
     * ends at -5.
     */
    ERROR_NETWORK(ERROR_UNKNOW.getErrorCode() - 1),		// 网络错误
    ERROR_SERVER(ERROR_NETWORK.getErrorCode() - 1),			// 服务器错误
    ERROR_INVAILED_TICKET(ERROR_SERVER.getErrorCode() - 1),	// 票据失效
    TIMEOUT(ERROR_INVAILED_TICKET.getErrorCode() - 1),       // 超时
    
    AUTH_SUCCESS(0),				// 成功
    USE_CACHE(1);				// 使用上次auth缓存
    
    private int errorCode;
    
    AuthStatus(int errorCode){
    	this.errorCode = errorCode;
    }
    
    public int getErrorCode(){
    	return this.errorCode;
    }
}
