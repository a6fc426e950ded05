package com.tencent.qqgamemi.mgc.connection;

/**
 * 鉴权包
 */
public class SSOTicket {	
	/**QQ号码/微信Id*/
	public long qqNumber;
	/**QQ appid*/
	public int qqAppId;
	
	/**QQ的key*/
	public byte[] qqStKey;
	
	/**QQ的sig*/
	public byte[] qqStSig;
	
	/**微信的AccessToken*/
	public String wxAccessToken;
	
	public long openAppId;
	
	/**微信的openid*/
	public String wxOpenId;
	/**
	 * 鉴权方式
	 */
	public SSOAuthType 	authType;
	
	/**
	 * 分区ID
	 */
	public int 	areaId;
}
