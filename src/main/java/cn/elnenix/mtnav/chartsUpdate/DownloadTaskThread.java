/*
 * Downloads either one chart file or a whole area's zip, and reports progress to a
 * CircularProgressButton through DownloadTaskHandler messages. A single chart is streamed into
 * temporaryChart, copied into charts, deleted from the temporary folder and registered with
 * MapDirectoryExplorer. An area zip is fetched by FileDownloader inside a DownloadTask on its own
 * thread. At 100 percent the zip is unzipped, each chart of the area's list is moved and
 * registered, and the activity reloads the area's chart catalog. shutDownThread interrupts a chart
 * download and tells a running area task to exit.
 */
package cn.elnenix.mtnav.chartsUpdate;

import android.os.Message;

import cn.elnenix.mtnav.chartsUpdate.download.DownloadProgressListener;
import cn.elnenix.mtnav.chartsUpdate.download.FileDownloader;
import cn.elnenix.mtnav.chartsViewer.files.MapDirectoryExplorer;
import cn.elnenix.mtnav.util.Constants;
import cn.elnenix.mtnav.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

public class DownloadTaskThread extends Thread 
{
	private DownloadTaskHandler taskHandler = null;
	private Message msg;
	/**
	 * size, len, buffer, rate and hasDownload are shared by the chart loop, fileMove and the area
	 * progress callback.
	 */
	private int size = 0;
	private int len = -1;
	private byte[] buffer = new byte[1024];
	private int rate = 0;
	private int hasDownload = 0;
	public volatile boolean DownloadIsOk = false;
	/**
	 * Sent as arg2 on failure, and DownloadTaskHandler treats arg2 1 as the error state.
	 */
	private int error = 1;
	public ChartInfo chartInfo;
	public AreaInfo areaInfo;
	private CircularProgressButton progressBtn;
	/**
	 * 0 means a single chart and 1 means an area zip; it is fixed by whichever constructor is
	 * used.
	 */
	private int fileType = 0;
	private ChartsUpdateActivity  parentActivity;
	private volatile DownloadTask task = null;
	
	public DownloadTaskThread(ChartsUpdateActivity parent,
			CircularProgressButton btn, AreaInfo area)
	{
		parentActivity = parent;
		fileType = 1;
		areaInfo = area;
		progressBtn = btn;
		// The no-argument Handler constructor binds to the looper of the thread calling this
		// constructor, so button updates run there.
		taskHandler = new DownloadTaskHandler(progressBtn);
	}
	
	public DownloadTaskThread(ChartsUpdateActivity parent,
			CircularProgressButton btn, ChartInfo chart)
	{
		parentActivity = parent;
		fileType = 0;
		chartInfo = chart;
		progressBtn = btn;
		taskHandler = new DownloadTaskHandler(progressBtn);
	}

	public void shutDownThread()
	{
		if (!this.isInterrupted())
		{
			interrupt();
		} 
		else
		{
			DownloadIsOk = true;
		}
		// An area download runs in its task's threads, which this thread has only started.
		if (task != null)
		{
			task.exit();
		}
	}

	@Override
	public void run()
	{
		if (fileType == 0)
		{
			// The finally block always sets DownloadIsOk, so the loop body runs once whether the
			// download succeeds or fails.
			while (DownloadIsOk == false)
			{
				// The URL is the store URL, the fixed path, the chart's url, "/" and the chart
				// name with ".mpc"; the local file uses that same name.
				String url = Constants.CHART_STORE_URL + "/upload/jiangHaiApp"
						+ chartInfo.getUrl() + "/"
						+ chartInfo.getName() + ".mpc";
				String movefileName = chartInfo.getName() + ".mpc";
				InputStream inStream = null;
				FileOutputStream fileOut = null;
				try
				{
					URL fileUrl = new URL(url);
					HttpURLConnection conn = (HttpURLConnection) fileUrl
							.openConnection();
					// size comes from the catalog's filesize string, not from the response, and is
					// the divisor for the progress rate.
					size = Integer.parseInt(chartInfo.filesize);
					File tempFile = chartFile("temporaryChart", movefileName);
					if (tempFile == null)
					{
						throw new IOException("Invalid chart name: " + movefileName);
					}
					inStream = conn.getInputStream();
					fileOut = new FileOutputStream(tempFile);
					while ((len = inStream.read(buffer)) != -1)
					{
						// A cancelled download ends as a failed one: nothing is copied or registered.
						if (isInterrupted())
						{
							throw new IOException("Download cancelled: " + movefileName);
						}
						fileOut.write(buffer, 0, len);
						hasDownload += len;
						// Example: 512 bytes received of 2048 gives 512 * 100 / 2048 = 25.
						rate = hasDownload * 100 / size;
						msg = new Message();
						msg.arg1 = rate;
						msg.arg2 = 0;
						taskHandler.sendMessage(msg);
					}
					// Both streams are closed before the copy, so fileMove reads the complete
					// temporary file.
					DownloadIsOk = true;
					inStream.close();
					fileOut.close();
					// file move
					fileMove(movefileName);
					// delete the temporary file
					tempFile.delete();
					MapDirectoryExplorer.addMapInformation(chartInfo.getElement());
					chartInfo.setHasNewUpdate(false);
				} 
				catch (Exception e)
				{
					// Only arg2 is set, and the handler turns it into the button's error state.
					msg = new Message();
					msg.arg2 = error;
					taskHandler.sendMessage(msg);
					e.printStackTrace();
				}
				finally
				{
					try
					{
						inStream.close();
						if (fileOut != null) {
							fileOut.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					DownloadIsOk = true;
				}
			}
		}
		else if (fileType == 1)
		{
			String url = Constants.CHART_STORE_URL + "/upload/jiangHaiApp"
					+ areaInfo.getUrl() + ".zip";
			// FileDownloader is given the temporaryChart folder, which createPath in the activity
			// creates.
			String filename = Constants.CHART_SAVE_PATH + "temporaryChart";
			File saveDir = new File(filename);
			
			// The task is kept in a volatile field so shutDownThread, called from another thread,
			// can reach it; this thread ends right after starting it.
			task = new DownloadTask(url, saveDir);
			new Thread(task).start();
		}
	}
	
	private final class DownloadTask implements Runnable 
	{
		private String path;
		private File saveDir;
		private FileDownloader loader;
		public DownloadTask(String path, File saveDir) 
		{
			this.path = path;
			this.saveDir = saveDir;
		}

		@Override
		public void run() 
		{
			try
			{
				loader = new FileDownloader(parentActivity, path, saveDir, 5);
				final int length = loader.getFileSize();
				loader.download(new DownloadProgressListener()
				{
					@Override
					public void onDownloadSize(int size)
					{
						// Example: 2560 bytes of 5120 gives 50; only a value of exactly 100 starts
						// the unzip and move steps.
						rate = (int)(size * 100.0 / length);
						if (rate==100)
						{
							FileUtils fileUtils = new FileUtils();
							// substring(1) drops the first character of the area url, e.g.
							// "/north" becomes "north.zip".
							String movefileName = (areaInfo.getUrl() + ".zip").substring(1); 
							fileUtils.unZipFile(movefileName, Constants.CHART_SAVE_PATH + "temporaryChart/");
							
							// Iterates the chart list that loadAreaChartList handed to the area,
							// so only charts from the last catalog check are moved and registered.
							Iterator<ChartInfo> iterator = areaInfo.chartList.iterator();
							while (iterator.hasNext())
							{
								ChartInfo chart = iterator.next();
								String mpcname = chart.name + ".mpc";
								try
								{
									fileMove(mpcname);
								}
								catch (IOException e)
								{
									// Ends the download with the error shown; this chart and the rest
									// stay unregistered.
									throw new RuntimeException(e);
								}
								//delete the temporary file
								File file = chartFile("temporaryChart", mpcname);
								if (file != null)
								{
									file.delete();
								}
								//add into the map list
								MapDirectoryExplorer.addMapInformation(chart.getElement());
							}
							//set the update state
							areaInfo.state = 2;
							//update charts
							parentActivity.loadAreaChartList(areaInfo);
						}
						// This message is sent after the unzip and moves, so 100 percent appears
						// only once the area's charts are registered.
						msg = new Message();
						msg.arg1 = rate;
						msg.arg2 = 0;
						taskHandler.sendMessage(msg);
					}
				});
			}
			catch (Exception e)
			{
				e.printStackTrace();
				msg = new Message();
				msg.arg2 = error;
				taskHandler.sendMessage(msg);
			}
		}

		public void exit() 
		{
			// loader stays null until run creates it, so an exit requested before then does
			// nothing.
			if(loader!=null)
			{
				loader.exit();
			}
		}
	}
	
	/**
	 * Resolves a name under CHART_SAVE_PATH plus folder, and returns null when its canonical path
	 * leaves that folder (e.g. "../x.mpc") or cannot be resolved.
	 */
	private static File chartFile(String folder, String name)
	{
		File base = new File(Constants.CHART_SAVE_PATH + folder);
		File file = new File(base, name);
		try
		{
			// The trailing separator keeps a sibling folder that shares the prefix, such as
			// "chartsOld" next to "charts", from passing the check.
			String basePath = base.getCanonicalPath() + File.separator;
			if (file.getCanonicalPath().startsWith(basePath))
			{
				return file;
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Copies rather than renames, and the caller deletes the source; it shares buffer and len with
	 * the download loop. A failed copy is thrown, so the caller neither deletes nor registers.
	 */
	private void fileMove(String filename) throws IOException
	{
		FileInputStream input = null;
		FileOutputStream output = null;
		try
		{
			File newfile = chartFile("temporaryChart", filename);
			File oldfile = chartFile("charts", filename);
			if (newfile == null || oldfile == null)
			{
				throw new IOException("Invalid chart name: " + filename);
			}
			input = new FileInputStream(newfile);
			output = new FileOutputStream(oldfile);
			while ((len = input.read(buffer)) != -1)
			{
				output.write(buffer, 0, len);
			}
			input.close();
			output.close();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			throw e;
		}
		finally
		{
			try 
			{
				input.close();
				output.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
