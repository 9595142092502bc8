/*
 * Listener for two list events: a pull-down refresh and a request to load more items.
 */
package cn.elnenix.mtnav.xmppClient;

public  interface OnRefreshListener {

    public void onDownPullRefresh();
    
    public void onLoadingMore();
}
