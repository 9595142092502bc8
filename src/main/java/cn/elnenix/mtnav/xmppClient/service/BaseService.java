/*
 * Base for started services that post one notification per sender JID. onCreate gets the vibrator,
 * a screen-dim wake lock and the notification manager, and builds the intent that every
 * notification reuses. notifyClient holds the wake lock while it builds the notification through
 * setNotification, adds LED settings, picks a stable id for the sender, optionally vibrates and
 * posts. Per-JID message counts become the badge number until resetNotificationCounter clears
 * them. clearNotification cancels a sender's notification by its stored id.
 */
package cn.elnenix.mtnav.xmppClient.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;

import cn.elnenix.mtnav.MainActivity;
import cn.elnenix.mtnav.R;
import cn.elnenix.mtnav.xmppClient.util.L;
import cn.elnenix.mtnav.xmppClient.util.PreferenceConstants;
import cn.elnenix.mtnav.xmppClient.util.PreferenceUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseService extends Service {
    
    private static final String   TAG                   = "BaseService";
    private NotificationManager   mNotificationManager;
    private Notification          mNotification;
    private Intent                mNotificationIntent;
    /**
     * Ids are handed out by incrementing this value first, so the first sender gets 3 and no
     * sender ever takes 1 or 2.
     */
    private int                   mLastNotificationId   = 2;
    /**
     * Maps each sender JID to its notification id. Entries are never removed, so a sender keeps
     * one id for the life of the service.
     */
    private Map<String, Integer>  mNotificationId       = new HashMap<String, Integer>(2);
    /**
     * Holds the per-JID count of messages since the last reset.
     */
    private Map<String, Integer>  mNotificationCount    = new HashMap<String, Integer>(2);
    private static final int      MAX_TICKER_MSG_LEN    = 50;
    protected static int          SERVICE_NOTIFICATION  = 1;
    private static final String   APP_NAME              = "Ofmes";
    protected PowerManager.WakeLock mWakeLock           = null;
    private Vibrator              mVibrator;
    
    /*
     * (non-Javadoc)
     * @see android.app.Service#onBind(android.content.Intent)
     */
    @Override
    public IBinder onBind(Intent intent) {
        
        L.i(TAG, "called onBind()");
        // Returning null means clients cannot bind, so the service runs only when started.
        return null;
    }
    
    /*
     * (non-Javadoc)
     * @see android.app.Service#onUnbind(android.content.Intent)
     */
    @Override
    public boolean onUnbind(Intent intent) {
        
        L.i(TAG, "called onUnbind()");
        return super.onUnbind(intent);
    }
    
    @Override
    public void onRebind(Intent intent) {
        
        L.i(TAG, "called onRebind()");
        super.onRebind(intent);
    }
    
    /*
     * (non-Javadoc)
     * @see android.app.Service#onCreate()
     */
    @Override
    public void onCreate() {
        
        L.i(TAG, "called onCreate()");
        super.onCreate();
        mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Wake lock held while a notification is being posted
        mWakeLock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(
                PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, APP_NAME);
        // This must run before any notifyClient call, because the manager and the reused intent
        // are both set here.
        addNotificationMGR();
    }
    
    /*
     * (non-Javadoc)
     * @see android.app.Service#onDestroy()
     */
    @Override
    public void onDestroy() {
        
        L.i(TAG, "called onDestroy()");
        super.onDestroy();
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        
        L.i(TAG, "called onStartCommand()");
        // START_STICKY asks the system to recreate the service after killing it and to call this
        // method again with a null intent.
        return START_STICKY;
    }
    
    /**
     * 通知管理器的初始化
     */
    private void addNotificationMGR() {
        
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotificationIntent = new Intent(this, cn.elnenix.mtnav.MainActivity.class);
    }
    
    protected void notifyClient(String fromJid, String fromUserName, String message,
            boolean showNotification) {
        
        if (showNotification) {
            // The lock is acquired and released within the same call. ON_AFTER_RELEASE keeps the
            // screen on briefly after release.
            mWakeLock.acquire();
            // Only a non-null message rebuilds mNotification. Otherwise the object from the
            // previous call is changed and posted again.
            if (message != null)
                setNotification(fromJid, fromUserName, message);
            // This must follow setNotification, which assigns flags with = and would erase
            // FLAG_SHOW_LIGHTS.
            setLEDNotification();
            int notifyId;
            // The first message from a JID takes the next id, and later ones reuse it. That way
            // notify replaces that sender's notification instead of adding another.
            if (mNotificationId.containsKey(fromJid)) {
                notifyId = mNotificationId.get(fromJid);
            }
            else {
                mLastNotificationId++;
                notifyId = mLastNotificationId;
                mNotificationId.put(fromJid, notifyId);
            }
            boolean vibraNotify = PreferenceUtils.getPrefBoolean(this,
                    PreferenceConstants.VIBRATIONNOTIFY, true);
            if (vibraNotify) {
                // The vibration lasts 400 ms and is on unless the preference turns it off.
                mVibrator.vibrate(400);
            }
            mNotificationManager.notify(notifyId, mNotification);
            mWakeLock.release();
        }
    }
    
    private void setNotification(String fromJid, String fromUserId, String message) {
        
        // The count is read, incremented and stored back, so a JID's first message gives 1 and its
        // fifth gives 5.
        int mNotificationCounter = 0;
        if (mNotificationCount.containsKey(fromJid)) {
            mNotificationCounter = mNotificationCount.get(fromJid);
        }
        mNotificationCounter++;
        mNotificationCount.put(fromJid, mNotificationCounter);
        String ticker = "";
        // A null or empty user id falls back to the JID, which then also serves as the title.
        if (fromUserId == null || fromUserId.length() == 0) {
            ticker = fromJid;
        }
        else {
            ticker = fromUserId;
        }
        String title = ticker;
        boolean isTicker = PreferenceUtils.getPrefBoolean(this, PreferenceConstants.TICKER, true);
        if (isTicker) {
            int newline = message.indexOf('\n');
            int limit = 0;
            String messageSummary = message;
            if (newline >= 0) {
                limit = newline;
            }
            // Worked cases: "hi\nthere" gives limit 2 and the summary "hi [...]". An 80-character
            // line gives its first 50 characters plus " [...]". A message of at most 50 characters
            // with no newline, or one that starts with a newline, keeps limit 0 and is shown
            // whole.
            if (limit > MAX_TICKER_MSG_LEN || message.length() > MAX_TICKER_MSG_LEN) {
                limit = MAX_TICKER_MSG_LEN;
            }
            if (limit > 0) {
                messageSummary = message.substring(0, limit) + " [...]";
            }
            ticker += ":\n" + messageSummary;
        }
        mNotification = new Notification(R.drawable.rs_icon, ticker, System.currentTimeMillis());
        Uri userNameUri = Uri.parse(fromJid);
        // The shared intent is changed on each call. Because its data differ by JID, each sender
        // gets its own PendingIntent, and FLAG_UPDATE_CURRENT refreshes the one a repeat sender
        // already has.
        mNotificationIntent.setData(userNameUri);
        mNotificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, mNotificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // The expanded view shows the full message, while the ticker may show only the shortened
        // summary.
        mNotification.setLatestEventInfo(this, title, message, pendingIntent);
        // The badge number is set only from a sender's second message onward.
        if (mNotificationCounter > 1) {
            mNotification.number = mNotificationCounter;
        }
        // Plain assignment drops any earlier flags, and FLAG_AUTO_CANCEL dismisses the
        // notification when it is tapped.
        mNotification.flags = Notification.FLAG_AUTO_CANCEL;
    }
    
    private void setLEDNotification() {
        
        boolean isLEDNotify = PreferenceUtils.getPrefBoolean(this, PreferenceConstants.LEDNOTIFY, true);
        if (isLEDNotify) {
            mNotification.ledARGB = 0xffff00ff;
            // The LED blinks 300 ms on and 1000 ms off while the preference is enabled.
            mNotification.ledOnMS = 300;
            mNotification.ledOffMS = 1000;
            mNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
        }
    }
    
    /**
     * Reset Notification Counter
     * 
     * @param userJid user/channel id
     */
    public void resetNotificationCounter(String userJid) {
        
        // Only the count is cleared and the id mapping stays, so the next message counts from 1
        // under the same id.
        mNotificationCount.remove(userJid);
    }
    
    /**
     * 根据JID，清除对应的Notification
     * 
     * @param Jid to be canceled
     */
    public void clearNotification(String Jid) {
        
        // An unknown JID is ignored. For a known JID the id and count are kept, so a later message
        // reuses this id and continues the count.
        if (mNotificationId.containsKey(Jid)) {
            int notifyId = mNotificationId.get(Jid);
            mNotificationManager.cancel(notifyId);
        }
    }
}
