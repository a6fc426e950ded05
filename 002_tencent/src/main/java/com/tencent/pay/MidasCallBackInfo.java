/*
 * Holds one payment or marketing-info result and turns it into the JSON string that MidasPay sends
 * to Unity through UnitySendMessage; the static ints are the values placed in type.
 */
package com.tencent.pay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  回调结果定义
 */
public class MidasCallBackInfo {
    static public int PAYRESULT_SUCC = 1; // 支付成功
    static public int PAYRESULT_CANCEL = 2; // 支付取消
    static public int PAYRESULT_ERROR = 0;
    static public int PAYRESULT_PARAMERROR = 3;
    static public int LOGIN_EXPIRY = 4;
    static public int DRMMpInfoFailue = 5;
    static public int DRMMpInfoSuccess = 6;
    
	public  int type;		//参考上面的类型
	public  int extErrorCode;//extErrorCode错误码
	public  String extErrorMsg;//extErrorMsg错误信息
	public String drmMpInfo; //营销信息
	/**
	 * 生成发送给unity 的 json格式数据
	 *  {
	 *  	"type": type,
	 *  	"extErrorCode" : extErrorCode,
	 *  	"extErrorMsg" : extErrorMsg,
	 *  	"drmMpInfo" : drmMpInfo
	 *  }
	 */
	public String GetJsonStr()
	{
		//json数据
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("type", this.type);
			jsonObject.put("extErrorCode", this.extErrorCode);
			// JSONObject.put with a null value drops the key, so an unset extErrorMsg or drmMpInfo
			// is simply absent; a bare success gives {"type":1,"extErrorCode":0}.
			jsonObject.put("extErrorMsg", extErrorMsg);
			jsonObject.put("drmMpInfo", drmMpInfo);
		} catch (JSONException jsone) {
			jsone.printStackTrace();
		}
		
		return jsonObject.toString();	
	}

}
