/*
 * Defines the integer error codes for upload, HTTP and login failures, with static helpers that
 * turn exceptions, HTTP statuses and login SDK codes into those codes and then into user-facing
 * text. Codes are grouped by range: small negatives for general and upload errors, -10001 to
 * -10014 for caught throwables, -11000 and below for HTTP statuses, and -20000 and below for login
 * results. getErrorCodeFromException, convertHttpErrorCode and convertWtloginCode produce codes
 * that getErroMessage can later resolve to a string resource. getErroMessage needs QMiCommon to
 * already hold a plugin context, because it uses that context without a null check.
 */
package com.tencent.qqgamemi.srp.aws.upload;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.tencent.qqgamemi.plugin.QMiCommon;
import com.tencent.qqgamemi.plugin.dpsrp.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.apache.http.ConnectionClosedException;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.ConnectionPoolTimeoutException;

/**
 * 统一管理所有的错误码
 */
public class ClientCode {
	/**
	 * 执行成功
	 */
	public final static int SUCCESS = 0;
	
	/**
	 * 通用错误码
	 */
	/** 当前网络不可用 */
	public static final int NETWORK_UNREACHABLE = -1;

	/** 包解码失败 */
	public static final int TRANSFER_DECODE_FAIL = -2;

	public static final int BUSINESS_EXCEPTION = -3;
	
	// wifi授权需要用户授权后，才能继续此次请求.
	public static final int NETWORK_NEED_WIFI_AUTHORIZATION = -4;
	
	// HTTP指令解码失败.
	public static final int HTTP_RESPONSE_DECODE_FAIL = -5;

	/**TCP请求超时*/
	public static final int NETWORK_TIMEOUT = -6;
	
	// HTTP 编码类型不匹配
	public static final int NETWORK_CONTENT_TYPE_MISMATCH = -7;
	
	// 存储空间不足
	public static final int NETWORK_STORAGE_NOT_ENOUGH = -8;
	
	// 请求被取消
	public static final int NETWORK_REQUEST_CANCLED = -9;

	// PB协议请求后台服务器协议已经提交，no resp
	public static final int PROTOCOL_MERGE_REQUEST_NO_RESP = -10;
	
	// HTTP请求非法的URL
	public static final int HTTP_URL_ILLEGAL = -100;
	
    // 申请上传的请求无返回结果
	public final static int UPLOAD_APPY_NO_RSP = -101;
	
	/**
	 * The codes -102 to -105 continue the upload range after -101, and getErroMessage resolves
	 * each one by its absolute value; for example, -103 is looked up as the string resource
	 * error_minor_103.
	 */
	public final static int UPLOAD_CONTENT_PARSE_FAILED = -102;
	
	public final static int UPLOAD_CONTENT_PARSE_IOEXCEPTION = -103;
	
	public final static int UPLOAD_CONTENT_WRAP_DATA_FAILED = -104;
	
	public final static int UPLOAD_CONTENT_READ_PIECE_DATA_FAILED = -105;
	
	/**
	 * HTTP基础调用异常错误码
	 */
	public static final int HTTP_EXP_PROTOCOL_EXCEPTION = -10000 - 1;
	public static final int HTTP_EXP_SSL_PEER_UNVERIFIED_EXCEPTION = -10000 - 2;
	public static final int HTTP_EXP_NO_HTTP_RSP_EXCEPTION = -10000 - 3;
	public static final int HTTP_EXP_UNKNOW_HOST_EXCEPTION = -10000 - 4;
	public static final int HTTP_EXP_CONNECT_POOL_TIMEOUT_EXCEPTION = -10000 - 5;
	public static final int HTTP_EXP_CONNECT_TIMEOUT_EXCEPTION = -10000 - 6;
	public static final int HTTP_EXP_ILLEGAL_STATE_EXCEPTION = -10000 - 7;
	public static final int HTTP_EXP_SOCKET_EXCEPTION = -10000 - 8;
	public static final int HTTP_EXP_SOCKET_TIMEOUT_EXCEPTION = -10000 - 9;
	public static final int HTTP_EXP_FILE_NOT_FOUND_EXCEPTION = -10000 - 10;
	public static final int HTTP_EXP_CONNECT_CLOSED_EXCEPTION = -10000 - 11;
	public static final int HTTP_EXP_IO_EXCEPTION = -10000 - 12;
	public static final int HTTP_EXP_OTHER_EXCEPTION = -10000 - 13;
	/**
	 * This is the only code here for an Error rather than an Exception, and
	 * getErrorCodeFromException gives it only for OutOfMemoryError.
	 */
	public static final int HTTP_EXP_OOM = -10000 - 14;
	
    /**
     * This is the base that the HTTP_EXP_ constants count down from, giving -10001 to -10014;
     * those constants repeat -10000 as a literal rather than using this field.
     */
    private static final int S_HTTP_EXCEPTION_START = -10000; 
    
    /**
     * convertHttpErrorCode maps statuses to values at or below this bound; for example, 404
     * becomes -11000 - 404 = -11404.
     */
    private static final int S_HTTP_ERROR_START = -11000; 

	// E_WTSDK_SUCCESS_BUT_NULL_A2
	// 登录态校验返回时A2数据为空
	public static final int E_WTSDK_SUCCESS_BUT_NULL_A2 = -20510;

	// E_WTSDK_NETWORK_UNREACHABLE
	// 连接服务器时网络不可达
	public static final int E_WTSDK_NETWORK_UNREACHABLE = -20509;

	// E_WTSDK_FATAL_EXCEPTION
	// 内部发生异常
	public static final int E_WTSDK_FATAL_EXCEPTION = -20512;

	// E_WTSDK_IS_BUSY
	// 已经在登录中
	public static final int E_WTSDK_IS_BUSY = -20511;

	///////////////////////////////////////////////////////////////// Wtlogin SDK
	// E_WT_NEED_VERIFYCODE
	public static final int E_WT_NEED_VERIFYCODE = -20002;

	// E_WT_WRONG_PASSWORD
	public static final int E_WT_WRONG_PASSWORD = -20001;

	// E_WT_CLIENTCLG_FAILED:
	public static final int E_WT_CLIENTCLG_FAILED = -20003;

	// E_WT_WRONG_VERIFY_CODE:
	public static final int E_WT_WRONG_VERIFY_CODE = -20004;

	// E_WT_ILLEGAL_ACCOUNT_NAME:
	public static final int E_WT_ILLEGAL_ACCOUNT_NAME = -20005;

	// E_WT_INFO_LACK:
	public static final int E_WT_INFO_LACK = -20006;

	// E_WT_LOGIN_NOT_ALLOWED:
	public static final int E_WT_LOGIN_NOT_ALLOWED = -20007;

	// E_WT_ILLEGA_APPID:
	public static final int E_WT_ILLEGAL_APPID = -20008;

	// E_WT_ILLEGA_SIGREQUEST:
	public static final int E_WT_ILLEGAL_SIG_REQUEST = -20011;

	// E_WT_EXPIRED_ERROR:
	public static final int E_WT_EXPIRED_ERROR = -20016;

	// E_WT_ACCOUNT_NOT_EXIST:
	public static final int E_WT_ACCOUNT_NOT_EXIST = -20018;

	// E_WT_ACCOUNT_IN_BLACKLIST:
	public static final int E_WT_ACCOUNT_IN_BLACKLIST = -20033;

	// E_WT_ACCOUNT_IS_DENIED:
	public static final int E_WT_ACCOUNT_IS_DENIED = -20040;

	// E_WT_ACCOUNT_SERVICE_EXPIRED
	public static final int E_WT_ACCOUNT_SERVICE_EXPIRED = -20041;

	// E_WT_ACCOUNT_IS_LOCKED:
	public static final int E_WT_ACCOUNT_IS_LOCKED = -20042;

	// E_WT_ACCOUNT_NOT_TENPAY
	public static final int E_WT_ACCOUNT_IS_NOT_TENPAY = -20043;

	// E_WT_LOGIN_PACKAGE_ERROR:
	public static final int E_WT_LOGIN_PACKAGE_ERROR = -20009;

	// E_WT_LOGIN_TOO_OFTEN:
	public static final int E_WT_LOGIN_TOO_OFTEN = -20010;

	// E_WT_NEED_ACCOUNT_NAME:
	public static final int E_WT_NEED_ACCOUNT_NAME = -20012;

	// E_WT_A2_EXPIRED:
	public static final int E_WT_A2_EXPIRED = -20015;

	// E_WT_WTLOGIN_OTHERERROR:
	public static final int E_WT_WTLOGIN_OTHERERROR = -20014;

	// E_WT_ACCOUNT_IS_DENIED_FOR_STAFF:
	public static final int E_WT_ACCOUNT_IS_DENIED_FOR_STAFF = -20113;

	// E_WT_NO_PERMISSION_FOR_SIGS:
	public static final int E_WT_NO_PERMISSION_FOR_SIGS = -20048;

	// E_WT_TENPAY_DENIED:
	public static final int E_WT_TENPAY_DENIED = -20044;

	// E_WT_WTLOGIN_NOT_ALLOWED:
	public static final int E_WT_WTLOGIN_NOT_ALLOWED = -20064;

	// E_WT_NEED_SMS_VERIFYCODE:
	public static final int E_WT_NEED_SMS_VERIFYCODE = -20160;

	// E_WT_SERVER_INNER_TIMEOUT:
	public static final int E_WT_SERVER_INNER_TIMEOUT = -20154;

	// E_WT_SMS_TOO_OFTEN:
	public static final int E_WT_SMS_TOO_OFTEN = -20161;

	// E_WT_SMS_REQUEST_FAILED:
	public static final int E_WT_SMS_REQUEST_FAILED = -20162;

	// E_WT_WTLOGIN_ACCOUNT_NAME_ERROR :
	public static final int E_WT_WTLOGIN_ACCOUNT_NAME_ERROR = -20130;

	// E_WT_WTLOGIN_DBSERVER_ERROR :
	public static final int E_WT_WTLOGIN_DBSERVER_ERROR = -20131;

	// E_WT_WTLOGIN_PTLOGIN_ERROR :
	public static final int E_WT_WTLOGIN_PTLOGIN_ERROR = -20132;

	// E_WT_WTLOGIN_CLIENTCLG_DENIED :
	public static final int E_WT_WTLOGIN_CLIENTCLG_DENIED = -20133;

	// E_WT_WTLOGIN_OPENSYSTEM_ERROR :
	public static final int E_WT_WTLOGIN_OPENSYSTEM_ERROR = -20134;

	// E_WT_WTLOGIN_SESSION_ERROR
	public static final int E_WT_WTLOGIN_SESSION_ERROR = -20129;

	// E_WT_SMS_VERIFY_FAILED :
	public static final int E_WT_SMS_VERIFY_FAILED = -20163;

	// E_WT_WTLOGIN_SECURITY_CENTER_ERROR
	public static final int E_WT_WTLOGIN_SECURITY_CENTER_ERROR = -20128;

	///////////////////////////////////////////////////////////////////////////////

	// E_WTSDK_INVALID_NAME
	// 登录名非法，仅支持QQ号或者邮箱
	public static final int E_WTSDK_INVALID_NAME = -20264;

	// E_WTSDK_DNS
	// DNS解析劫持
	public static final int E_WTSDK_DNS = -20263;

	// E_WTSDK_NO_TGT
	// 无Stoken导致A1过期
	public static final int E_WTSDK_NO_TGT = -20262;

	// E_WTSDK_TLV_VERIFY
	// 基援数据MD5校验不通过
	public static final int E_WTSDK_TLV_VERIFY = -20261;

	// E_WTSDK_NO_KEY
	// 基援数据缺少或为空(KEY)
	public static final int E_WTSDK_NO_KEY = -20260;

	// E_WTSDK_NO_UIN
	// 基援数据缺少或为空(UIN)
	public static final int E_WTSDK_NO_UIN = -20259;

	// E_WTSDK_DECRYPT
	// 密钥或tlv32解密失败
	public static final int E_WTSDK_DECRYPT = -20258;

	// E_WTSDK_PENDING
	// 未取到最后一个包
	public static final int E_WTSDK_PENDING = -20257;

	// E_WTSDK_NO_RET
	// 登录为空(任一登录分支)
	public static final int E_WTSDK_NO_RET = -20256;

	// E_WTSDK_PK_LEN
	// 密钥长度错误
	public static final int E_WTSDK_PK_LEN = -20265;

	// E_WTSDK_NO_REG_LEN
	// 反馈注册数据长度错误
	public static final int E_WTSDK_NO_REG_LEN = -20266;

	// E_WTSDK_PUSH_REG
	// 推送服务注册失败
	public static final int E_WTSDK_PUSH_REG = -20267;

	// E_WTSDK_SYSTEM
	// 系统错误
	public static final int E_WTSDK_SYSTEM = -20268;

	// E_WTSDK_ENCODING
	// 编码出错
	public static final int E_WTSDK_ENCODING = -20269;

	// E_WTSDK_A1_DECRYPT
	// A1解密错误
	public static final int E_WTSDK_A1_DECRYPT = -20270;

	// E_WTSDK_TLV_DECRYPT
	// TLV 解密错误
	public static final int E_WTSDK_TLV_DECRYPT = -20271;

	// E_WTSDK_A1_INVALID
	// A1无效
	public static final int E_WTSDK_A1_INVALID = -20272;

	// E_WTSDK_PUSH_RECONNECT
	// 推送链接失败
	public static final int E_WTSDK_PUSH_RECONNECT = -20356;

	/**
	 * convertWtloginCode subtracts from this base, so a non-negative SDK code of 1 becomes -20001,
	 * which matches E_WT_WRONG_PASSWORD above.
	 */
	private static final int S_WTLOGIN_ERROR_START = -20000;

	/**
	 * 获取一个int错误码对应的错误消息
	 */
	public static String getErroMessage(int errCode) {
		// Passing a null default means an unmatched code falls through to the generic
		// default_error_msg text with the raw code appended.
		return getErroMessage(errCode, null);
	}
	
    /**
     * 获取一个int错误码对应的错误消息
     */
    public static String getErroMessage(int errCode, String dftErrorMsg) {
        // Zero stays the "not found" marker, because Resources.getIdentifier returns 0 when no
        // resource has the requested name.
        int msgId = 0;
        int responseStatusCode = errCode;
        
        // The context is dereferenced immediately, so the plugin context must be set before any
        // message lookup.
        Context context = QMiCommon.getPluginContext();
        Resources resource = context.getResources();
        if (resource != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("error_");
            // Negative codes add "minor_" and drop the sign, so -6 builds "error_minor_6", while a
            // positive 404 builds "error_404".
            if (errCode < 0) {
                sb.append("minor_");
                responseStatusCode = Math.abs(responseStatusCode);
            }
            sb.append(responseStatusCode);

            try {
                // The name is resolved in the plugin package's string resources, so each error
                // message must be declared there under exactly this built name.
                msgId = resource.getIdentifier(sb.toString(), "string", context.getPackageName());
                if (msgId != 0) {
                    return resource.getString(msgId);
                } else {
                    // A caller's default is used only when it is non-empty; otherwise the generic
                    // message gets the original signed code, giving text that ends in "(-6)" for a
                    // network timeout.
                    if (!TextUtils.isEmpty(dftErrorMsg)) {
                        return dftErrorMsg;
                    }
                    // 默认返回无法识别的错误
                    return resource.getString(R.string.default_error_msg) + "(" + errCode + ")";
                }
            } catch (Resources.NotFoundException e) {
            }
        }

        // The empty string is returned when the context has no Resources, or when getString throws
        // NotFoundException, for example because default_error_msg is missing.
        return "";
    }
    
    /**
     * Branch order matters because many of these types are IOException subclasses, including the
     * Apache exceptions, SSLPeerUnverifiedException, UnknownHostException and
     * FileNotFoundException. Each specific test must stay above the IOException test, and
     * IOException must stay above Exception, or the specific codes would never be returned.
     */
    public static int getErrorCodeFromException(Throwable throwable) {
        // A null throwable fails every instanceof test and keeps this value, and so does any Error
        // other than OutOfMemoryError.
        int errCode = HTTP_EXP_OTHER_EXCEPTION; 
        if (throwable instanceof ClientProtocolException) {
            errCode = HTTP_EXP_PROTOCOL_EXCEPTION; 
        } else if (throwable instanceof SSLPeerUnverifiedException) { 
            errCode = HTTP_EXP_SSL_PEER_UNVERIFIED_EXCEPTION; 
        } else if (throwable instanceof NoHttpResponseException) { 
            errCode = HTTP_EXP_NO_HTTP_RSP_EXCEPTION; 
        } else if (throwable instanceof UnknownHostException) { 
            errCode = HTTP_EXP_UNKNOW_HOST_EXCEPTION; 
        } else if (throwable instanceof ConnectionPoolTimeoutException) { 
            errCode = HTTP_EXP_CONNECT_POOL_TIMEOUT_EXCEPTION; 
        } else if (throwable instanceof ConnectTimeoutException) { 
            errCode = HTTP_EXP_CONNECT_TIMEOUT_EXCEPTION; 
        } else if (throwable instanceof IllegalStateException) { 
            errCode = HTTP_EXP_ILLEGAL_STATE_EXCEPTION; 
        } else if (throwable instanceof SocketException) { 
            errCode = HTTP_EXP_SOCKET_EXCEPTION; 
        } else if (throwable instanceof SocketTimeoutException) { 
            errCode = HTTP_EXP_SOCKET_TIMEOUT_EXCEPTION; 
        } else if (throwable instanceof FileNotFoundException) { 
            errCode = HTTP_EXP_FILE_NOT_FOUND_EXCEPTION; 
        } else if (throwable instanceof ConnectionClosedException) { 
            errCode = HTTP_EXP_CONNECT_CLOSED_EXCEPTION; 
        } else if (throwable instanceof IOException) { 
            errCode = HTTP_EXP_IO_EXCEPTION; 
        } else if (throwable instanceof Exception) { 
            errCode = HTTP_EXP_OTHER_EXCEPTION; 
        } else if (throwable instanceof OutOfMemoryError) { 
            errCode = HTTP_EXP_OOM; 
        }
        return errCode;
    }
    
    /**
     * Values already at or below -11000 pass through unchanged, so converting an already converted
     * code is harmless: 404 becomes -11404, and -11404 stays -11404. Any other input is subtracted
     * from -11000, so 500 becomes -11500.
     */
    public static int convertHttpErrorCode(int httpErrorCode) {
        if (httpErrorCode <= S_HTTP_ERROR_START) {
            return httpErrorCode;
        } else {
            return S_HTTP_ERROR_START - httpErrorCode;
        }
    }
    
    /**
     * A non-negative code c maps to -20000 - c, so 2 gives -20002 (E_WT_NEED_VERIFYCODE). A
     * negative c first becomes -744 - c, so -1000 gives 256 and then -20256 (E_WTSDK_NO_RET), and
     * -1016 gives -20272 (E_WTSDK_A1_INVALID).
     */
    public static int convertWtloginCode(int code) {
        return S_WTLOGIN_ERROR_START - (code >= 0 ? code : -744 - code);
    }

}
