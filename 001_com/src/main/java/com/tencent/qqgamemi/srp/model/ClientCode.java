/*
 * Defines the integer result codes the SDK layer returns and turns them into display text. The
 * codes are grouped by range: small negatives for general and upload failures, -10001 to -10014
 * for exceptions caught during HTTP work, values from -11000 downward for HTTP status codes, and
 * -20000 and below for login (wtlogin) and its SDK. convertHttpErrorCode, convertWtloginCode and
 * getErrorCodeFromException fold raw status values, login codes and thrown exceptions into these
 * ranges. getErroMessage then looks up a localized string for any code by building a resource name
 * from its number.
 */
package com.tencent.qqgamemi.srp.model;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.tencent.qqgame.framework.R;
import com.tencent.qqgamemi.QMiCommon;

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

public class ClientCode
{
	// ////////////////////////////////////////////////////////////////////////////////////////
	// Description: 录客户端的返回码定义, 说明 : sdk 接口错误码定义为 int32 类型
	// ////////////////////////////////////////////////////////////////////////////////////////
	public static final int SUCCESS = 0; // 正常,表示SDK工作正常
	/**
	 * General failures use small negatives from -1 to -10, below SUCCESS (0) and above the HTTP
	 * exception range that starts just under -10000.
	 */
	public static final int NETWORK_UNREACHABLE = -1; // 网络不通
	public static final int TRANSFER_DECODE_FAIL = -2; // 应答包解析失败
	public static final int BUSINESS_EXCEPTION = -3; // 业务层逻辑引起的异常
	public static final int NETWORK_NEED_WIFI_AUTHORIZATION = -4;// 是否允许非WIFI网络操作
	public static final int HTTP_RESPONSE_DECODE_FAIL = -5; // HTTP应答包解析失败
	public static final int NETWORK_TIMEOUT = -6; // 网络超时
	public static final int NETWORK_CONTENT_TYPE_MISMATCH = -7;// contentType不匹配
	public static final int NETWORK_STORAGE_NOT_ENOUGH = -8;// 网络存储不足
	public static final int NETWORK_REQUEST_CANCLED = -9; // 取消网络请求
	public static final int PROTOCOL_MERGE_REQUEST_NO_RESP = -10; // 合并的请求没有对应的
																	// resp
																	// 包
	public static final int HTTP_EXP_PROTOCOL_EXCEPTION = -10001; // HTTP异常
																	// ClientProtocolException
	public static final int HTTP_EXP_SSL_PEER_UNVERIFIED_EXCEPTION = -10002;// HTTP异常
																			// SSLPeerUnverifiedException
	public static final int HTTP_EXP_NO_HTTP_RSP_EXCEPTION = -10003;// HTTP异常
																	// NoHttpResponseException
	public static final int HTTP_EXP_UNKNOW_HOST_EXCEPTION = -10004;// HTTP异常
																	// UnknownHostException
	public static final int HTTP_EXP_CONNECT_POOL_TIMEOUT_EXCEPTION = -10005;// HTTP异常
																				// ConnectionPoolTimeoutException
	public static final int HTTP_EXP_CONNECT_TIMEOUT_EXCEPTION = -10006;// HTTP异常
																		// ConnectTimeoutException
	public static final int HTTP_EXP_ILLEGAL_STATE_EXCEPTION = -10007;// HTTP异常
																		// IllegalStateException
	public static final int HTTP_EXP_SOCKET_EXCEPTION = -10008; // HTTP异常
																// SocketException
	public static final int HTTP_EXP_SOCKET_TIMEOUT_EXCEPTION = -10009;// HTTP异常
																		// SocketTimeoutException
	public static final int HTTP_EXP_FILE_NOT_FOUND_EXCEPTION = -10010;// HTTP异常
																		// FileNotFoundException
	public static final int HTTP_EXP_CONNECT_CLOSED_EXCEPTION = -10011;// HTTP异常
																		// ConnectionClosedException
	public static final int HTTP_EXP_IO_EXCEPTION = -10012;
	/**
	 * Fallback from getErrorCodeFromException for any throwable that none of the more specific
	 * checks matches, including null.
	 */
	public static final int HTTP_EXP_OTHER_EXCEPTION = -10013;
	/**
	 * Returned for OutOfMemoryError, which is an Error rather than an Exception.
	 */
	public static final int HTTP_EXP_OOM = -10014; // Java Out Of Memory
	/**
	 * Codes -100 to -105 cover URL and upload failures and sit between the general codes and the
	 * HTTP exception range.
	 */
	public static final int HTTP_URL_ILLEGAL = -100; // 错误的URL
	public static final int UPLOAD_APPY_NO_RSP = -101; // 上传申请没有回包
	public static final int UPLOAD_CONTENT_PARSE_FAILED = -102; // 上传内容解析失败
	public static final int UPLOAD_CONTENT_PARSE_IOEXCEPTION = -103; // 上传内容解析IO异常
	public static final int UPLOAD_CONTENT_WRAP_DATA_FAILED = -104; // 上传内容转换为二进制数据失败
	public static final int UPLOAD_CONTENT_READ_PIECE_DATA_FAILED = -105; // 上传内容读取分片数据失败

	/**
	 * Base for login codes: convertWtloginCode subtracts from it, and the E_WT_WTLOGIN_ and popup
	 * constants below add a negated hex offset to it.
	 */
	private static final int S_WTLOGIN_ERROR_START = -20000; // wtlogin错误码起始
	private static final int S_HTTP_EXCEPTION_START = -10000; // http异常错误码起始
	/**
	 * convertHttpErrorCode folds HTTP status codes into values at or below this base.
	 */
	private static final int S_HTTP_ERROR_START = -11000; // http错误码起始

	/**
	 * Fixed login codes run from -20001 to -20016 but are not listed in numeric order; for
	 * example, -20006 comes before -20005.
	 */
	public final static int E_WT_WRONG_PASSWORD = (-20001); // 密码错误
	public final static int E_WT_NEED_VERIFYCODE = (-20002); // 需要验证码(回选)
	public final static int E_WT_CLIENTCLG_FAILED = (-20003);// QQ中心clientclg验证失败
	public final static int E_WT_WRONG_VERIFY_CODE = (-20004); // 验证码错误
	public final static int E_WT_INFO_LACK = (-20006);
	public final static int E_WT_ILLEGAL_ACCOUNT_NAME = (-20005);
	public final static int E_WT_LOGIN_NOT_ALLOWED = (-20007);
	public final static int E_WT_ILLEGAL_APPID = (-20008);
	public final static int E_WT_LOGIN_PACKAGE_ERROR = (-20009);
	public final static int E_WT_LOGIN_TOO_OFTEN = (-20010);
	public final static int E_WT_ILLEGAL_SIG_REQUEST = (-20011);// 没有密码登录来建立签名密钥
	// 需要账号名
	public final static int E_WT_NEED_ACCOUNT_NAME = (-20012);
	public final static int E_WT_EXPIRED_ERROR = (-20016);
	public final static int E_WT_WTLOGIN_OTHERERROR = (-20014);
	public final static int E_WT_A2_EXPIRED = (-20015);// 由不同IP登录的A2过期
	// WTLOGIN_ERROR:
	public final static int E_WT_WTLOGIN_SECURITY_CENTER_ERROR = S_WTLOGIN_ERROR_START + (-0x0080);
	public final static int E_WT_WTLOGIN_SESSION_ERROR = S_WTLOGIN_ERROR_START + (-0x0081);
	public final static int E_WT_WTLOGIN_ACCOUNT_NAME_ERROR = S_WTLOGIN_ERROR_START + (-0x0082);
	public final static int E_WT_WTLOGIN_DBSERVER_ERROR = S_WTLOGIN_ERROR_START + (-0x0083);
	public final static int E_WT_WTLOGIN_PTLOGIN_ERROR = S_WTLOGIN_ERROR_START + (-0x0084);
	public final static int E_WT_WTLOGIN_CLIENTCLG_DENIED = S_WTLOGIN_ERROR_START + (-0x0085);
	public final static int E_WT_WTLOGIN_OPENSYSTEM_ERROR = S_WTLOGIN_ERROR_START + (-0x0086);
	// POPUP:
	public final static int E_WT_ACCOUNT_IN_BLACKLIST = S_WTLOGIN_ERROR_START + (-0x0021);// 不再验证账号
	public final static int E_WT_NEED_SMS_VERIFYCODE = S_WTLOGIN_ERROR_START + (-0x00A0);// 发送短信请求
	public final static int E_WT_SERVER_INNER_TIMEOUT = S_WTLOGIN_ERROR_START + (-0x009A);// 服务器内部超时
	public final static int E_WT_SMS_TOO_OFTEN = S_WTLOGIN_ERROR_START + (-0x00A1);// 本月超过三条
	public final static int E_WT_SMS_REQUEST_FAILED = S_WTLOGIN_ERROR_START + (-0x00A2);// 二代验证服务错误
	public final static int E_WT_SMS_VERIFY_FAILED = S_WTLOGIN_ERROR_START + (-0x00A3);// OburSms错误
	public final static int E_WT_ACCOUNT_IS_DENIED = S_WTLOGIN_ERROR_START + (-0x0028);// 帐号被禁
	public final static int E_WT_ACCOUNT_IS_DENIED_FOR_STAFF = S_WTLOGIN_ERROR_START + (-0x0071);// 帐号被禁
	public final static int E_WT_ACCOUNT_IS_FROZEN = S_WTLOGIN_ERROR_START + (-0x0020);// 帐号被冻结
	public final static int E_WT_WTLOGIN_NOT_ALLOWED = S_WTLOGIN_ERROR_START + (-0x0040);// 帐号被异地冻结
	public final static int E_WT_ACCOUNT_IS_LOCKED = S_WTLOGIN_ERROR_START + (-0x002A);// 角色拒绝登录
	public final static int E_WT_ACCOUNT_SERVICE_EXPIRED = S_WTLOGIN_ERROR_START + (-0x0029);// 业务到期
	public final static int E_WT_ACCOUNT_IS_NOT_TENPAY = S_WTLOGIN_ERROR_START + (-0x002B);// 非tenpay的uin不能请求tenpay的
	// cookie
	public final static int E_WT_TENPAY_DENIED = S_WTLOGIN_ERROR_START + (-0x002C);// 请求tenpay
	public final static int E_WT_NO_PERMISSION_FOR_SIGS = S_WTLOGIN_ERROR_START + (-0x0030);// 无接口权限
	/**
	 * -20000 - 0x12 = -20018, the same value that convertWtloginCode(18) produces.
	 */
	public final static int E_WT_ACCOUNT_NOT_EXIST = S_WTLOGIN_ERROR_START + (-0x0012);// 帐号不存在
	// ////////////////////////////////////////////////////////////////////////////////////////
	// 1 SDK_ERROR 错误码
	// ////////////////////////////////////////////////////////////////////////////////////////
	public final static int E_WTSDK_SUCCESS_BUT_NULL_A2 = -20510;// 业务成功，A2为全0
	public final static int E_WTSDK_NETWORK_UNREACHABLE = -20509;// 网络不通
	public final static int E_WTSDK_A1_INVALID = -20272;// 本地a1数据非法
	public final static int E_WTSDK_A1_DECRYPT = -20270;// 解密a1失败(非法的A1)
	public final static int E_WTSDK_TLV_DECRYPT = -20271;// 解密0x106失败
	public final static int E_WTSDK_ENCODING = -20269;// 编码失败
	public final static int E_WTSDK_SYSTEM = -20268;// 系统错误
	public final static int E_WTSDK_PUSH_REG = -20267;// PUSH注册失败
	public final static int E_WTSDK_NO_REG_LEN = -20266;// 没有GCM_REGID数据
	public final static int E_WTSDK_PK_LEN = -20265;// PK 长度错误
	public final static int E_WTSDK_INVALID_NAME = -20264;// 帐号错误
	public final static int E_WTSDK_DNS = -20263;// DNS解析失败
	public final static int E_WTSDK_NO_TGT = -20262;// 没TGT
	public final static int E_WTSDK_TLV_VERIFY = -20261;// TLV检查错误
	public final static int E_WTSDK_NO_KEY = -20260;// 没有KEY
	public final static int E_WTSDK_NO_UIN = -20259;// 没有UIN
	public final static int E_WTSDK_DECRYPT = -20258;// 解密失败
	public final static int E_WTSDK_PENDING = -20257;// 有业务在进行中
	public final static int E_WTSDK_NO_RET = -20256;// 没有结果返回
	public final static int E_WTSDK_PUSH_RECONNECT = -20356;// PUSH重连
	public final static int E_WTSDK_IS_BUSY = -20511;// 正常的忙
	public final static int E_WTSDK_FATAL_EXCEPTION = -20512;// 致命异常

	/**
	 * Passes no fallback text, so an unmapped code falls through to the generic message with the
	 * code appended.
	 */
	static public String getErroMessage(int errorCode)
	{
		return getErroMessage(errorCode, null);
	}
	
	/**
	 * Returns the string resource for the code if one exists, else defaultErroMsg when it is
	 * non-empty, else the generic default_error_msg followed by the code in parentheses. Returns
	 * an empty string when no Resources are available or a lookup throws
	 * Resources.NotFoundException.
	 */
	static public String getErroMessage(int errorCode, String defaultErroMsg)
	{
		Context context = QMiCommon.getPluginContext();
		Resources res = context.getResources();
		String errStr = "";
		if (res != null)
		{
			int resId = 0;
			StringBuilder sb = new StringBuilder();
			sb.append("error_");
			// Android resource names cannot contain a minus sign, so negative codes get a minor_
			// marker: -10006 becomes error_minor_10006, while 200 becomes error_200.
			if (errorCode < 0)
			{
				sb.append("minor_");
			}
			sb.append(Math.abs(errorCode));
			try
			{
				// getIdentifier returns 0 when the plugin package has no string with this name,
				// and that 0 selects the fallbacks below.
				resId = res.getIdentifier(sb.toString(), "string", context.getPackageName());
				if (resId != 0)
				{
					errStr = res.getString(resId);
				}
				else if (!TextUtils.isEmpty(defaultErroMsg))
				{
					errStr = defaultErroMsg;
				}
				else
				{
					// 没有设置默认的错误提示，使用默认的错误提示并附上错误码
					errStr = res.getString(R.string.default_error_msg) + "(" + errorCode + ")";
				}
			}
			catch (Resources.NotFoundException e)
			{
			}
		}
		// Stays empty if a lookup threw, because the catch leaves errStr unchanged.
		return errStr;
	}

	/**
	 * Raw HTTP statuses are mapped below -11000: 404 becomes -11000 - 404 = -11404. Values already
	 * at or below -11000 are returned unchanged, so converting twice gives the same result.
	 */
	public static int convertHttpErrorCode(int iHttpStateCode)
	{
		if (iHttpStateCode <= S_HTTP_ERROR_START)
		{
			return iHttpStateCode;
		}
		else
		{
			return S_HTTP_ERROR_START - iHttpStateCode;
		}
	}

	/**
	 * A positive login code maps to -20000 minus the code; for example, 0x80 = 128 gives -20128,
	 * which matches E_WT_WTLOGIN_SECURITY_CENTER_ERROR.
	 */
	public static int convertWtloginCode(int iWtErrorCode)
	{
		if (iWtErrorCode < 0)
		{
			// A negative code is first rebased against 744: -1 becomes -743, so the result is
			// -20000 + 743 = -19257, above the login range.
			iWtErrorCode = -744 - iWtErrorCode;
		}
		return S_WTLOGIN_ERROR_START - iWtErrorCode;
	}

	/**
	 * Tests instanceof in order, so the first matching branch wins; null matches nothing and
	 * yields HTTP_EXP_OTHER_EXCEPTION.
	 */
	public static int getErrorCodeFromException(Throwable e)
	{
		int iErrorCode;

		if (e instanceof ClientProtocolException)
		{
			iErrorCode = HTTP_EXP_PROTOCOL_EXCEPTION;
		}
		else if (e instanceof SSLPeerUnverifiedException)
		{
			iErrorCode = HTTP_EXP_SSL_PEER_UNVERIFIED_EXCEPTION;
		}
		else if (e instanceof NoHttpResponseException)
		{
			iErrorCode = HTTP_EXP_NO_HTTP_RSP_EXCEPTION;
		}
		else if (e instanceof UnknownHostException)
		{
			iErrorCode = HTTP_EXP_UNKNOW_HOST_EXCEPTION;
		}
		else if (e instanceof ConnectionPoolTimeoutException)
		{
			iErrorCode = HTTP_EXP_CONNECT_POOL_TIMEOUT_EXCEPTION;
		}
		else if (e instanceof ConnectTimeoutException)
		{
			iErrorCode = HTTP_EXP_CONNECT_TIMEOUT_EXCEPTION;
		}
		else if (e instanceof IllegalStateException)
		{
			iErrorCode = HTTP_EXP_ILLEGAL_STATE_EXCEPTION;
		}
		else if (e instanceof SocketException)
		{
			iErrorCode = HTTP_EXP_SOCKET_EXCEPTION;
		}
		else if (e instanceof SocketTimeoutException)
		{
			iErrorCode = HTTP_EXP_SOCKET_TIMEOUT_EXCEPTION;
		}
		else if (e instanceof FileNotFoundException)
		{
			iErrorCode = HTTP_EXP_FILE_NOT_FOUND_EXCEPTION;
		}
		else if (e instanceof ConnectionClosedException)
		{
			iErrorCode = HTTP_EXP_CONNECT_CLOSED_EXCEPTION;
		}
		else if (e instanceof IOException)
		{
			iErrorCode = HTTP_EXP_IO_EXCEPTION;
		}
		else if (e instanceof OutOfMemoryError)
		{
			iErrorCode = HTTP_EXP_OOM;
		}
		else if (e instanceof Exception)
		{
			iErrorCode = HTTP_EXP_OTHER_EXCEPTION;
		}
		else
		{
			iErrorCode = HTTP_EXP_OTHER_EXCEPTION;
		}
		return iErrorCode;
	}
}
