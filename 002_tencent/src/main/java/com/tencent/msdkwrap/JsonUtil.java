/*
 * Converts between MSDK's result objects and the JSON strings that MSDKWrapper exchanges with
 * Unity.
 */
package com.tencent.msdkwrap;

import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.ShareRet;
import com.tencent.msdk.api.TokenRet;
import com.tencent.msdk.api.WakeupRet;
import com.tencent.msdk.notice.NoticeInfo;
import com.tencent.msdk.remote.api.RelationRet;
import com.tencent.msdk.weixin.BtnBase;
import com.tencent.msdk.weixin.MsgBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Each converter catches JSONException, prints its stack trace and returns what was built up to
 * the failing step instead of throwing.
 */
public class JsonUtil {

    public static String LoginRet2String(LoginRet ret) {
        JSONObject json = new JSONObject();
        try {
            json.put("flag", ret.flag);
            json.put("desc", ret.desc);
            json.put("platform", ret.platform);
            json.put("open_id", ret.open_id);
            json.put("pf", ret.pf);
            json.put("pf_key", ret.pf_key);
            // Each entry of ret.token becomes one object in the array. For example, a token of
            // type 1 with value "abc" gives {"type":1,"value":"abc"}.
            JSONArray tokens = new JSONArray();
            for (TokenRet token : ret.token) {
                tokens.put(new JSONObject().put("type", token.type).put("value", token.value));
            }
            // The array is put only after the loop, so an error inside the loop leaves the token
            // key out entirely.
            json.put("token", tokens);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public static String ShareRet2String(ShareRet ret) {
        JSONObject json = new JSONObject();
        try {
            // The puts run left to right, so a failing put drops its own key and every key after
            // it.
            json.put("flag", ret.flag).put("platform", ret.platform).put("desc", ret.desc);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public static String WakeupRet2String(WakeupRet ret) {
        JSONObject json = new JSONObject();
        try {
            json.put("flag", ret.flag).put("platform", ret.platform).put("open_id", ret.open_id)
                    .put("messageExt", ret.messageExt);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public static String RelationRet2String(RelationRet ret) {
        JSONObject json = new JSONObject();
        try {
            json.put("flag", ret.flag).put("desc", ret.desc).put("persons", new JSONArray(ret.persons));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /** {"name": ...} to a button; a string that is no JSON gives a button without a name. */
    public static BtnBase ParseBtnForm(String json) {
        BtnBase btn = new BtnBase();
        try {
            // optString gives an empty string for a missing key, so {} sets the name to "", while
            // text that fails to parse leaves name untouched.
            btn.name = new JSONObject(json).optString("name");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return btn;
    }

    /** {"title": ..., "content": ...} to a game-centre message. */
    public static MsgBase ParseMsgForm(String json) {
        MsgBase msg = new MsgBase();
        try {
            JSONObject obj = new JSONObject(json);
            // Missing keys become empty strings. If parsing fails, neither field is set.
            msg.title = obj.optString("title");
            msg.content = obj.optString("content");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return msg;
    }

    /** A JSON array of strings, e.g. ["a:1","b:2"], to a list. */
    public static ArrayList<String> String2Array(String json) {
        ArrayList<String> list = new ArrayList<String>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                // Input that is not valid JSON gives an empty list. For example, ["a:1","b:2"]
                // gives two entries and "x" gives none. A failure partway keeps the entries added
                // before it.
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public static String Vector_Notice2String(Vector<NoticeInfo> notices) {
        JSONArray array = new JSONArray();
        try {
            for (NoticeInfo notice : notices) {
                // One object is built per notice, in the vector's order, so an empty vector gives
                // "[]".
                array.put(new JSONObject().put("msg_id", notice.msg_id).put("msg_title", notice.msg_title)
                        .put("msg_content", notice.msg_content));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array.toString();
    }
}
