/*
 * Runs network loads one at a time on a single background thread and hands each result back
 * through a Handler. singleLoad checks connectivity, calls the listener's onRun with the
 * parameter, maps the "1", "2" and "3" strings to response codes, then posts onFinish with the
 * code, the raw result and the parameter as tag. With single loading turned off, singleLoad drops
 * requests.
 */
package com.renvovik.oppein.net;

import android.content.Context;
import android.os.Handler;

import com.renvovik.core.log.LogContext;
import com.renvovik.oppein.utils.CommonUtils;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncLoader {
	
	/**
	 * Built once by getInstance with the first context passed; later contexts are ignored.
	 */
	public static AsyncLoader instance;
	
	private static Handler handler;
	
	private boolean isSingleLoading = true;
	
	public static final LogContext LCTX = LogContext.ROOT;
	
	private ExecutorService executor;
	
	private static Context mContext;
	
	private AsyncLoader(Context context) {
		
		mContext = context;
		// A Handler built with no argument binds to the looper of the constructing thread, so the
		// first getInstance call decides which thread runs onFinish, and making that call from a
		// thread without a looper throws.
		handler = new Handler();
		// One worker thread means loads run in submission order, never in parallel.
		executor = Executors.newSingleThreadExecutor();
	}
	
	public boolean isSingleLoading() {
		return isSingleLoading;
	}

	public void setSingleLoading(boolean isSingleLoading) {
		this.isSingleLoading = isSingleLoading;
	}

	public static AsyncLoader getInstance(Context context){
		
		if (instance == null) {
			
			instance = new AsyncLoader(context);
		}
		
		return instance;
	}
	
	public void singleLoad(OnAsyncLoadedListener oall) {
		
		// With no parameter, onRun receives null and onFinish gets a null tag.
		singleLoad(oall, null);
	}
	
	/*--------------------定义属性及接口-----------------------*/
	public interface OnAsyncLoadedListener {
		
		String onRun(String url) throws Exception;
		
		/**
		 * 完成后操作
		 * @param responseCode
		 * @param object  电文对象
		 * @throws UnsupportedEncodingException 
		 */
		void	onFinish(int responseCode, String object, String tag) throws UnsupportedEncodingException;
	}

	private static final String ERROR_REQUEST = "1";
	
	private static final String ERROR_IO = "2";

	private static final String ERROR_PROTOCOL = "3";
	
	public void singleLoad(final OnAsyncLoadedListener oall, final String param) {
		
		// When false the request is dropped and neither onRun nor onFinish is called.
		if (isSingleLoading) {

			executor.execute(new Runnable() {

				@Override
				public void run() {

					// The code stays 200 unless onRun returns "1", "2" or "3" (mapped to 1, 2, 3)
					// or there is no network (2). If onRun throws, the load failed as a request
					// does (1) and object stays null.
					int responseCode = 200;
					
					String object = null;
					
					if (CommonUtils.isNetWorkConnected(mContext)) {

						try {

							object = oall.onRun(param);

							if (ERROR_REQUEST.equals(object)) {

								responseCode =  Integer.valueOf(ERROR_REQUEST);

							} else if (ERROR_IO.equals(object)) {

								responseCode =  Integer.valueOf(ERROR_IO);
							} else if (ERROR_PROTOCOL.equals(object)) {
								
								responseCode =  Integer.valueOf(ERROR_PROTOCOL);
							}

						} catch (Exception e) {
							
							e.printStackTrace();
							responseCode =  Integer.valueOf(ERROR_REQUEST);
						}
					} else {

						   responseCode =  Integer.valueOf(ERROR_IO);
					}
					
					postData(responseCode, oall, object, param);
				}
			});
		}
	}
	
	
	/**
	 * Moves onFinish from the worker thread to the handler's thread; an
	 * UnsupportedEncodingException from it is only printed.
	 */
	private void postData(final int responseCode, final OnAsyncLoadedListener oall, final String object, final String tag) {
		
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				
				try {
					oall.onFinish(responseCode, object, tag);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
