/* Stand-in for one MSDK notice (the game's sign-in SDK, not in this tree). */
package com.tencent.msdk.notice;

public class NoticeInfo {
    public String msg_id;
    public String msg_title;
    public String msg_content;
}
