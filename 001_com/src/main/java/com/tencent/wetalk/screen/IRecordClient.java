/*
 * Carries screen-recording and clip events between processes over Binder. A caller turns a binder
 * into an IRecordClient with Stub.asInterface, which yields a Proxy when the binder lives in
 * another process. Every Proxy method goes through call, which writes the interface token and then
 * the arguments into a Parcel and sends them under a numbered code. The receiving Stub checks the
 * token in onTransact, reads the arguments back in the written order and invokes the abstract
 * method that its subclass implements. Calls are synchronous: the caller waits until the receiver
 * has run the method and written its reply.
 */
package com.tencent.wetalk.screen;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the companion app's record client service (action
 * com.tencent.component.recordClient), which ScreenRecordClient binds and tells about recordings
 * and clips. Stub decodes calls, Proxy encodes them; both use the same codes and argument order.
 */
public interface IRecordClient extends IInterface {

    /**
     * The flag travels as an int, 1 for true and 0 for false, and the receiver takes any non-zero
     * value as true.
     */
    void onGuideShowed(boolean isGuideShowed) throws RemoteException;

    void onClipStart(String gameName) throws RemoteException;

    /**
     * The arguments go over the wire in exactly this order (int, String, String, int, String,
     * String, String), so reordering them needs the same change in Stub.onTransact and
     * Proxy.onClipFinish.
     */
    void onClipFinish(int resultCode, String gameName, String pkgName, int cutTime, String clipFile,
            String videoFilePath, String describe) throws RemoteException;

    void onRecordStart(String gameName) throws RemoteException;

    void onRecordFinish(int resultCode, String gameName, int recordTimeLen, String videoFilePath)
            throws RemoteException;

    void onOomAdjAccessResult(int resultCode) throws RemoteException;

    void onReportDeviceInfoForRecordFailed() throws RemoteException;

    void onReportErrorCodeForRootRecordFailed(int errorCode) throws RemoteException;

    abstract class Stub extends Binder implements IRecordClient {
        /**
         * Proxy writes this string first into every request, and the receiver checks it, so both
         * sides must use the same value.
         */
        static final String DESCRIPTOR = "com.tencent.wetalk.screen.IRecordClient";
        /**
         * These are the transaction numbers 1 to 8, one per interface method.
         */
        static final int GUIDE_SHOWED = 1, CLIP_START = 2, CLIP_FINISH = 3, RECORD_START = 4,
                RECORD_FINISH = 5, OOM_ADJ_RESULT = 6, DEVICE_INFO = 7, ROOT_ERROR_CODE = 8;

        public Stub() {
            // Registering this object under DESCRIPTOR lets asInterface find it through
            // queryLocalInterface when the caller and the stub share a process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IRecordClient asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // In the same process this returns the stub itself, so calls run directly without
            // parceling. Otherwise a Proxy wraps the binder.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IRecordClient) {
                return (IRecordClient) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside 1..8, apart from INTERFACE_TRANSACTION above, go to Binder's default
            // handling before enforceInterface, so they are never checked for the token.
            if (code < GUIDE_SHOWED || code > ROOT_ERROR_CODE) {
                return super.onTransact(code, data, reply, flags);
            }
            // This throws if the request does not start with DESCRIPTOR, which Proxy.call always
            // writes first.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case GUIDE_SHOWED:
                    onGuideShowed(data.readInt() != 0);
                    break;
                case CLIP_START:
                    onClipStart(data.readString());
                    break;
                case CLIP_FINISH:
                    // Java evaluates arguments left to right, so these reads consume the parcel in
                    // the same order that Proxy wrote it.
                    onClipFinish(data.readInt(), data.readString(), data.readString(), data.readInt(),
                            data.readString(), data.readString(), data.readString());
                    break;
                case RECORD_START:
                    onRecordStart(data.readString());
                    break;
                case RECORD_FINISH:
                    onRecordFinish(data.readInt(), data.readString(), data.readInt(), data.readString());
                    break;
                case OOM_ADJ_RESULT:
                    onOomAdjAccessResult(data.readInt());
                    break;
                case DEVICE_INFO:
                    onReportDeviceInfoForRecordFailed();
                    break;
                // Only ROOT_ERROR_CODE reaches the default branch, because the range check above
                // has already returned for every other code.
                default:
                    onReportErrorCodeForRootRecordFailed(data.readInt());
                    break;
            }
            // This writes an empty success reply, which Proxy's readException accepts without
            // throwing.
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements IRecordClient {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /** Sends one call: the token, then the arguments in order (booleans as ints). */
            private void call(int code, Object... args) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Arguments arrive autoboxed. For example, call(RECORD_FINISH, 0, "game", 30,
                    // "/v.mp4") writes an int, a string, an int and a string. A null fails both
                    // instanceof tests and is written as a null string.
                    for (Object arg : args) {
                        if (arg instanceof Integer) {
                            data.writeInt((Integer) arg);
                        } else if (arg instanceof Boolean) {
                            data.writeInt((Boolean) arg ? 1 : 0);
                        } else {
                            data.writeString((String) arg);
                        }
                    }
                    // Flag 0 makes transact wait for the reply, and readException then rethrows
                    // any exception that the receiving side reported.
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels go back to the pool even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onGuideShowed(boolean isGuideShowed) throws RemoteException {
                call(GUIDE_SHOWED, isGuideShowed);
            }

            @Override
            public void onClipStart(String gameName) throws RemoteException {
                call(CLIP_START, gameName);
            }

            @Override
            public void onClipFinish(int resultCode, String gameName, String pkgName, int cutTime,
                    String clipFile, String videoFilePath, String describe) throws RemoteException {
                call(CLIP_FINISH, resultCode, gameName, pkgName, cutTime, clipFile, videoFilePath, describe);
            }

            @Override
            public void onRecordStart(String gameName) throws RemoteException {
                call(RECORD_START, gameName);
            }

            @Override
            public void onRecordFinish(int resultCode, String gameName, int recordTimeLen,
                    String videoFilePath) throws RemoteException {
                call(RECORD_FINISH, resultCode, gameName, recordTimeLen, videoFilePath);
            }

            @Override
            public void onOomAdjAccessResult(int resultCode) throws RemoteException {
                call(OOM_ADJ_RESULT, resultCode);
            }

            @Override
            public void onReportDeviceInfoForRecordFailed() throws RemoteException {
                // This request carries only the interface token.
                call(DEVICE_INFO);
            }

            @Override
            public void onReportErrorCodeForRootRecordFailed(int errorCode) throws RemoteException {
                call(ROOT_ERROR_CODE, errorCode);
            }
        }
    }
}
