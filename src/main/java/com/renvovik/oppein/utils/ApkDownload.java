/*
 * Downloads an installer package from the given URL into a fixed file in the download directory,
 * then hands that file to the system to install. The constructor shows a WaitAnimation straight
 * away. doInBackground streams the response into the file on a worker thread, and onPostExecute
 * runs on the main thread to hide the animation. That step then either starts installation or
 * shows a network-error dialog. The netError flag is the only state carried from the worker step
 * to the main-thread step.
 */
package com.renvovik.oppein.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.renvovik.oppein.widget.MyNotice;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ApkDownload extends AsyncTask<Object, Integer, Boolean>
{
	private WaitAnimation wait;
	private String downPath = "";
	private String urlStr = "";
	private Context _context = null;
	// 下载时连不上服务端, 在主线程里提示
	private boolean netError = false;
	/**
	 * The wait animation is shown here, not in onPreExecute, so it appears as soon as the task is
	 * built, even before execute is called; construct it where UI work is allowed.
	 */
	public ApkDownload(Context context,String url)
	{
		super();
		this._context = context;
		this.urlStr = url;
		this.wait = new WaitAnimation(context);
		this.wait.show();
	}
	@Override
	protected Boolean doInBackground(Object... params)
	{
		int downLength;
		int fileLength;
		URL url;
		HttpURLConnection urlConn;
		InputStream in = null;
		FileOutputStream out = null;

		// The target name is fixed, so every run reuses and overwrites the same file.
		this.downPath = FileUtil.getdownloadPath() + "/" + "Oppein.apk";

		//检测安装包是否已经下载
		File file = new File(downPath);

		try
		{
			//文件不存在则创建文件
			
				if (!file.exists())
			{
				// If creating the file fails, the failure is only logged and the download still
				// goes ahead.
				file.createNewFile();
			}

		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		try
		{
			//从服务器下载安装包
			url = new URL(this.urlStr);
			urlConn = (HttpURLConnection)url.openConnection();
			urlConn.setConnectTimeout(10000);
			urlConn.setReadTimeout(10000);

			in = urlConn.getInputStream();
			// HttpURLConnection reports -1 when the server sends no length; a file length is never
			// negative, so the skip check below cannot match and the download proceeds.
			fileLength = urlConn.getContentLength();
			downLength = 0;
			// An existing file whose byte count equals the server's content length counts as
			// already downloaded; e.g. 5242880 bytes on disk against a 5242880 header returns true
			// and goes straight to install, while the finally block still closes the opened
			// stream.
			if (file.length() == fileLength) return true;
			// Delete and recreate so the write starts from an empty file rather than appending to
			// an old one.
			if(file.delete()){
				file.createNewFile();
			}
				
			
			try
			{
				out = new FileOutputStream(file);
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
				return false;
			}
			// A 16 KiB buffer; each read may fill less, so only mark bytes are written.
			byte[] buffer = new byte[1024 * 16];

			int mark = 0;
			while ((mark = in.read(buffer)) != -1)
			{
				out.write(buffer, 0, mark);
				downLength += mark;
				// Sends cumulative bytes and total length, e.g. (32768, 5242880) after two full
				// reads; onProgressUpdate only passes them to super.
				publishProgress(downLength, fileLength);
			}
			out.flush();
		}
		catch (IOException e)
		{
			// Any IOException, including timeouts, unknown hosts and a malformed URL, sets
			// netError so the main thread shows the network dialog; other exceptions fail without
			// a message.
			e.printStackTrace();
			netError = true;
			return false;
		}
		catch(Exception e){
			e.printStackTrace();
			return false;
		}
		finally
		{
			try
			{
				// Runs on every exit, including the early return from the size check and the
				// failure returns.
				if (in != null) in.close();
				if (out != null) out.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return true;
	}
	@Override
	protected void onPostExecute(Boolean result)
	{
		// A null result is treated as failure.
		if(result!=null && result){
			this.wait.cancel();
			doInstallApk();
		} else {
			this.wait.cancel();
			if (netError) {
				MyNotice.showDialog(_context, "连接服务端异常,请检查设备网络");
			}
		}
		super.onPostExecute(result);
	}
	@Override
	protected void onProgressUpdate(Integer... values)
	{
		super.onProgressUpdate(values);
	}

	private void doInstallApk()
	{
		this.wait.cancel();
		File apkFile = new File(downPath);
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW); //执行动作
		// Starting an activity from a Context that is not an Activity requires
		// FLAG_ACTIVITY_NEW_TASK.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		Uri uri = Uri.fromFile(apkFile);
		// ACTION_VIEW with the package-archive MIME type routes the file to whichever installer
		// handles that type.
		intent.setDataAndType(uri, "application/vnd.android.package-archive");//执行的数据类型
		this._context.startActivity(intent);
	}
}
