/* Stand-in for MSDK's login record (the game's sign-in SDK, not in this tree). flag 0 means signed in. */
package com.tencent.msdk.api;

import java.util.Vector;

public class LoginRet {
    public int flag = -1;
    public String desc = "";
    public int platform;
    public String open_id = "";
    public String pf = "";
    public String pf_key = "";
    public Vector<TokenRet> token = new Vector<TokenRet>();

    /** The access token of the record's platform (type 1 for WeChat, 2 for QQ), or "". */
    public String getAccessToken() {
        for (TokenRet t : token) {
            if ((platform == 1 && t.type == 1) || (platform == 2 && t.type == 2)) {
                return t.value;
            }
        }
        return "";
    }
}
