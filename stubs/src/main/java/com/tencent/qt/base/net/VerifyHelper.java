// Stand-in for the QT network library (com.tencent.qt.base.net): supplies the verify (ST) request
// that opens link 0, and judges its reply (0 = verified).
package com.tencent.qt.base.net;

public interface VerifyHelper {
    Request getSTRequest(boolean withLogin);

    int onSTReponse(Message message);
}
