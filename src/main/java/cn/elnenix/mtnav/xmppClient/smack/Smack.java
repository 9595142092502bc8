/*
 * Declares the contract for an XMPP session built on Smack packets: signing in with account and
 * password, then sending messages, pings and IQ results.
 */
package cn.elnenix.mtnav.xmppClient.smack;

import cn.elnenix.mtnav.xmppClient.exception.XXException;

import org.jivesoftware.smack.packet.Packet;

public interface Smack {
	/**
	 * Failure can surface as a false return or as an XXException, so callers must handle both.
	 */
	public abstract boolean login(String account, String password)
			throws XXException;

	public abstract boolean logout();

	public abstract boolean isAuthenticated();

	public abstract void sendMessage(String user, String message);

	public abstract void sendServerPing();

	public abstract boolean sendResultIQ(Packet authpack);

	public abstract String getNameForJID(String jid);

	public abstract void setStatusFromConfig();

}
