/*
 * Finds the current user's login info from three sources in priority order. Values pushed in
 * through setLoginInfoNormal come first. When those are absent or incomplete, MSDK is read by
 * reflection, through WGPlatform and WeGame when ReflectShareUtil reports MSDK above 2.9.1 and
 * through MsdkApiForQmi otherwise. Each reflective read builds a fresh LoginInfo and returns null
 * when a lookup fails, so callers must handle null. The pushed values live in one static field for
 * the whole process; LoginInfo is a mutable holder whose toLogString omits the token.
 */
package com.tencent.qqgamemi.srp.invite;

import com.tencent.qqgamemi.srp.reflect.ReflectShareUtil;
import android.text.TextUtils;

import com.tencent.component.utils.logging.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * msdk封装类，获取用户的登陆信息
 */
public class MsdkWrapper {
    private static String TAG = "MsdkWrapper";
    /**
     * Holds the last values from setLoginInfoNormal and is never cleared here, so once valid it
     * wins over the MSDK lookups.
     */
    private static LoginInfo loginInfoNormal = null;

    public MsdkWrapper() {
    }

    public static LoginInfo getLoginInfo() {

        LoginInfo accountInfo =getLoginInfoNormal();
        // Incomplete pushed values fall through to reflection instead of being returned.
        if (accountInfo != null && accountInfo.isValid()) {
            return accountInfo;
        }

        if (ReflectShareUtil.isMsdkVersionAbove291()) {
            //版本大于2.9.1
            accountInfo = getLoginInfoAbove291();
        } else {
            //版本小于等于291
            accountInfo = getLoginInfoFromQmi();
        }
        return accountInfo;
    }

    public static MsdkWrapper.LoginInfo getLoginInfoNormal() {
        if (loginInfoNormal != null) {
            Logger.i(TAG, "getLoginInfoNormal:" + loginInfoNormal.toLogString());
        }
        return loginInfoNormal;
    }

    public static boolean setLoginInfoNormal(String app_id, String open_id, String token, int platform) {
        boolean isChanged = false;
        LoginInfo accountInfo = new LoginInfo();

        accountInfo.appId = app_id;
        accountInfo.openId = open_id;
        accountInfo.accessToken = token;
        accountInfo.platform = platform;

        // The first assignment reports false even though the stored value changed, so
        // LoginManager.setLoginInfo skips its refresh on the first push. Later pushes compare the
        // full toString, token included, so a token-only change counts as changed.
        if (loginInfoNormal == null) {
            loginInfoNormal = accountInfo;
        } else if (!loginInfoNormal.toString().equals(accountInfo.toString())) {
            loginInfoNormal = accountInfo;
            isChanged = true;
        }

        Logger.i(TAG, "setLoginInfoNormal:" + loginInfoNormal.toLogString());
        return isChanged;
    }

    /**
     * 进程内通过反射的方法获取登陆信息。
     */
    public static LoginInfo getLoginInfoAbove291() {
        LoginInfo accountInfo = new LoginInfo();

        try {
            Class wgPlatformClass = Class.forName("com.tencent.msdk.api.WGPlatform");
            Class loginRetClass = Class.forName("com.tencent.msdk.api.LoginRet");

            Method WGGetLoginRecordMethod = wgPlatformClass.getMethod("WGGetLoginRecord", loginRetClass);
            Object loginRet = loginRetClass.newInstance();
            // Results are read back from the same loginRet that was passed in.
            WGGetLoginRecordMethod.invoke(wgPlatformClass, loginRet);

            accountInfo.platform = (Integer) loginRetClass.getField("platform").get(loginRet);
            accountInfo.openId = (String) loginRetClass.getField("open_id").get(loginRet);
            // The token comes from a getter, while platform and open_id are public fields.
            accountInfo.accessToken = (String) loginRetClass.getMethod("getAccessToken").invoke(loginRet);

            Class weGameClass = Class.forName("com.tencent.msdk.WeGame");
            Method WeGameGetInstanceMethod = weGameClass.getMethod("getInstance");
            Object weGameInstance = WeGameGetInstanceMethod.invoke(weGameClass);

            // Only platforms 2 and 1 get an appId; any other value leaves appId null, so isValid
            // is false for the result.
            if (accountInfo.platform == 2) {
                accountInfo.appId = (String) weGameClass.getField("qq_appid").get(weGameInstance);
            } else if (accountInfo.platform == 1) {
                accountInfo.appId = (String) weGameClass.getField("wx_appid").get(weGameInstance);
            }
            Logger.i(TAG, "getLoginInfoAbove291:" + accountInfo.toLogString());
            return accountInfo;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            Logger.e(TAG, "getTicket ClassNotFoundException fail: " + e.getMessage());
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            Logger.e(TAG, "getTicket InvocationTargetException fail: " + e.getMessage());
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            Logger.e(TAG, "getTicket NoSuchMethodException fail: " + e.getMessage());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            Logger.e(TAG, "getTicket IllegalAccessException fail: " + e.getMessage());
        } catch (InstantiationException e) {
            e.printStackTrace();
            Logger.e(TAG, "getTicket InstantiationException fail: " + e.getMessage());
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            Logger.e(TAG, "getTicket NoSuchFieldException fail: " + e.getMessage());
        }

        return null;
    }

    private static LoginInfo getLoginInfoFromQmi() {

        LoginInfo accountInfo = new LoginInfo();
        try {
            Class MsdkApiClass = Class.forName("com.tencent.msdk.qmi.MsdkApiForQmi");
            Method getTicketMethod = MsdkApiClass.getMethod("getTicket");
            // Any failure here, including a null result that makes the field reads throw, is
            // caught below and yields null.
            Object loginInfoObject = getTicketMethod.invoke(null);

            Class LoginInfoClass = Class.forName("com.tencent.msdk.qmi.LoginInfo");
            accountInfo.appId = (String) LoginInfoClass.getField("appId").get(loginInfoObject);
            accountInfo.platform = (Integer) LoginInfoClass.getField("platform").get(loginInfoObject);
            accountInfo.openId = (String) LoginInfoClass.getField("openId").get(loginInfoObject);
            accountInfo.accessToken = (String) LoginInfoClass.getField("accessToken").get(loginInfoObject);
            Logger.i("logininfowrapper", "getLoginInfoNormal:" + loginInfoObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "getMsdkLoginBean is fail: " + e.getMessage());
            accountInfo = null;
        }
        //以上代码为了获取MSDK需要的数据
        return accountInfo;
    }

    /**
     * 用户登录信息的载体类
     */
    public static class LoginInfo {
        public String appId;
        public String openId;
        public String accessToken;
        /**
         * Starts at -1, the same value LoginManager.getPlatform returns when no login is known.
         */
        public int platform = -1;

        public boolean isValid() {
            // Platform is not checked; only the three strings must be non-empty.
            return !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(openId) && !TextUtils.isEmpty(accessToken);
        }

        /**
         * 用于日志输出，不含accessToken
         */
        public String toLogString() {
            return "LoginInfoWrapper{" +
                    "appId='" + appId +
                    "', openId='" + openId +
                    "', flatform=" + platform +
                    '}';
        }

        @Override
        public String toString() {
            // Includes accessToken, unlike toLogString; setLoginInfoNormal compares this string to
            // detect token changes.
            return "LoginInfoWrapper{" +
                    "appId='" + appId +
                    "', accessToken='" + accessToken +
                    "', openId='" + openId +
                    "', flatform=" + platform +
                    '}';
        }
    }
}
