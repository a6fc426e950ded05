/*
 * Reads the current login record from the MSDK library purely through reflection, so this code
 * compiles and loads without that library on the class path. getLoginInfo takes the platform, open
 * id and access token from a LoginRet filled by WGPlatform, then picks the app id from the WeGame
 * singleton according to the platform.
 */
package com.tencent.qqgamemi.login;

import com.tencent.component.utils.log.LogUtil;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MsdkReflectWrapper {

    //msdk 版本常量
    public static final String MSDK_VERSION_291 = "2.9.1";
    public static final String MSDK_VERSION_205 = "2.0.5";
    public static final String MSDK_VERSION_2145 = "2.14.5";
    public static final String MSDK_VERSION_2140 = "2.14.0";
    public static final String MSDK_VERSION_2149 = "2.14.9";

    //msdk 相关class 常量
    public static final String WGPLATFORM = "com.tencent.msdk.api.WGPlatform";
    public static final String LOGINRET = "com.tencent.msdk.api.LoginRet";
    public static final String WEGAME = "com.tencent.msdk.WeGame";

    private static String TAG = MsdkReflectWrapper.class.getSimpleName();

    /**
     * Plain holder for the reflected values; flatform keeps the raw platform code, and the values
     * 1 and 2 select the app id field in getLoginInfo.
     */
    static class LoginInfoWrapper {
        String appId;
        String accessToken;
        String openId;
        int flatform;

        @Override
        public String toString() {
            // the access token is masked so it never ends up in logs
            return "LoginInfoWrapper{" +
                    "appId='" + appId + '\'' +
                    ", accessToken='" + (accessToken == null ? null : "***") + '\'' +
                    ", openId='" + openId + '\'' +
                    ", flatform=" + flatform +
                    '}';
        }
    }

    /**
     * Returns null when any of the six caught reflection exceptions occurs; other runtime
     * exceptions, such as a ClassCastException from a field of another type, reach the caller.
     */
    public static LoginInfoWrapper getLoginInfo() {
        LoginInfoWrapper loginInfo = new LoginInfoWrapper();
        try {
            Class<?> WGPlatform = Class.forName(WGPLATFORM);
            Class<?> LoginRet = Class.forName(LOGINRET);
            Method WGgetLoginRecordMethod = WGPlatform.getMethod("WGGetLoginRecord", LoginRet);
            // newInstance needs an accessible no-argument LoginRet constructor; otherwise an
            // InstantiationException or IllegalAccessException ends in a null return.
            Object mLoginRet = LoginRet.newInstance();
            // The class object is passed as the receiver, which Method.invoke ignores only for a
            // static method; the return value is unused, and the fields below are read from
            // mLoginRet after this call.
            WGgetLoginRecordMethod.invoke(WGPlatform, mLoginRet);
            Field  flatformField = LoginRet.getField("platform");
            // The boxed Integer is unboxed into an int, so a null platform throws a
            // NullPointerException that none of the catch blocks handle.
            loginInfo.flatform  = (Integer) flatformField.get(mLoginRet);
            Field  openIdField = LoginRet.getField("open_id");
            loginInfo.openId  = (String) openIdField.get(mLoginRet);
            Method getAccessTokenMethod = LoginRet.getMethod("getAccessToken");
            loginInfo.accessToken  = (String ) getAccessTokenMethod.invoke(mLoginRet);

            Class<?> WeGame = Class.forName(WEGAME);
            Method instance = WeGame.getMethod("getInstance");
            Object mWeGame = instance.invoke(WeGame);
            // For any platform other than 2 or 1, appId stays null while the other fields are
            // still returned.
            if(loginInfo.flatform == 2){//qq login
                Field QQ_APPID_Field = WeGame.getField("qq_appid");
                loginInfo.appId = (String) QQ_APPID_Field.get(mWeGame);
            }else if(loginInfo.flatform == 1){//wx login
                Field WX_APPID_Field = WeGame.getField("wx_appid");
                loginInfo.appId = (String) WX_APPID_Field.get(mWeGame);
            }
            LogUtil.i("logininfowrapper","loginInfo:"+loginInfo.toString());
            return loginInfo;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            LogUtil.e(TAG, "getLoginInfo ClassNotFoundException fail: " + e.getMessage());
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            LogUtil.e(TAG, "getLoginInfo InvocationTargetException fail: " + e.getMessage());
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            LogUtil.e(TAG, "getLoginInfo NoSuchMethodException fail: " + e.getMessage());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            LogUtil.e(TAG, "getLoginInfo IllegalAccessException fail: " + e.getMessage());
        } catch (InstantiationException e) {
            e.printStackTrace();
            LogUtil.e(TAG, "getLoginInfo InstantiationException fail: " + e.getMessage());
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            LogUtil.e(TAG, "getLoginInfo NoSuchFieldException fail: " + e.getMessage());
        }
        return null;
    }

}
