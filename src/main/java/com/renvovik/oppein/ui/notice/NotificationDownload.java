/*
 * Downloads a notice attachment into a "notice" folder under the app's resource path, then shows
 * it. The file path is built from the attchment extra and checked with isInsideDir before the
 * download starts. In onSuccess, a "pic_" type is drawn in the GifView. A "doc_" type is mapped to
 * a MIME type and handed to an external viewer through ACTION_VIEW, after which this activity
 * finishes. The wait dialog is shown when the download starts and dismissed on success or failure.
 */
package com.renvovik.oppein.ui.notice;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ant.liao.GifView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.renvovik.core.utils.Path;
import com.renvovik.oppein.R;
import com.renvovik.oppein.imchathx.HxBaseActivity;
import com.renvovik.oppein.utils.BitmapHelper;
import com.renvovik.oppein.utils.ConstParam;
import com.renvovik.oppein.utils.WaitAnimation;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
public class NotificationDownload extends HxBaseActivity {
	// type starts as the "pic_"/"doc_" tag from the caller and may be overwritten with a MIME type
	// in onSuccess.
	private String path,noticeId,filename,type, savePathOriginal;
	private GifView imageview;
	private WaitAnimation wait;
	private WebView webView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.downloadview);
		wait = new WaitAnimation(NotificationDownload.this);
		noticeId = getIntent().getStringExtra("noticeId");
		filename = getIntent().getStringExtra("attchment");
		type = getIntent().getStringExtra("type");
		
		webView = (WebView) findViewById(R.id.webview);
		imageview = (GifView) findViewById(R.id.imageview);
		// The WebView is configured here, but onSuccess shows attachments only through the GifView
		// or an external viewer.
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadWithOverviewMode(true); 
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		showAffix();
	}
	
	private void showAffix() {
		path = Path.getInstance(NotificationDownload.this,"oppein").getResourcePath() + File.separator + "notice";
		File fpath = new File(path);
		// mkdir creates only the last folder, so the resource path above it must already exist.
		if (!fpath.exists()) {
			fpath.mkdir();
		}
		savePathOriginal = path+ File.separator + filename;// 保存的文件路径
		// Stops before downloading when the name leads outside the folder. For example, "../x.pdf"
		// canonicalizes to a path outside "notice" and shows the failure message.
		if (!isInsideDir(fpath, new File(savePathOriginal))) {
			showError(NotificationDownload.this, "附件下载失败！");
			return;
		}
		HttpUtils http = new HttpUtils();
		http.download(ConstParam.downloadURL+"?noticeId="+noticeId, savePathOriginal,
				new RequestCallBack<File>() {

					@Override
					public void onStart() {
						super.onStart();
						if (wait != null)
							wait.show();
					}
					
					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						try {
							// The bitmap is decoded first so its width and height can size the GIF
							// view before the stream is set.
							if(type.startsWith("pic")){
								if(type.endsWith("gif")){
									Bitmap bitmap  = BitmapHelper.compressBitmap(savePathOriginal);
									imageview.setShowDimension(bitmap.getWidth(),bitmap.getHeight());
									imageview.setGifImage(new FileInputStream(new File(savePathOriginal)));
								}else{
									Bitmap bitmap  = BitmapHelper.compressBitmap(savePathOriginal);
									Drawable drawable = new BitmapDrawable(bitmap);
									imageview.setBackground(drawable);
								}
							}else{
									// Maps the extension to a MIME type. For example, "doc_pdf"
									// ends with "pdf" and becomes "application/pdf". "doc_doc" and
									// "doc_docx" do not clash, because endsWith("doc") fails on a
									// name ending in "x".
									if(type.endsWith("doc")){
										type = "application/msword";
									}else if(type.endsWith("docx")){
										type = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
									}else if(type.endsWith("xls")){
										type = "application/vnd.ms-excel";
									}else if(type.endsWith("xlsx")){
										type = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
									}else if(type.endsWith("pdf")){
										type = "application/pdf";
									}else if(type.endsWith("txt")){
										type = "text/plain";
									}else if(type.endsWith("ppt")){
										type = "application/vnd.ms-powerpoint";
									}else if(type.endsWith("pptx")){
										type = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
									}
									// An unmapped extension such as "doc_zip" keeps no slash, so
									// no viewer is launched and the screen stays empty.
									if (type.contains("/"))
									try{
									Intent intent = new Intent();
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent.setAction(Intent.ACTION_VIEW);
									intent.setDataAndType(Uri.fromFile(new File(savePathOriginal)), type);
									startActivity(intent);
									// Finishes only after startActivity succeeds; if no app can
									// open the type, the activity stays and shows the error.
									finish();
									}catch(Exception e){
										showError(NotificationDownload.this, "手机未安装相关查看软件！");
									}
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (wait != null)
								wait.cancel();
						}
					}

					@Override
					public void onFailure(HttpException exception, String message) {
						if (wait != null)
							wait.cancel();
						// This branch treats exception code 0 as no connection to the server; any
						// other code is a failed download.
						if (exception.getExceptionCode() == 0) {
							showError(NotificationDownload.this, "无法连接到服务器，检查网络");
						} else {
							showError(NotificationDownload.this, "附件下载失败！");
							System.out.println(exception.getExceptionCode());
						}
					}
				});
	}

	private static boolean isInsideDir(File dir, File file) {
		try {
			// The separator is appended so that a sibling such as "notice2" does not pass the
			// prefix check. Canonical paths resolve ".." segments before the comparison.
			String base = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			// A path that cannot be resolved counts as outside the folder.
			return false;
		}
	}
}
