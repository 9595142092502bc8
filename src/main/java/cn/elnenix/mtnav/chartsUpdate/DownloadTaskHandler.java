/*
 * Turns worker messages into button updates: arg2 0 sets the progress to arg1, arg2 1 shows the
 * error state, and other values are ignored.
 */
package cn.elnenix.mtnav.chartsUpdate;

import android.os.Handler;
import android.os.Message;

public class DownloadTaskHandler extends Handler
{
	private CircularProgressButton progressBtn;
	public DownloadTaskHandler(CircularProgressButton btn)
	{
		progressBtn=btn;
	}
	@Override
	public void handleMessage(Message msg)
	{
		if (msg.arg2==0)
		{
			progressBtn.setProgress(msg.arg1);
		}
		else if (msg.arg2==1)
		{
			progressBtn.setToToError();
		}
		super.handleMessage(msg);
	}
}
