package cn.elnenix.mtnav.xmppClient.util;

/**
 * A set of constants that are the names for SharedPreferences
 * 
 */
public class PreferenceConstants {

	/**
	 * Each string here is a stored settings key, so changing a value leaves previously saved
	 * settings unread under the new name.
	 */
	public static final String SHOW_MY_HEAD = "show_my_head";
	public static final String SETTINGS_SOUND_ENABLED = "SETTINGS_SOUND_ENABLED";
	public static final String SETTINGS_NOTIFICATION_ENABLED = "SETTINGS_NOTIFICATION_ENABLED";
	public static final String SETTINGS_NOTISPEAK_ENABLED = "SETTINGS_NOTISPEAK_ENABLED";
	/**
	 * The XMPP account
	 */
	public static final String ACCOUNT = "account";
	/**
	 * The XMPP port
	 */
	public static final String PORT = "account_port";

	/**
	 * Whether to auto start the XMPP Service
	 */
	public static final String AUTO_START = "auto_start";

	/**
	 * Connect on startup
	 */
	public static final String CONN_STARTUP = "connstartup";

	public static final String DOMAIN_KEY = "domain_key";

	/**
	 * Status mode
	 */
	public static final String STATUS_MODE = "status_mode";

	/**
	 * Whether autoreconnect is enabled
	 */
	public static final String AUTO_RECONNECT = "reconnect";


	/**
	 * Status message
	 */
	public static final String STATUS_MESSAGE = "status_message";

	/**
	 * String form of DEFAULT_PORT_INT; keep both at 5222, the standard XMPP client port.
	 */
	public static final java.lang.String DEFAULT_PORT = "5222";

	public static final int DEFAULT_PORT_INT = 5222;

	/**
	 * Available
	 */
	public static final String AVAILABLE = "available";

	/**
	 * XA away
	 */
	public static final String XA = "xa";

	/**
	 * Chat
	 */
	public static final String CHAT = "chat";

	/**
	 * Away
	 */
	public static final String AWAY = "away";

	/**
	 * Do not disturb
	 */
	public static final String DND = "dnd";

	/**
	 * Offline
	 */
	public static final String OFFLINE = "offline";

	// for smack config

	public static final String REQUIRE_TLS = "require_tls";

	public static final String SMACKDEBUG = "smackdebug";

	public static final String REPORT_CRASH = "reportcrash";



	public static final String MESSAGE_CARBONS = "carbons";


	public static final String THEME = "theme";


	public static final String LEDNOTIFY = "led";

	public static final String VIBRATIONNOTIFY = "vibration_list";

	public static final String SCLIENTNOTIFY = "ringtone";


	public static final String PRIORITY = "account_prio";
	/**
	 * XMPP Server
	 */
	public static String Server = "203.0.113.10";
	/**
	 * XMPP Server domain
	 */
	public static String DOMAIN = "xmpp.example";

	public static final String RESSOURCE = "account_resource";

	/**
	 * Stored names often differ from the constant names, as JID is saved under account_jabberID;
	 * search stored data by the string.
	 */
	public static final String JID = "account_jabberID";
	public static final String PASSWORD = "password";
    //whether notifications are enabled
	public static boolean NOTIFICATION_ENABLED = true;
    //whether notification tips are spoken
	public static boolean NOTISPEAK_ENABLED = true;

	public static final String FOREGROUND = "foregroundService";

	public static final String TICKER = "ticker";

	public static final String SHOW_OFFLINE = "showOffline";

	public static final String APP_VERSION = "app_version";
	
	public static final String ISNEEDLOG = "isneedlog";
	
	//接收、发送数据包的广播动作
	public static final String PACKET_ACTION = "cn.elnenix.njmsa.action.packet.replybroadcast";
	/**
	 * Broadcast actions match only on the exact string, so any change must also be made wherever
	 * this action is registered.
	 */
	public static final String TTS_ACTION = "cn.elnenix.njmsa.action.tts.textbroadcast";
	

	public static final String TTS_VOICE_NAME = "tts_voice_name";
	
}
