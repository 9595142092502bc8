/*
 * Callback through which FileDownloader.download reports its running byte total.
 */
package cn.elnenix.mtnav.chartsUpdate.download;

/**
 * Told the number of bytes downloaded so far, each time it grows.
 */
public interface DownloadProgressListener {
	void onDownloadSize(int size);
}
