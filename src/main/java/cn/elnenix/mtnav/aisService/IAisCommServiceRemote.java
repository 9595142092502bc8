/*
 * The AIS communication service's remote interface, in the Java form the AIDL compiler gives for:
 *
 * interface IAisCommServiceRemote {
 *     int AisCommState();
 *     int AisCommType();
 *     void startAisComm(String type);
 *     boolean Speaking(String text);
 *     void stopAisComm();
 * }
 */
package cn.elnenix.mtnav.aisService;

public interface IAisCommServiceRemote extends android.os.IInterface
{
/** Local-side IPC implementation stub class. */
public static abstract class Stub extends android.os.Binder implements cn.elnenix.mtnav.aisService.IAisCommServiceRemote
{
/**
 * Interface token: the proxy writes it first in every request, the stub checks it, and
 * attachInterface registers this object under it.
 */
private static final java.lang.String DESCRIPTOR = "cn.elnenix.mtnav.aisService.IAisCommServiceRemote";
/** Construct the stub and attach it to the interface. */
public Stub()
{
// Registering here lets queryLocalInterface return this object when caller and service share a
// process, so asInterface skips the proxy.
this.attachInterface(this, DESCRIPTOR);
}
/**
 * Cast an IBinder object into an cn.elnenix.mtnav.aisService.IAisCommServiceRemote interface,
 * generating a proxy if needed.
 */
public static cn.elnenix.mtnav.aisService.IAisCommServiceRemote asInterface(android.os.IBinder obj)
{
// A null binder gives a null interface, so callers must check the result.
if ((obj==null)) {
return null;
}
android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
if (((iin!=null)&&(iin instanceof cn.elnenix.mtnav.aisService.IAisCommServiceRemote))) {
return ((cn.elnenix.mtnav.aisService.IAisCommServiceRemote)iin);
}
// A binder from another process has no local interface, so calls go through a Proxy that marshals
// them into Parcels.
return new cn.elnenix.mtnav.aisService.IAisCommServiceRemote.Stub.Proxy(obj);
}
@Override public android.os.IBinder asBinder()
{
return this;
}
/**
 * Dispatches an incoming call by its transaction code to the matching method of the implementation
 * and writes any result into reply; returning true marks the code as handled.
 */
@Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
{
switch (code)
{
case INTERFACE_TRANSACTION:
{
reply.writeString(DESCRIPTOR);
return true;
}
case TRANSACTION_AisCommState:
{
// Rejects a request whose leading token is not DESCRIPTOR, matching writeInterfaceToken on the
// proxy side.
data.enforceInterface(DESCRIPTOR);
int _result = this.AisCommState();
// The no-exception header must come before the result, because the proxy calls readException
// before readInt.
reply.writeNoException();
reply.writeInt(_result);
return true;
}
case TRANSACTION_AisCommType:
{
data.enforceInterface(DESCRIPTOR);
int _result = this.AisCommType();
reply.writeNoException();
reply.writeInt(_result);
return true;
}
case TRANSACTION_startAisComm:
{
data.enforceInterface(DESCRIPTOR);
java.lang.String _arg0;
_arg0 = data.readString();
this.startAisComm(_arg0);
reply.writeNoException();
return true;
}
case TRANSACTION_Speaking:
{
data.enforceInterface(DESCRIPTOR);
java.lang.String _arg0;
_arg0 = data.readString();
boolean _result = this.Speaking(_arg0);
reply.writeNoException();
// Parcels carry the boolean as an int, 1 or 0; the proxy turns any nonzero value back into true.
reply.writeInt(((_result)?(1):(0)));
return true;
}
case TRANSACTION_stopAisComm:
{
data.enforceInterface(DESCRIPTOR);
this.stopAisComm();
reply.writeNoException();
return true;
}
}
// Binder handles any code not listed here.
return super.onTransact(code, data, reply, flags);
}
private static class Proxy implements cn.elnenix.mtnav.aisService.IAisCommServiceRemote
{
/**
 * The remote binder that every call is sent through; asBinder returns it.
 */
private android.os.IBinder mRemote;
Proxy(android.os.IBinder remote)
{
mRemote = remote;
}
@Override public android.os.IBinder asBinder()
{
return mRemote;
}
public java.lang.String getInterfaceDescriptor()
{
return DESCRIPTOR;
}
@Override public int AisCommState() throws android.os.RemoteException
{
// Both Parcels come from a pool and are recycled in the finally block even when transact throws,
// so none is leaked.
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
int _result;
try {
_data.writeInterfaceToken(DESCRIPTOR);
// Flags 0 makes this a blocking two-way call that returns once the stub has filled _reply.
mRemote.transact(Stub.TRANSACTION_AisCommState, _data, _reply, 0);
// Rethrows here an exception that the stub reported instead of writeNoException, before any result
// is read.
_reply.readException();
_result = _reply.readInt();
}
finally {
_reply.recycle();
_data.recycle();
}
return _result;
}
@Override public int AisCommType() throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
int _result;
try {
_data.writeInterfaceToken(DESCRIPTOR);
mRemote.transact(Stub.TRANSACTION_AisCommType, _data, _reply, 0);
_reply.readException();
_result = _reply.readInt();
}
finally {
_reply.recycle();
_data.recycle();
}
return _result;
}
@Override public void startAisComm(java.lang.String type) throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
try {
_data.writeInterfaceToken(DESCRIPTOR);
// The type travels as a string; the stub reads it back with readString at the same position.
_data.writeString(type);
mRemote.transact(Stub.TRANSACTION_startAisComm, _data, _reply, 0);
_reply.readException();
}
finally {
_reply.recycle();
_data.recycle();
}
}
@Override public boolean Speaking(java.lang.String text) throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
boolean _result;
try {
_data.writeInterfaceToken(DESCRIPTOR);
_data.writeString(text);
mRemote.transact(Stub.TRANSACTION_Speaking, _data, _reply, 0);
_reply.readException();
_result = (0!=_reply.readInt());
}
finally {
_reply.recycle();
_data.recycle();
}
return _result;
}
@Override public void stopAisComm() throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
try {
_data.writeInterfaceToken(DESCRIPTOR);
mRemote.transact(Stub.TRANSACTION_stopAisComm, _data, _reply, 0);
_reply.readException();
}
finally {
_reply.recycle();
_data.recycle();
}
}
}
/**
 * Stub and Proxy both use these, so each method is sent and dispatched under the same code; the
 * offsets follow the order in which the interface declares its methods.
 */
static final int TRANSACTION_AisCommState = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
static final int TRANSACTION_AisCommType = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
static final int TRANSACTION_startAisComm = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
static final int TRANSACTION_Speaking = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
static final int TRANSACTION_stopAisComm = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
}
/** State of the link: Constants.AIS_STATE_STOPPED or AIS_STATE_COMMING. */
public int AisCommState() throws android.os.RemoteException;
/** Kind of link: Constants.AIS_TYPE_BLUETOOTH or AIS_TYPE_OTHER. */
public int AisCommType() throws android.os.RemoteException;
/** Starts reception over the link named by type (the type number as text). */
public void startAisComm(java.lang.String type) throws android.os.RemoteException;
/** Speaks the text aloud. */
public boolean Speaking(java.lang.String text) throws android.os.RemoteException;
/**
 * Sent with no arguments and no result; like the other methods, it throws RemoteException when the
 * call cannot reach the service.
 */
public void stopAisComm() throws android.os.RemoteException;
}
