/*
 * Callbacks for the start, progress and result of a download.
 */
package cn.elnenix.mtnav.autoupdate;

public interface IDownload {
	public void onPreDownload(String... message);
	public void onPostDownload(boolean result);
	public void onUpdateDownload(Integer... progress);
}
