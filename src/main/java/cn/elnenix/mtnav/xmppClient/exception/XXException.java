package cn.elnenix.mtnav.xmppClient.exception;

/**
 * Failure of an XMPP operation, thrown by Smack.login.
 */
public class XXException extends Exception {
}
