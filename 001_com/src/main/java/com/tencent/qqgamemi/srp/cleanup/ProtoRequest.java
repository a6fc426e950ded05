/*
 * Sends one protobuf request through a ProtoMessager-based caller and turns its answer into calls
 * on a RequestCallback. Subclasses supply the service and command ids, encode the parameter and
 * handle the decoded response. send or sendIgnoringBusy stores the callback and parameter, then
 * postRequest passes them to the ProtoCaller and ResponseCallback pair, which is created on first
 * use. The busy, pending and cancelled flags are shared between the sending methods and
 * ResponseCallback. busy blocks a second send until a result or error arrives, pending requests a
 * resend after a BUSY error, and cancelled drops a late answer.
 */
package com.tencent.qqgamemi.srp.cleanup;

import com.squareup.wire.Message;
import com.tencent.component.utils.log.Logger;
import com.tencent.qqgamemi.core.LoginManager;
import com.tencent.qqgamemi.pbware.protomessager.ProtoError;
import com.tencent.qqgamemi.pbware.protomessager.ProtoMessager;
import com.tencent.qqgamemi.pbware.protomessager.ProtoMessagerCallback;

import java.io.IOException;

import okio.ByteString;


public abstract class ProtoRequest<Param, Rsp extends Message> {

  public static interface RequestCallback<Param> {
    void onSuccess(Param param);

    /**
     * From ResponseCallback this gets CODE_NO_RESPONSE with an empty message when no response
     * could be decoded, or a ProtoError ordinal with its description.
     */
    void onError2(Integer errorCode, String errorMessage);

    public static final Integer CODE_SUCCESS = 0;
    public static final Integer CODE_NO_RESPONSE = -1;
  }

  protected ProtoRequest.RequestCallback callback;
  /**
   * getClass() gives the runtime subclass, so each concrete request logs under its own simple
   * name.
   */
  protected String tag = getClass().getSimpleName();
  protected final Class<Rsp> responseClass;
  protected ProtoCaller protoCaller;
  protected ResponseCallback responseCallback;
  /**
   * Set by send and cleared when a final result or error is handled; sendIgnoringBusy neither
   * reads nor sets it.
   */
  protected boolean busy;
  /**
   * Set when the channel answers BUSY; the next result or error then resends instead of being
   * reported.
   */
  protected boolean pending;
  protected boolean cancelled;
  protected Param param;

  public ProtoRequest(Class<Rsp> responseClass) {
    this.responseClass = responseClass;
    LoginManager.getInstance().connectAuth();
  }

  protected String getLogTag() {
    return String.format("nibbleswan|%s", tag);
  }

  protected abstract int getServiceId();
  protected abstract int getCommandId();
  protected abstract byte[] encodeParam(Param param);
  /**
   * Hook applied to raw response bytes before decoding; the default returns them unchanged.
   */
  protected byte[] preprocessBytes(byte[] data) {return data;}
  protected void onRequestFailed() {};
  protected abstract void onResponse(Rsp rsp);

  /**
   * Returns false without sending while an earlier send is outstanding or when param is null.
   * Returns true once the request is handed off, before any answer has arrived.
   */
  public boolean send(RequestCallback callback, Param param) {
    if (busy) {
      Logger.warn(getLogTag(), "BUSY");
      return false;
    }

    if (param == null) {
      Logger.error(getLogTag(), "param is null");
      return false;
    }

    ensureHelpers();

    this.callback = callback;
    this.param = param;
    busy = true;
    cancelled = false;
    postRequest(true);
    return true;
  }

  /**
   * Overwrites callback and param even while another request is running, so the next result goes
   * to the latest callback.
   */
  public boolean sendIgnoringBusy(RequestCallback callback, Param param) {
    if (param == null) {
      Logger.error(getLogTag(), "param is null");
      return false;
    }

    ensureHelpers();

    this.callback = callback;
    this.param = param;
    cancelled = false;
    postRequest(true);
    return true;
  }

  public static ByteString toByteString(String str) {
    return toByteString(str, ByteString.EMPTY);
  }

  /**
   * toByteString(null) returns defaultValue, which is ByteString.EMPTY for the one-argument form.
   */
  public static ByteString toByteString(String str, ByteString defaultValue) {
    return str != null ? ByteString.a(str) : defaultValue;
  }

  /**
   * intOrDefault(null, 5) gives 5; intOrDefault(7, 5) gives 7.
   */
  public static int intOrDefault(Integer i, int defaultValue) {
    return i != null ? i.intValue() : defaultValue;
  }

  protected void postRequest(Boolean firstRequest) {
    Logger.debug(getLogTag(), String.format("about to [%s]postReq. param = %s", firstRequest?"0":"1", param));
    // Cleared before sending, so a further BUSY error can set it again and the retry repeats only
    // while the channel reports BUSY.
    pending = false;
    protoCaller.setListener(responseCallback);
    protoCaller.sendRequest(param);
  }

  protected class ProtoCaller extends ProtoMessager<Param, Rsp, Boolean> {

    @Override
    protected int getServiceId() {
      return ProtoRequest.this.getServiceId();
    }

    @Override
    protected int getCommandId() {
      return ProtoRequest.this.getCommandId();
    }

    @Override
    @SafeVarargs
    protected final byte[] encodeParam(Param... params) {
      // Only the first element is encoded; any extra varargs are ignored.
      Param param = params[0];
      return ProtoRequest.this.encodeParam(param);
    }

    @Override
    public Rsp parseResponse(byte[] data) {
      // Stays null if decoding throws, which onResult then reports as CODE_NO_RESPONSE.
      Rsp rsp = null;
      try {
        rsp = (Rsp) decodeMessage(preprocessBytes(data), responseClass);
      } catch (IOException e) {
        Logger.error(getLogTag(), "parseResponse failed: " + e.toString());
      }

      return rsp;
    }
  }

  protected class ResponseCallback implements ProtoMessagerCallback<Rsp, Boolean> {

    @Override
    public void onResult(Boolean requestIndex, Rsp rsp) {
      // The resend keeps busy set, so the caller sees only the outcome of the retried request.
      if (pending) {
        postRequest(false);
        return;
      }

      // busy is cleared before the cancelled check, so a cancelled request still frees the object
      // for the next send.
      busy = false;

      if (cancelled) {
        Logger.debug(getLogTag(), "the req has been cancelled, so ignore onResult");
        return;
      }

      if (rsp == null) {
        Logger.error(getLogTag(), "onResult. rsp = null");
        onRequestFailed();
        if (callback != null) {
          callback.onError2(RequestCallback.CODE_NO_RESPONSE, "");
        }
        return;
      }

      // A decoded response goes only to the subclass; RequestCallback.onSuccess is not called
      // here.
      onResponse(rsp);
    }

    @Override
    public void onError(ProtoError protoError) {
      Logger.error(getLogTag(), String.format("onError(%s)", protoError.getDescription()));
      // channel busy: the request is sent again when the pending one finishes
      if (protoError == ProtoError.BUSY) {
        Logger.debug(getLogTag(), "set isPending to true");
        pending = true;
        return;
      }

      if (pending) {
        postRequest(false);
        return;
      }

      busy = false;

      if (cancelled) {
        Logger.debug(getLogTag(), "the req has been cancelled, so ignore onError");
        return;
      }

      onRequestFailed();
      if (callback != null) {
        // The code passed is the enum ordinal, so its value depends on the declaration order of
        // ProtoError.
        callback.onError2(protoError.ordinal(), protoError.getDescription());
      }
    }
  }

  /**
   * Both helpers are created once per instance and reused by every later send.
   */
  protected void ensureHelpers() {
    if (protoCaller == null) {
      protoCaller = new ProtoCaller();
    }
    if (responseCallback == null) {
      responseCallback = new ResponseCallback();
    }
  }
}
