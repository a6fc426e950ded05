/* Stand-in for an MSDK sign-in token (the game's sign-in SDK, not in this tree). type 1 WX access, 2 QQ access, 3 QQ pay. */
package com.tencent.msdk.api;

public class TokenRet {
    public int type;
    public String value;

    public TokenRet() {
    }

    public TokenRet(int type, String value) {
        this.type = type;
        this.value = value;
    }
}
