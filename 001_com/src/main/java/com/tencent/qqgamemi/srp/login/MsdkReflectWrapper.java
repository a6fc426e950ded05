/*
 * Reads the current login record (platform, openId, access token, app id) from an MSDK library
 * loaded at run time, using reflection so that none of its classes is needed at compile time.
 * getLoginInfo picks one of three paths from MsdkVersionChecker. getMsdkLoginInfo chains
 * fillLoginRecord and then fillAppId on one LoginInfoWrapper. getWGLoginInfo does both steps
 * inline, with WeGame as the app id source. getLegacyLoginInfo reads a single LoginInfo object. In
 * the first two paths the app id field is chosen from platform, so the login record must be read
 * before the app id; each path logs the reflection failures it catches and returns null for them.
 */
package com.tencent.qqgamemi.srp.login;

import com.tencent.component.utils.log.LogUtil;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * MSDK反射工具类，用于获取msdk各个版本的登录信息
 */
public class MsdkReflectWrapper {
    private static String TAG = MsdkReflectWrapper.class.getSimpleName();

    /**
     * 获取登录信息
     */
    public static LoginInfoWrapper getLoginInfo() {
        // The checks run in order, so when useMsdkEnv and useWGPlatform are both true the MSDKEnv
        // path wins; the legacy path is used only when neither holds.
        if (MsdkVersionChecker.useMsdkEnv()) {
            return getMsdkLoginInfo();
        } else if (MsdkVersionChecker.useWGPlatform()) {
            return getWGLoginInfo();
        } else {
            return getLegacyLoginInfo();
        }
    }

    /**
     * 通过 WGPlatform 和 WeGame 获取登录信息
     */
    private static LoginInfoWrapper getWGLoginInfo() {
        // Returned only when every reflective step succeeds; on a caught failure this partly
        // filled object is dropped and null is returned instead.
        LoginInfoWrapper loginInfo = new LoginInfoWrapper();
        try {
            Class<?> wgClass = Class.forName("com.tencent.msdk.api.WGPlatform");
            Class<?> loginInfoClass = Class.forName("com.tencent.msdk.api.LoginRet");
            // WGGetLoginRecord is given a fresh LoginRet made with its no-arg constructor, and
            // that instance's fields are read back after the call.
            Method methodGetLoginRecord = wgClass.getMethod("WGGetLoginRecord", loginInfoClass);
            Object loginRetInstance = loginInfoClass.newInstance();
            // The Class object is passed as receiver, which Method.invoke ignores only for static
            // methods; for an instance method the call would throw IllegalArgumentException.
            methodGetLoginRecord.invoke(wgClass, loginRetInstance);

            loginInfo.platform = (Integer) (loginInfoClass.getField("platform").get(loginRetInstance));
            loginInfo.openId = (String) (loginInfoClass.getField("open_id").get(loginRetInstance));
            // The access token comes from a getter, while platform and open_id are read as public
            // fields.
            java.lang.reflect.Method methods = loginInfoClass.getMethod("getAccessToken");
            loginInfo.accessToken = (String) methods.invoke(loginRetInstance);

            Class<?> weGameClass = Class.forName("com.tencent.msdk.WeGame");
            // WeGame is reached through its static getInstance, again invoked with the Class as
            // receiver.
            Method methodSigfelton = weGameClass.getMethod("getInstance");
            Object weGameObj = methodSigfelton.invoke(weGameClass);

            // The app id field depends on platform: 2 reads qq_appid, 1 reads wx_appid, and any
            // other value leaves appId null in the wrapper that is still returned.
            if (loginInfo.platform == 2) {
                loginInfo.appId = (String) weGameClass.getField("qq_appid").get(weGameObj);
            } else if (loginInfo.platform == 1) {
                loginInfo.appId = (String) weGameClass.getField("wx_appid").get(weGameObj);
            }
            LogUtil.i("logininfowrapper", "loginInfo:" + loginInfo.toString());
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

    /**
     * 291以下版本使用旧方法获取登录信息
     */
    private static LoginInfoWrapper getLegacyLoginInfo() {
        LoginInfoWrapper loginInfo = new LoginInfoWrapper();
        try {
            Class<?> msdkApiForQmi = Class.forName("com.tencent.msdk.qmi.MsdkApiForQmi");
            // getLoginInfo is invoked with a null receiver, which only works for a static method,
            // and yields the LoginInfo object whose public fields are read below.
            Object objLoginInfo = msdkApiForQmi.getMethod("getLoginInfo").invoke(null);

            Class<?> classLoginfo = Class.forName("com.tencent.msdk.qmi.LoginInfo");
            Field fieldAppId = classLoginfo.getField("appId");
            loginInfo.appId = (String) fieldAppId.get(objLoginInfo);

            Field fieldPlatform = classLoginfo.getField("platform");
            loginInfo.platform = (Integer) fieldPlatform.get(objLoginInfo);

            Field fieldOpenId = classLoginfo.getField("openId");
            loginInfo.openId = (String) fieldOpenId.get(objLoginInfo);

            Field fieldAccessToken = classLoginfo.getField("accessToken");
            loginInfo.accessToken = (String) fieldAccessToken.get(objLoginInfo);
            // toString masks the access token, so this log line shows only whether one is set.
            LogUtil.e(TAG, "loginInfo: " + loginInfo.toString());
            return loginInfo;
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            LogUtil.e(TAG, "getLoginInfoBelow291 failed : " + e.getMessage());
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            LogUtil.e(TAG, "getLoginInfoBelow291 failed : " + e.getMessage());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            LogUtil.e(TAG, "getLoginInfoBelow291 failed : " + e.getMessage());
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            LogUtil.e(TAG, "getLoginInfoBelow291 failed : " + e.getMessage());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            LogUtil.e(TAG, "getLoginInfoBelow291 failed : " + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "getLoginInfoBelow291 failed : " + e.getMessage());
        }
        return null;
    }

    /**
     * 通过登录记录和 MSDKEnv 获取登录信息
     */
    private static LoginInfoWrapper getMsdkLoginInfo() {
        LoginInfoWrapper loginInfoWrapper = new LoginInfoWrapper();
        // Order matters: fillAppId chooses its field from platform, which only fillLoginRecord
        // sets. If either step returns false, the wrapper is dropped and null is returned.
        if (fillLoginRecord(loginInfoWrapper)) {
            if (fillAppId(loginInfoWrapper)) {
                LogUtil.e(TAG, "LoginInfoWrapper: " + loginInfoWrapper.toString());
                return loginInfoWrapper;
            } else {
                LogUtil.e(TAG, "get msdk appid failed.");
                return null;
            }
        } else {
            LogUtil.e(TAG, "msdk getLoginRecord failed.");
            return null;
        }
    }

    /**
     * Fills platform, openId and accessToken in place from WGPlatform's login record, with the
     * same reflection steps as the first half of getWGLoginInfo. Returns true only when all three
     * are read; it returns false on null input or a caught failure, and fields set before the
     * failure stay set.
     */
    private static boolean fillLoginRecord(LoginInfoWrapper loginInfoWrapper) {
        if (loginInfoWrapper == null) {
            return false;
        }
        try {
            Class<?> wgClass = Class.forName("com.tencent.msdk.api.WGPlatform");
            Class<?> loginInfoClass = Class.forName("com.tencent.msdk.api.LoginRet");
            Method methodGetLoginRecord = wgClass.getMethod("WGGetLoginRecord", loginInfoClass);
            Object loginRetInstance = loginInfoClass.newInstance();
            methodGetLoginRecord.invoke(wgClass, loginRetInstance);
            loginInfoWrapper.platform = (Integer) (loginInfoClass.getField("platform").get(loginRetInstance));
            loginInfoWrapper.openId = (String) (loginInfoClass.getField("open_id").get(loginRetInstance));
            Method methods = loginInfoClass.getMethod("getAccessToken");
            loginInfoWrapper.accessToken = (String) methods.invoke(loginRetInstance);
            return true;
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
        return false;
    }

    /**
     * Reads the app id from the gameInfo object of MSDKEnv's singleton: qqAppId for platform 2,
     * wxAppId for platform 1. For any other platform, including the default 0 of an unfilled
     * wrapper, it stores an empty string and still returns true. Any Exception becomes false.
     */
    private static boolean fillAppId(LoginInfoWrapper loginInfoWrapper) {
        if (loginInfoWrapper == null) {
            return false;
        }
        try {
            Class<?> sClass = Class.forName("com.tencent.msdk.framework.MSDKEnv");
            Method instance = sClass.getMethod("getInstance");
            Object sSigleton = instance.invoke(sClass);

            // gameInfo is read through MsdkBaseInfo's fields, so it must be a MsdkBaseInfo
            // instance; otherwise Field.get throws and the method returns false.
            Field gameInfo = sClass.getField("gameInfo");
            Object mGameInfo = gameInfo.get(sSigleton);

            Class<?> MsdkBaseInfoClass = Class.forName("com.tencent.msdk.api.MsdkBaseInfo");
            String appId = "";
            if (loginInfoWrapper.platform == 2) {
                Field qqAppId = MsdkBaseInfoClass.getField("qqAppId");
                appId = (String) qqAppId.get(mGameInfo);
            } else if (loginInfoWrapper.platform == 1) {
                Field wxAppId = MsdkBaseInfoClass.getField("wxAppId");
                appId = (String) wxAppId.get(mGameInfo);
            }
            loginInfoWrapper.appId = appId;
            return true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            LogUtil.e(TAG, "getMsdkAppId326 failed: " + e.getMessage());
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            LogUtil.e(TAG, "getMsdkAppId326 failed: " + e.getMessage());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            LogUtil.e(TAG, "getMsdkAppId326 failed: " + e.getMessage());
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            LogUtil.e(TAG, "getMsdkAppId326 failed: " + e.getMessage());
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            LogUtil.e(TAG, "getMsdkAppId326 failed: " + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "getMsdkAppId326 failed: " + e.getMessage());
        }
        return false;
    }

    /**
     * Holder filled by the methods above and read by QMiLoginManager; platform defaults to 0 and
     * the strings to null until they are filled.
     */
    static class LoginInfoWrapper {
        String appId;
        int platform;
        String openId;
        String accessToken;

        @Override
        public String toString() {
            // accessToken is printed only as *** or null; appId, openId and platform are printed
            // as they are.
            return "LoginInfoWrapper{" +
                    "appId='" + appId + '\'' +
                    ", accessToken='" + (accessToken == null ? "null" : "***") + '\'' +
                    ", openId='" + openId + '\'' +
                    ", flatform=" + platform +
                    '}';
        }
    }
}
