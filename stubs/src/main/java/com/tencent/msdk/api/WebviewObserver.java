/* Stand-in for MSDK's web-view observer (the game's sign-in SDK, not in this tree): told when a web page closes. */
package com.tencent.msdk.api;

public interface WebviewObserver {
    void OnWebviewNotify(String url);
}
