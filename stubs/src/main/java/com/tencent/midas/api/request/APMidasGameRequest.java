/* Stand-in for a Midas in-game currency purchase request (billing SDK, not in this tree). */
package com.tencent.midas.api.request;

public class APMidasGameRequest extends APMidasBaseRequest {
}
