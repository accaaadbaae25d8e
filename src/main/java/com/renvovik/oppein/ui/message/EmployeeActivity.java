/*
 * Shows one employee's profile and offers chat and call actions. onCreate reads the user id, login
 * name, caller label and display name from the intent, then asks AsyncLoader for the
 * "getPersonInfo" operation. onRun posts the user id to the person URL, and onFinish parses a 200
 * response into an Employee and fills the views through init. The same operation string is checked
 * in both onRun and onFinish, so a load started with any other key produces no request and ends in
 * the error dialog.
 */
package com.renvovik.oppein.ui.message;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.renvovik.oppein.R;
import com.renvovik.oppein.entity.Employee;
import com.renvovik.oppein.imchathx.HxBaseActivity;
import com.renvovik.oppein.imchathx.ui.ChatActivity;
import com.renvovik.oppein.net.AsyncLoader;
import com.renvovik.oppein.net.HttpRequestUtils;
import com.renvovik.oppein.utils.ConstParam;
import com.renvovik.oppein.utils.ImgOrLoadingUtil;
import com.renvovik.oppein.widget.MyNotice;
import com.renvovik.oppein.widget.RoundImageView;

import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.util.HashMap;

public class EmployeeActivity extends HxBaseActivity implements
		AsyncLoader.OnAsyncLoadedListener {

	private TextView back_decribe;
	private RoundImageView emp_head_imgbnt; // 员工头像图标
	private TextView emp_name_tv; // 员工姓名
	private TextView emp_feel_tv; // 员工情绪
	private TextView emp_phone_tv; // 员工电话
	private TextView emp_job_tv; // 员工job
	private TextView emp_email_tv; // 员工电子邮箱
	private TextView emp_website_tv; // 员工从属关系
	private String emp_name; // 员工名字
	private String login_name;//登陆名
	private String user_id; // 员工id
	private String from_type;// 标题
	/**
	 * Soft references keyed by the loaded file path; only the first bitmap stored for a path is
	 * kept.
	 */
	private HashMap<String, SoftReference<Bitmap>> hashMaps = new HashMap<String, SoftReference<Bitmap>>();
	/**
	 * Stays null until onFinish parses a successful response; phone checks for that.
	 */
	private Employee emp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,false);
		setContentView(R.layout.activity_employee);
		findView();
		user_id = getIntent().getStringExtra("user_id");
		login_name=getIntent().getStringExtra("login_name");
		from_type = getIntent().getStringExtra("from_type");// 跳转方式
		emp_name = getIntent().getStringExtra("emp_name");
		// A missing or empty caller label falls back to the contacts label, which becomes the back
		// text.
		if (from_type == null || from_type.length() == 0) {
			from_type = "通讯录";
		} else {
			if ("营销地图".equals(from_type)) {

			} else if ("个人营销地图".equals(from_type)) {

			}
		}
		// The chat screen always gets a name to show: the login name is used when no display name
		// was passed.
		if (emp_name == null || emp_name.length() == 0) {//如果用户名字等于空就获取登陆名字
			emp_name=login_name;
		}
		back_decribe.setText(from_type);
		AsyncLoader.getInstance(this).singleLoad(this, "getPersonInfo");
	}

	private void findView() {
		this.back_decribe = (TextView) findViewById(R.id.back_decribe);
		back_decribe.setVisibility(View.VISIBLE);
		emp_head_imgbnt = (RoundImageView) findViewById(R.id.emp_head_imgbnt);
		emp_name_tv = (TextView) findViewById(R.id.emp_name_tv);
		emp_feel_tv = (TextView) findViewById(R.id.emp_feel_tv);
		emp_phone_tv = (TextView) findViewById(R.id.emp_phone_tv);
		emp_job_tv = (TextView) findViewById(R.id.emp_job_tv);
		emp_email_tv = (TextView) findViewById(R.id.emp_email_tv);
		emp_website_tv = (TextView) findViewById(R.id.emp_website_tv);
	}

	private void init(final Employee emp) {
		emp_name_tv.setText(emp.getEmpName()); // 员工姓名
		emp_feel_tv.setText(emp.getMood()); // 员工情绪
		emp_phone_tv.setText(emp.getPhoneNumber()); // 员工电话
		String pname = emp.getPostName();
		// Only one leading comma is removed, because indexOf finds it at index 0 and the substring
		// starts at 1: ",Sales" becomes "Sales", but ",,Sales" becomes ",Sales".
		if (pname.startsWith(",")) {
			int start = pname.indexOf(",");
			pname = pname.substring(start + 1, pname.length());
		}
		emp_job_tv.setText(pname); // 员工Post
		emp_email_tv.setText(emp.getEmail()); // 员工电子邮箱
		String wname = emp.getBranchName();
		if (wname.startsWith(",")) {
			int start = wname.indexOf(",");
			wname = wname.substring(start + 1, wname.length());
		}

		String dname = emp.getDepartmentName();
		if (dname.startsWith(",")) {
			int start = dname.indexOf(",");
			dname = dname.substring(start + 1, dname.length());
		}
		String separator = "";
		// The comma is added only when both parts are non-empty: "D" and "W" give "D,W", while ""
		// and "W" give "W".
		if (dname.length() != 0 && wname.length() != 0) {
			separator = ",";
		}

		emp_website_tv.setText(dname + separator + wname); // 员工所在的部门

		/**
		 * 加载图片
		 */
		String headString = emp.getHeadUrl();
		if (!"".equals(headString) && headString != null) {
			// Only the last path segment is kept as the image key: "a/b/c.jpg" gives "c.jpg". A
			// value with no slash stays unchanged, since lastIndexOf returns -1 and the start
			// becomes 0.
			int start = headString.lastIndexOf("/") + 1;
			int end = headString.length();
			headString = headString.substring(start, end);
		}

		ImgOrLoadingUtil.getInstance().loadBitmap(headString,
				new ImgOrLoadingUtil.OnLoadBitmapListener() {

					@Override
					public void loadImage(Bitmap bitmap, String filePath) {
						// A null bitmap leaves the current head image and the cache unchanged.
						if (bitmap != null) {
							emp_head_imgbnt.setImageBitmap(bitmap);
							if (!hashMaps.containsKey(filePath)) {
								hashMaps.put(filePath,
										new SoftReference<Bitmap>(bitmap));
							}

						}
					}
				});

	}

	public void click(View v) {
		finish();

	}

	/**
	 * 发起聊天
	 * 
	 * @param v
	 */
	public void chat(View v) {
		Intent chatIntent = new Intent(this, ChatActivity.class);
		// The chat is keyed by the login name, not by user_id.
		chatIntent.putExtra("userId", login_name);
		chatIntent.putExtra("emp_name", emp_name);
		startActivity(chatIntent);
		// The profile closes once the chat starts, so going back from the chat skips this screen.
		finish();
	}

	public void phone(View v) {
		// emp is only set after onFinish has parsed a result; until then there is no number.
		String phone = emp == null ? null : emp.getPhoneNumber();
		if (phone == null || phone.length() == 0) {
			Toast.makeText(this, "电话号码为空！", Toast.LENGTH_SHORT).show();
		} else {
			// ACTION_CALL places the call directly rather than opening the dialer, which needs the
			// call-phone permission.
			Intent intent = new Intent(Intent.ACTION_CALL,
					Uri.parse("tel:" + emp.getPhoneNumber()));
			startActivity(intent);

		}
	}

	@Override
	public String onRun(String operate) throws Exception {
		String result = null;
		// Any other operation string returns null without sending a request.
		if ("getPersonInfo".equals(operate)) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("userId", user_id);
			result = HttpRequestUtils.doPost(ConstParam.PersonURL, map);
		}
		return result;

	}

	@Override
	public void onFinish(int responseCode, String result, String operate)
			throws UnsupportedEncodingException {
		// A 200 result is parsed as an Employee. A failed load shows the error dialog instead.
		if (responseCode == 200 && result != null && "getPersonInfo".equals(operate)) {
			Gson gson = new Gson();
			emp = gson.fromJson(result, Employee.class);
			init(emp);
		} else {
			MyNotice.showDialog(this, "服务异常未获取数据");
		}
	}
}
