/*
 * Callback interface that passes a numeric connection state together with a reason text.
 */
package cn.elnenix.mtnav.xmppClient.service;

public interface IConnectionStatusCallback {
    
    /**
     * 如果连接状态改变，程序会回调这个函数
     */ 
    public void connectionStatusChanged(int connectedState, String reason);
}
