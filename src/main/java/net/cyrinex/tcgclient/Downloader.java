/*
 * Downloads files over HTTP one at a time on a background thread that the constructor starts right
 * away. addNewTask adds a task to a shared synchronized list, and run takes tasks from its head in
 * order. When the list is empty, run polls every 200 ms. Each body is written to a ".tmp" file and
 * renamed once the whole body has been read. Progress and a final error code go to native
 * callbacks through GameView.QueueOpenGLThread, and those runnables read getPercent from the GL
 * thread.
 */
package net.cyrinex.tcgclient;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

class Downloader implements Runnable
{
	private class DownloadTaskInfo
	{
		public String Url;
		public String filePath;
		public Object cbData;
	}
	/**
	 * Synchronized because addNewTask runs on caller threads while run reads and removes on the
	 * worker thread.
	 */
	private List<DownloadTaskInfo> TaskList;
	private Thread thread;
	private boolean isRunning;
	/**
	 * Reset at the start of each task and read by getPercent.
	 */
	private int downloadedLen;
	private long totalLen;
	
	public Downloader()
	{
		TaskList = Collections.synchronizedList(new LinkedList<DownloadTaskInfo>());
		isRunning = true;
		thread = new Thread(this);
		thread.start();
	}
	
	@SuppressWarnings("deprecation")
	public boolean addNewTask(String Url, String filePath, Object cbData)
	{
		Log.d("DMX", String.format("add http task: %s", Url));
		DownloadTaskInfo task = new DownloadTaskInfo();
		task.Url = Url;
		task.filePath = filePath;
		task.cbData = cbData;
		TaskList.add(task);
		return true;
	}
	
	@SuppressWarnings("deprecation")
	public boolean isFinished() {
		return !thread.isAlive();
	}
	
	public double getPercent() {
		// The result is a fraction from 0 to 1, not a percentage; for example 4096 bytes of 8192
		// gives 0.5.
		return totalLen > 0 ? (double)downloadedLen / totalLen : 0;
	}
	
	static public native void onProgress(Object cbData, double percent);
	static public native void onFinished(Object cbData, int errorCode);
	
	public void run()
	{
		while(isRunning)
		{
			if(TaskList.isEmpty())
			{
                try
                {
                    Thread.sleep(200);
                }
                catch (InterruptedException e)
                {
                	Log.d("DMX", "Sleep Interrupted");
                    e.printStackTrace();
                }
                continue;
			}
			// Only run removes entries, so the head read by get(0) is the same entry that
			// remove(0) drops.
			final DownloadTaskInfo task = TaskList.get(0);
			TaskList.remove(0);
			HttpUriRequest httpget = new HttpGet(task.Url);
			// These headers ask servers and proxies not to answer from a cached copy.
			httpget.setHeader("Cache-Control", "no-cache");
			httpget.setHeader("Pragma", "no-cache");
			// A new client is made for each task, and its connection manager is shut down in
			// finally.
			HttpClient httpClient = new DefaultHttpClient();
			InputStream inStream = null;
			OutputStream outStream = null;
			int errDownload = 0;
			downloadedLen = 0;
			// Starting at 1 keeps getPercent from dividing by zero before a response arrives.
			// getContentLength can later set it to -1 when no length is sent, and getPercent then
			// reports 0.
			totalLen = 1;
			try
			{
				HttpResponse response = httpClient.execute(httpget);
				if(response.getStatusLine().getStatusCode() >= 200 && response.getStatusLine().getStatusCode() < 300)
				{
					inStream = response.getEntity().getContent();				
					totalLen = response.getEntity().getContentLength();
					byte[] buff = new byte[8192];
					// The final path appears only after the full body has been read; the rename
					// below moves the temporary file there.
					File file = new File(task.filePath+".tmp");
					// false truncates any .tmp file left over from an earlier attempt.
					outStream = new FileOutputStream(file, false);
					int len = 0;
					while((len = inStream.read(buff)) != -1)
					{
						downloadedLen += len;
						outStream.write(buff, 0, len);
						// The runnable reads getPercent when it runs on the GL thread, not when
						// it is posted.
						GameView.QueueOpenGLThread(new Runnable() {
							public void run() {
								onProgress(task.cbData, getPercent());
							}
						});
						Log.d("DMX", String.valueOf(len));
						Thread.sleep(20);
					}
					// Closed before the rename so all bytes are flushed to the file being moved.
					outStream.close();
					file.renameTo(new File(task.filePath));
				}
				else
				{
					Log.d("DMX", response.getStatusLine().getReasonPhrase());
					errDownload = -1;
				}
			}
			catch (ClientProtocolException e)
			{
				// This catch must stay ahead of IOException because ClientProtocolException is a
				// subclass. onFinished codes: 0 for a 2xx reply saved without exception; 2 for
				// I/O errors; -1 otherwise, non-2xx replies included.
				errDownload = -1;//http protocol error
				e.printStackTrace();
			}
			catch (IOException e)
			{
				errDownload = 2;//i/o error
				e.printStackTrace();
			}
			catch (Exception e)
			{
				errDownload = -1;
				e.printStackTrace();
			}
			finally
			{
				Log.d("DMX", "Download ended");
				httpClient.getConnectionManager().shutdown();
				if(outStream != null)
				{
					try
					{
						outStream.close();
					} catch (IOException e)
					{
						e.printStackTrace();
					}
				}
				// A final copy is needed because the anonymous Runnable cannot capture
				// errDownload, which is reassigned.
				final int errorDl = errDownload;
				// Queued from finally, so onFinished is posted whether the transfer succeeded or
				// failed.
				GameView.QueueOpenGLThread(new Runnable() {
					public void run() {
						onFinished(task.cbData, errorDl);
					}
				});
			}
		}
	}
}
