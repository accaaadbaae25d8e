/*
 * Shows the signed-in user's profile for editing and sends changes back to the server. It first
 * fills the fields from the record cached in the app-wide map under "AGENT". The user can pick a
 * new head image from the gallery or camera, and the system cropper turns it into a Base64 JPEG
 * kept in tp and in the app map. Tapping finish validates the phone number, then a worker thread
 * serializes the fields with Gson and posts them. The handler turns the reply into an error
 * message, or into a success notice followed by closing the screen.
 */
package com.renvovik.oppein.ui.set;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.renvovik.oppein.OppeInApp;
import com.renvovik.oppein.R;
import com.renvovik.oppein.entity.IndividualMsg;
import com.renvovik.oppein.imchathx.HxBaseActivity;
import com.renvovik.oppein.net.HttpRequestUtils;
import com.renvovik.oppein.utils.CheckUtils;
import com.renvovik.oppein.utils.ConstParam;
import com.renvovik.oppein.utils.SelectPicPopupWindow;
import com.renvovik.oppein.utils.WaitAnimation;
import com.renvovik.oppein.widget.MyNotice;
import com.renvovik.oppein.widget.RoundImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 个人中心编辑
 */
public class EditIndividualMsgActivity extends HxBaseActivity implements
		View.OnClickListener {

	/**
	 * Name, website, email and job are disabled in initView; phone and mood stay editable, so they
	 * are the fields ischange() compares.
	 */
	private EditText name, phone, website, email, mood,job;
	private Button change;
	private TextView cancle, finsh;
	private RoundImageView head;
	private SelectPicPopupWindow menuWindow;
	private Bitmap heads;
	/**
	 * Base64 text of the cropped head JPEG; getData sends it as the head URL, or falls back to the
	 * copy in the app map.
	 */
	private String tp;
	private Button btnPhotos;
	private Button btnTakephoto;
	private WaitAnimation wait;
	/**
	 * Directory used by setPicToView; it is created with mkdirs before head.jpg is written into
	 * it.
	 */
	private static String path = "/sdcard/myHead/";
	/**
	 * Negative codes, so they cannot clash with the success code 1 that submit posts to the
	 * handler.
	 */
	private final int ERROR_REQUEST = -1;
	private final int ERROR_IO = -2;
	private final int ERROR_PROTOCOL = -3;
	private IndividualMsg agent;
	/**
	 * Trimmed snapshots of the fields, filled by getData just before the JSON is built.
	 */
	private String nameValue, phoneValue, websiteValue, emailValue, moodValue;
	private String json;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run first, because initDatas uses the wait dialog and the views it looks
		// up.
		initView();
		initDatas();
	}

	private void initDatas() {
		wait.show();
		// If nothing is cached under "AGENT", the fields stay empty and ischange() reports a
		// change whatever the user typed.
		agent = (IndividualMsg) OppeInApp.getMapMainNotifi("AGENT");
		if (null != agent) {
			getHead(agent.getHeadUrl());
			name.setText(agent.getEmpName());
			phone.setText(agent.getPhoneNumber());
			website.setText(agent.getBranchName());
			email.setText(agent.getEmail());
			mood.setText(agent.getMood());
			job.setText(agent.getPostName());
			// Overwrites the branch-only text set just above with the combined department, company
			// and branch string.
			String brachNamer = setBranch(agent);
			website.setText(brachNamer);
		}
		wait.cancel();
	}

	/**
	 * Concatenates the non-empty names with no separator, splits on commas, drops "null" and empty
	 * pieces, and rejoins the rest with commas. For example, department "Sales,null" and branch
	 * ",East" give "Sales,null,East", then "Sales,East".
	 */
	private String setBranch(IndividualMsg msg) {
		String Names = "";
		String newName = "";
		if (!CheckUtils.isEmpty(msg.getDepartmentName())) {
			Names += msg.getDepartmentName();
		}
		if (!CheckUtils.isEmpty(msg.getCompanyName())) {
			Names += msg.getCompanyName();
		}
		if (!CheckUtils.isEmpty(msg.getBranchName())) {
			Names += msg.getBranchName();
		}
		final String[] s = Names.split(",");
		for (int j = 0; j < s.length; j++) {
			if (s[j].equals("null") || s[j].equals("")) {
				continue;
			}
			newName += s[j] + ",";
		}
		// Strips the trailing comma added by the loop; if every piece was dropped, the result is
		// "".
		return newName.length() > 0 ? newName.substring(0, newName.length() - 1)
				: "";
	}

	private void initView() {
		setContentView(R.layout.individual_center_edit);
		finsh = (TextView) findViewById(R.id.tv_over);
		name = (EditText) findViewById(R.id.emp_name_tv);
		phone = (EditText) findViewById(R.id.emp_phone_tv);
		job = (EditText)findViewById(R.id.ed_job);
		website = (EditText) findViewById(R.id.emp_website_tv);
		email = (EditText) findViewById(R.id.emp_email_tv);
		mood = (EditText) findViewById(R.id.emp_mood_tv);
		change = (Button) findViewById(R.id.change_head);
		head = (RoundImageView) findViewById(R.id.emp_head_imgbnt);
		cancle = (TextView) findViewById(R.id.tv_cancle);
		name.setEnabled(false);
		website.setEnabled(false);
		email.setEnabled(false);
		job.setEnabled(false);
		finsh.setOnClickListener(this);
		change.setOnClickListener(this);
		cancle.setOnClickListener(this);
		wait = new WaitAnimation(EditIndividualMsgActivity.this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.change_head:
			// 实例化SelectPicPopupWindow
			menuWindow = new SelectPicPopupWindow(
					EditIndividualMsgActivity.this, itemsOnClick);
			// 显示窗口
			menuWindow.showAtLocation(
					EditIndividualMsgActivity.this.findViewById(R.id.main),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
			break;
		case R.id.tv_cancle:
			finish();
			break;
		case R.id.tv_over:
			wait.show();
			// The phone check runs before anything else; on failure the dialog is cancelled and
			// nothing is sent.
			if (!CheckUtils.checkMobile(phone.getText().toString().trim())) {
				wait.cancel();
				showError(EditIndividualMsgActivity.this, "电话号码输入有误");
				break;
			}
			// The post runs off the main thread because doPost does network I/O; its outcome comes
			// back through handler.
			if (ischange()) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						submit();
					}
				}).start();
			} else {
				// With no changes, the screen shows a notice and closes after 1000 ms without
				// contacting the server.
				MyNotice.showDialog(EditIndividualMsgActivity.this, "未修改");
				finsh.postDelayed(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				}, 1000);
			}
			break;
		}
	}

	/**
	 * Set when a crop returns a bitmap, so a new head alone counts as a change even if phone and
	 * mood are untouched.
	 */
	boolean ischange = false;

	private boolean ischange() {
		// Compares against the untrimmed field text, so a stored mood "hi" against the typed "hi "
		// counts as changed. An empty stored phone or mood also counts as a change.
		if (null == agent
				|| CheckUtils.isEmpty(agent.getPhoneNumber())
				|| CheckUtils.isEmpty(agent.getMood())
				|| !agent.getPhoneNumber().equals(
						phone.getText().toString())
				|| !agent.getMood().equals(mood.getText().toString())
				|| ischange) {
			return true;
		}
		return false;

	}

	// 为弹出窗口实现监听类
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			// The popup is dismissed before either picker starts, so it is not left over the
			// screen when the result returns.
			menuWindow.dismiss();
			switch (v.getId()) {
			// 拍照
			case R.id.btn_take_photo:
				// The camera writes its full image to head.jpg in the external storage root;
				// request code 2 later reads that same file.
				Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// 指定调用相机拍照后照片的储存路径
				intent2.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(Environment
								.getExternalStorageDirectory(), "head.jpg")));
				startActivityForResult(intent2, 2);
				break;
			case R.id.btn_pick_photo:
				// The gallery pick uses request code 1; its result URI is passed straight to
				// cropPhoto.
				Intent intent1 = new Intent(Intent.ACTION_PICK, null);
				intent1.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(intent1, 1);
				break;
			default:
				break;
			}
		}
	};

	@Override
	@TargetApi(Build.VERSION_CODES.FROYO)
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes: 1 is gallery pick, 2 is camera and 3 is crop. The crop result is checked
		// only for non-null data.
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				cropPhoto(data.getData());
			}
			break;
		case 2:
			if (resultCode == RESULT_OK) {
				File temp = new File(Environment.getExternalStorageDirectory()
						+ "/head.jpg");
				cropPhoto(Uri.fromFile(temp));
			}
			break;
		case 3:
			if (data != null) {
				Bundle extras = data.getExtras();
				// The cropper puts the bitmap in the "data" extra because cropPhoto asks for
				// return-data.
				heads = extras.getParcelable("data");
				if (heads != null) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// JPEG quality 60 keeps the Base64 string small; NO_PADDING leaves out
					// trailing '=' characters.
					heads.compress(Bitmap.CompressFormat.JPEG, 60, baos);
					byte[] b = baos.toByteArray();
					tp = Base64.encodeToString(b, Base64.NO_PADDING);
					System.out.println(tp);
					// Also cached under "tp" so getData can recover it if the field is empty at
					// submit time.
					OppeInApp.setMapMainNotifi("tp", tp);
					ischange = true;
					head.setImageBitmap(heads);
				}
			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * 调用系统的裁剪功能
	 * 
	 * @param uri
	 *            图片的Uri
	 */
	public void cropPhoto(Uri uri) {
		// Asks for a square 1:1 crop of 200x200 pixels, returned as a bitmap in the result extras
		// rather than as a file. Request code 3 routes it back to onActivityResult.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// 裁剪框的比例，1：1
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 裁剪后输出图片的尺寸大小
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	private void setPicToView(Bitmap mBitmap) {
		String sdStatus = Environment.getExternalStorageState();
		// If external storage is not mounted, nothing is written.
		if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
			return;
		}
		FileOutputStream b = null;
		File file = new File(path);
		file.mkdirs();
		String fileName = path + "head.jpg";
		try {
			b = new FileOutputStream(fileName);
			// Quality 100 here, unlike the quality 60 used for the uploaded copy.
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, b);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (b != null) {
				try {
					b.flush();
					b.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void getData() {
		nameValue = name.getText().toString().trim();
		phoneValue = phone.getText().toString().trim();
		websiteValue = website.getText().toString().trim();
		emailValue = email.getText().toString().trim();
		moodValue = mood.getText().toString().trim();
		IndividualMsg msg = new IndividualMsg();
		// The employee id comes from the app's user id, not from the cached agent record.
		msg.setEmpId(OppeInApp.getUserId_2());
		if (CheckUtils.isEmpty(tp)) {
			tp = (String) OppeInApp.getMapMainNotifi("tp");
		}
		msg.setHeadUrl(CheckUtils.isEmpty(tp) ? "" : tp);
		msg.setEmpName(nameValue);
		msg.setPhoneNumber(phoneValue);
		msg.setBranchName(websiteValue);
		msg.setEmail(emailValue);
		msg.setMood(moodValue);
		Gson gson = new Gson();
		// Runs on submit's worker thread; the result is kept in json for the single "str" form
		// field.
		json = gson.toJson(msg);
	}

	private void submit() {
		getData();
		List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
		valuePairs.add(new BasicNameValuePair("str", json));
		String con = HttpRequestUtils.doPost(ConstParam.URL_update, valuePairs);
		// doPost replies "1", "2" or "3" for request, I/O and protocol failures; each is mapped to
		// its negative handler code.
		if (con.equals("1")) {
			Message msg_error1 = handler.obtainMessage();
			msg_error1.what = ERROR_REQUEST;
			handler.sendMessage(msg_error1);
		} else if (con.equals("2")) {
			Message msg_error2 = handler.obtainMessage();
			msg_error2.what = ERROR_IO;
			handler.sendMessage(msg_error2);
		} else if (con.equals("3")) {
			Message msg_error3 = handler.obtainMessage();
			msg_error3.what = ERROR_PROTOCOL;
			handler.sendMessage(msg_error3);
		} else {
			// Any other reply counts as success; its body is attached but the handler does not
			// parse it.
			Message msg = handler.obtainMessage();
			msg.what = 1;
			msg.obj = con;
			handler.sendMessage(msg);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ERROR_REQUEST:
				wait.cancel();
				showError(EditIndividualMsgActivity.this, "服务端异常，访问出错");
				break;
			case ERROR_IO:
				wait.cancel();
				showError(EditIndividualMsgActivity.this, "连接服务端异常,请检查设备网络");
				break;
			case ERROR_PROTOCOL:
				wait.cancel();
				showError(EditIndividualMsgActivity.this, "网络请求数据不完整,请联系开发");
				break;
			case 1:
				wait.cancel();
				MyNotice.showDialog(EditIndividualMsgActivity.this, "修改成功");
				finsh.postDelayed(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				}, 1000);
				break;
			}
		}
	};

	private void getHead(String url) {
		// 得到ImageLoader的实例
		ImageLoaderConfiguration loader = ImageLoaderConfiguration
				.createDefault(EditIndividualMsgActivity.this);
		// Initializes the shared ImageLoader with default settings on each call, before displaying
		// the image.
		ImageLoader.getInstance().init(loader);
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.individualcenter_head)
				.showImageOnFail(R.drawable.individualcenter_head).build();
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(url, head, options);
	}

	public void back() {
		// After a 1000 ms delay, opens the individual center screen and closes this one.
		finsh.postDelayed(new Runnable() {
			@Override
			public void run() {
				openActivity(IndividualCenterActivity.class);
				finish();
			}
		}, 1000);
	}
}
