/* Stand-in for MSDK's profile/friends/location answer (the game's sign-in SDK, not in this tree). */
package com.tencent.msdk.remote.api;

import java.util.Vector;

public class RelationRet {
    public int flag;
    public String desc = "";
    /** Open ids of the persons the answer is about. */
    public Vector<String> persons = new Vector<String>();
}
