/*
 * Connects Unity to the APMidasPayAPI payment library. InitInstance builds one shared instance
 * once the MSDK login record holds an open id, and OpenPay and GetMpInfo are the entry points.
 * Every outcome becomes a MidasCallBackInfo sent as JSON to the MidasMessage object's
 * MidasCallBack method. Each request is filled from the current login record by FillRequestData,
 * then set up per pay type in OpenService. The environment is global to the library, so each entry
 * point sets it again before launching.
 */
package com.tencent.pay;

import android.app.Activity;
import android.util.Log;

import com.tencent.WeFire.resources.R;
import com.tencent.midas.api.APMidasPayAPI;
import com.tencent.midas.api.APMidasResponse;
import com.tencent.midas.api.IAPMidasNetCallBack;
import com.tencent.midas.api.IAPMidasPayCallBack;
import com.tencent.midas.api.request.APMidasBaseRequest;
import com.tencent.midas.api.request.APMidasGameRequest;
import com.tencent.midas.api.request.APMidasMonthRequest;
import com.tencent.midas.api.request.APMidasNetRequest;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.TokenRet;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.msdk.consts.EPlatform;
import com.tencent.msdk.tools.Logger;
import com.unity3d.player.UnityPlayer;

public class MidasPay implements IAPMidasPayCallBack {

	/**
	 * Stays null until InitInstance finds a usable login record, so repeated InitInstance calls
	 * retry construction.
	 */
	public static MidasPay Instance = null;

	public Activity m_MainActivity = null;

	// 固定金额面额
	public static int FIXED_DIAMOND = 1;
	public static int FIXED_DIAMOND_MP = 2;// 含营销
	public static int FIXED_MONTHCARD = 3;
	public static int QQ_VIP = 4;
	
	// 米大师 offerId
	private String offerId = "YOUR_OFFER_ID";


	/**
	 * 这里根据项目的详情进行初始化
	 * @param activity
	 * @param env
	 * @param zoneId
	 */
	public MidasPay(Activity activity, int env, String zoneId) {
		// The library is initialized with a game request built from the current login record, so
		// construction relies on MSDK login having happened first.
		m_MainActivity = activity;
		APMidasGameRequest req = new APMidasGameRequest();
		FillRequestData(req, zoneId);

		SetPayEnv(env);

		APMidasPayAPI.init(m_MainActivity, req);
		APMidasPayAPI.setLogEnable(false);
	}

	public static void InitInstance(Activity activity, int env, String zoneId) {
		// Only the first successful call creates the instance; an open_id that is null or shorter
		// than 10 characters leaves Instance null so a later call can try again.
		if (Instance == null) {
			// MSDK登录后才初始化Midas
			LoginRet loginRet = new LoginRet();
			WGPlatform.WGGetLoginRecord(loginRet);
			if (loginRet.open_id != null && loginRet.open_id.length() >= 10) {
				Instance = new MidasPay(activity, env, zoneId);
			}
		}
	}

	private void SetPayEnv(int env) {
		// 设置环境
		if (env > 0) {
			APMidasPayAPI.setEnv("release"); // 设置米大师支付环境： test表示测试环境,release表示发布环境
		} else {
			APMidasPayAPI.setEnv("test"); // 设置米大师支付环境： test表示测试环境,release表示发布环境
		}
	}

	public void OpenPay(int payEnv, int payType, String zoneId, String arg0, String discountType, String discountUrl) {
		if (m_MainActivity != null) {
			// Setting the environment on every call lets each payment choose test or release,
			// since the setting lives in APMidasPayAPI rather than in this object.
			SetPayEnv(payEnv);
			OpenService(payType, zoneId, arg0, discountType, discountUrl);
		} else {
			Log.w("WeFFF", "m_MainActivity is null");
		}
	}

	/**
	 * 用来封装米大师请求请求参数
	 * @param request
	 * @param zoneId
	 */
	private void FillRequestData(APMidasBaseRequest request, String zoneId) {
		LoginRet loginRet = new LoginRet();
		WGPlatform.WGGetLoginRecord(loginRet);

		// offerId 的获取
		request.offerId = offerId;

		request.openId = loginRet.open_id;
		// 从登录记录中遍历，获取accessToken
		for (TokenRet token : loginRet.token) {
			switch (token.type) {
			case 2:
				request.openKey = token.value;
				break;
			case 3:
				request.openKey = token.value;
				break;
			}
		}

		// Login platforms other than QQ and Weixin leave sessionId and sessionType unset.
		if (loginRet.platform == EPlatform.ePlatform_QQ.ordinal()) {
			request.sessionId = "openid";
			request.sessionType = "kp_actoken";
		} else if (loginRet.platform == EPlatform.ePlatform_Weixin.ordinal()) {
			request.sessionId = "hy_gameid";
			request.sessionType = "wc_actoken";
		}
		request.pf = loginRet.pf; // pf的获取
		request.pfKey = loginRet.pf_key; // pfKey的获取

		// 待充值的账户类型
		// 默认common
		request.acctType = "common";
		
		// 游戏分区id
		request.zoneId = zoneId;

		// 用户充值商品的数量
		request.saveValue = "";

		// 用来标记用户可否修改购买的数量
		request.isCanChange = true;

		// 网络请求不启用扫码支付
		if (!(request instanceof APMidasNetRequest)) {
			// 启用扫码支付的特殊参数“reserv”：“enableScanPay=1”
			request.reserv = "enableScanPay=1";
			Logger.d("request.reserv = " + request.reserv);
		}
	}

	private void OpenService(int payType, String zoneId, String arg0, String discountType, String discountUrl) {
		Logger.d("OpenService payType = " + payType + "   " + arg0);

		// arg0 carries the amount for a fixed diamond purchase, the scan-pay channel for the
		// marketing purchase, and the membership kind for QQ_VIP.
		if (payType == FIXED_DIAMOND) {
			APMidasGameRequest req = new APMidasGameRequest();
			FillRequestData(req, zoneId);
			req.resId = R.drawable.sample_yuanbao;
			req.saveValue = arg0;
			// FillRequestData set isCanChange true and saveValue empty, so these assignments must
			// come after it to fix the amount.
			req.isCanChange = false;
			APMidasPayAPI.launchPay(m_MainActivity, req, this);
		} else if (payType == FIXED_DIAMOND_MP) {
			APMidasGameRequest req = new APMidasGameRequest();
			FillRequestData(req, zoneId);
			req.resId = R.drawable.sample_yuanbao;
			req.saveValue = "1";
			req.isCanChange = false;
			// 设置扫码支付渠道: 参数为bank或者wechat
			if (arg0.equals("wechat")) {
				req.mpInfo.payChannel = "wechat";
			} else {
				req.mpInfo.payChannel = "bank";
			}
			// 设置拉取到优惠信息结构体
			req.mpInfo.discountType = discountType;
			req.mpInfo.discountUrl = discountUrl;

			APMidasPayAPI.launchPay(m_MainActivity, req, this);

		} else if (payType == FIXED_MONTHCARD) {
			// 月卡不做处理
		} else if (payType == QQ_VIP) {
			// Month requests take membership fields instead of saveValue; an unrecognized arg0
			// logs and returns before launchPay, so no callback reaches Unity.
			APMidasMonthRequest req = new APMidasMonthRequest();

			FillRequestData(req, zoneId);

			// 设置包月参数 serviceCode、serviceName、remark、serviceType、resId
			if (arg0.equals("VIP")) {
				req.resId = R.drawable.sample_xxjzgw;
				req.serviceName = "/续费QQ会员";
				req.serviceCode = "LTMCLUB";
				req.serviceType = 1;
				req.remark = "aid=mvip.youxi.inside.qmtj_1000001286";
			} else if (arg0.equals("CJVIP")) {
				req.resId = R.drawable.sample_mofaquan;
				req.serviceName = "/续费超级QQ会员";
				req.serviceCode = "CJCLUBT";
				req.serviceType = 1;
				req.remark = "aid=mvip.youxi.inside.qmtj_1000001286";
			} else if (arg0.equals("VIP_TO_CJVIP")) {
				req.resId = R.drawable.sample_mofaquan;
				req.serviceName = "/续费超级QQ会员";
				req.serviceCode = "CJCLUBT";
				req.serviceType = 3;
				req.remark = "aid=mvip.youxi.inside.qmtj_1000001286";
			} else {
				Logger.e("OpenService QQ VIP ARG0 IS ERROR = " + arg0);
				return;
			}

			APMidasPayAPI.launchPay(m_MainActivity, req, this);

		}
	}

	/**
	 * Requests marketing info through a net request; FillRequestData skips reserv for
	 * APMidasNetRequest, so scan pay is not asked for here. Success sends DRMMpInfoSuccess with
	 * the info in drmMpInfo, while stop and error both send DRMMpInfoFailue.
	 */
	public void GetMpInfo(int payEnv, String zoneId) {
		SetPayEnv(payEnv);

		APMidasNetRequest request = new APMidasNetRequest();
		FillRequestData(request, zoneId);

		// 以下是拉取营销信息参数.
		request.reqType = APMidasNetRequest.NET_REQ_MP;

		// 拉取营销信息参数结束
		APMidasPayAPI.launchNet(m_MainActivity, request, new IAPMidasNetCallBack() {

			@Override
			public void MidasNetFinish(String reqType, String mpInfo) {
				Logger.d("MidasPay.MidasNetFinish", "拉取营销信息 onFinish");
				MidasCallBackInfo result = new MidasCallBackInfo();
				result.type = MidasCallBackInfo.DRMMpInfoSuccess;
				result.drmMpInfo = mpInfo;
				UnityPlayer.UnitySendMessage("MidasMessage", "MidasCallBack", result.GetJsonStr());
			}

			@Override
			public void MidasNetStop(String reqType) {
				Logger.d("MidasPay.MidasNetStop", "拉取营销信息 MidasNetStop");
				MidasCallBackInfo result = new MidasCallBackInfo();
				result.type = MidasCallBackInfo.DRMMpInfoFailue;
				UnityPlayer.UnitySendMessage("MidasMessage", "MidasCallBack", result.GetJsonStr());
			}

			@Override
			public void MidasNetError(String reqType, int errorCode, String errorMsg) {
				Logger.d("MidasPay.MidasNetError", "拉取营销信息 onError");
				MidasCallBackInfo result = new MidasCallBackInfo();
				result.type = MidasCallBackInfo.DRMMpInfoFailue;
				result.extErrorCode = errorCode;
				result.extErrorMsg = errorMsg;
				UnityPlayer.UnitySendMessage("MidasMessage", "MidasCallBack", result.GetJsonStr());
			}
		});
	}

	@Override
	public void MidasPayCallBack(APMidasResponse response) {
		Logger.d("MidasPayCallBack", "resultCode:" + response.resultCode);
		
		Log.e("WeFFF","MidasPayCallBack " + response.resultInerCode + "   " + response.resultMsg + "    " + response.getExtendInfo());
		MidasCallBackInfo result = new MidasCallBackInfo();
		// resultCode 0, 2, 3 and -1 map to success, cancel, parameter error and error; any other
		// code leaves type at its default 0, which equals PAYRESULT_ERROR.
		switch (response.resultCode) {
		case 0:
			result.type = MidasCallBackInfo.PAYRESULT_SUCC;	
			break;
		case 2:
			result.type = MidasCallBackInfo.PAYRESULT_CANCEL;
			break;
		case 3:
			result.type = MidasCallBackInfo.PAYRESULT_PARAMERROR;
			break;
		case -1:
			result.type = MidasCallBackInfo.PAYRESULT_ERROR;
			break;
		}
		result.extErrorMsg = response.resultMsg;
		// The internal code and message are forwarded whatever the result, so Unity sees them on
		// success too.
		result.extErrorCode = response.resultInerCode;
		UnityPlayer.UnitySendMessage("MidasMessage", "MidasCallBack", result.GetJsonStr());
	}

	@Override
	public void MidasPayNeedLogin() {
		Logger.d("MidasPay.MidasPayNeedLogin", "MidasPayNeedLogin登录票据过期，请重新登录");
		MidasCallBackInfo result = new MidasCallBackInfo();
		result.type = MidasCallBackInfo.LOGIN_EXPIRY;
		// An empty string rather than null keeps extErrorMsg present in the JSON.
		result.extErrorMsg = "";
		UnityPlayer.UnitySendMessage("MidasMessage", "MidasCallBack", result.GetJsonStr());
	}
}
