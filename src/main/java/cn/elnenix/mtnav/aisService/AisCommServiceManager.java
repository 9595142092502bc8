/*
 * Holds a client-side connection to the AIS communication service. The constructor starts the
 * service by its intent action, startup binds to it and gets the remote interface in a
 * ServiceConnection callback, and shutdown unbinds. Every remote call and every change to mBound,
 * aisCommRemote and sc happens under mStartLock. A call made before the binding completes or after
 * it ends falls back to -1, false or a log line instead of reaching the service.
 */
package cn.elnenix.mtnav.aisService;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

public class AisCommServiceManager extends Activity{
	private static final String TAG = "MPC.AisCommServiceManager";
	private boolean mBound = false;
	private IAisCommServiceRemote aisCommRemote;
	private ServiceConnection sc;
	private Runnable onServiceConnected;
	/**
	 * Guards mBound, aisCommRemote and sc, and it is public, so other code can hold it across
	 * several calls.
	 */
	public final Object mStartLock = new Object();
	private static final String REMOTE_EXCEPTION = "REMOTE_EXCEPTION";
	
	public AisCommServiceManager(Context context){
		Intent intent=new Intent("cn.elnenix.mtnav.intent.action.AisCommService");
		context.startService(intent);
	}
	
	public int getAisCommState(){
		synchronized (mStartLock){
			try {
				if (mBound) {
					return aisCommRemote.AisCommState();
				} else {
					Log.w(TAG,
							"Remote interface to AisComm service not found. Started: "
									+ mBound);
				}
			} catch (RemoteException e) {
				Log.e(TAG, "Could stat AisCommService.", e);
			}
			// Reached when the manager is not bound or the remote call threw, so -1 is the only
			// failure value callers see.
			return -1;
		}
	}
	
	public int getAisCommType(){
		synchronized (mStartLock){
			try {
				if (mBound) {
					return aisCommRemote.AisCommType();
				} else {
					Log.w(TAG,
							"Remote interface to AisComm service not found. Started: "
									+ mBound);
				}
			} catch (RemoteException e) {
				Log.e(TAG, "Could stat AisCommService.", e);
			}
			return -1;
		}
	}

	public void startAisComm(String type){
		synchronized (mStartLock){
			if(mBound){
				try{
					aisCommRemote.startAisComm(type);
				}catch(RemoteException e){
					Log.e(TAG, "Could not start AisCommRemoteService.", e);
				}
			}
		}
	}
	public boolean Speaking(String text){
		synchronized (mStartLock){
			if(mBound){
				try{
					return aisCommRemote.Speaking(text);
				}catch(RemoteException e){
					Log.e(TAG, "Could not start AisCommRemoteService.", e);
				}
			}
			return false;
		}
	}
	public void stopAisComming() {
		synchronized (mStartLock){
			if(mBound){
				try {
					aisCommRemote.stopAisComm();
				} catch ( RemoteException ex ) {
					Log.e(REMOTE_EXCEPTION,"Could not stop GPSLoggerService.",ex);
				}
			}else{
				Log.e(TAG,"No AisCommRemote service connected to this manager");
			}
		}
	}
	
	/**
	 * Call this before using the remote methods, because until the connection arrives they do
	 * nothing.
	 */
	public void startup(Context context,final Runnable onServiceConnected) {
		synchronized (mStartLock){
			if (!mBound) {
				this.onServiceConnected = onServiceConnected;
				sc = new ServiceConnection() {
					public void onServiceConnected(ComponentName className, IBinder service) {
						synchronized (mStartLock){
							aisCommRemote = IAisCommServiceRemote.Stub.asInterface(service);
							mBound = true;
						}
						// The callback runs after the lock is released and is then cleared, so a
						// later reconnection does not run it again.
						if (AisCommServiceManager.this.onServiceConnected != null) {
							AisCommServiceManager.this.onServiceConnected.run();
							AisCommServiceManager.this.onServiceConnected = null;
						}
					}
					public void onServiceDisconnected(ComponentName className) {
						synchronized (mStartLock){
							// Only the flag is cleared here, and the remote methods refuse calls
							// until a new connection sets it again.
							mBound = false;
						}
					}
				};
				context.bindService(new Intent("cn.elnenix.mtnav.intent.action.AisCommService"), sc,
						BIND_AUTO_CREATE);
			} else {
				Log.w(TAG, "Attempting to connect whilst already connected");
			}
		}
	}
	
	public void shutdown(Context context) {
		synchronized (mStartLock){
			try {
				if (mBound) {
					// If unbindService throws IllegalArgumentException, the assignments below are
					// skipped and the fields keep their values.
					context.unbindService(sc);
					aisCommRemote = null;
					sc = null;
					mBound = false;
				}
			} catch (IllegalArgumentException e) {
				Log.w(TAG, "Failed to unbind a service, prehaps the service disapearded?", e);
			}
		}
	}

}
