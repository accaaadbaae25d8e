/*
 * Implements a screen for reporting an installation order as done or not done, with a written
 * report, up to five photos and, for the not-done case, a reason picked from a server list. On
 * start it reads the order extras, fetches the reasons through AsyncLoader and prepares a temp
 * folder for photos. Photos from the camera or album are shrunk, written into that folder as
 * JPEGs, shown in a horizontal strip, and tracked by a shared counter key in both the strip list
 * and the file map. Submitting posts the form fields plus the file map, returns the outcome to the
 * caller as "reportType", and the temp folder is removed on destroy.
 */
package com.renvovik.oppein.ui.install;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvovik.core.utils.Path;
import com.renvovik.oppein.R;
import com.renvovik.oppein.imchathx.HxBaseActivity;
import com.renvovik.oppein.net.AsyncLoader;
import com.renvovik.oppein.net.HttpRequestUtils;
import com.renvovik.oppein.net.UploadUtil;
import com.renvovik.oppein.utils.BitmapHelper;
import com.renvovik.oppein.utils.ConstParam;
import com.renvovik.oppein.utils.SelectPicPopupWindow;
import com.renvovik.oppein.utils.WaitAnimation;
import com.renvovik.oppein.widget.HorizontalListView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own AsyncLoader listener: each singleLoad tag ("failreas" or
 * "installHistory") comes back as param to onRun, which builds the request, and then to onFinish,
 * which handles the reply.
 */
public class InstallAlertDialog extends HxBaseActivity implements AsyncLoader.OnAsyncLoadedListener{
 
	private InstallAlertDialog mContext;
	private EditText ins_alert_et;
	private Button ins_done_bt,ins_cancel_bt;
	private TextView ins_reason_tv;
	private String failReason="";
	private String type,status,orderId,installResult="";
	private RelativeLayout ins_alert_top_ok;
	private RelativeLayout ins_alert_top;
	private HorizontalListView hscrollView;
	private PictureAddAdapter padapter;
	private String id;  //任务详情id
	private ArrayList<MyBitmap> pictureSelect;
	private SelectPicPopupWindow menuWindow;
	private Uri cameraUri;
	private File cameraFile;
	/**
	 * Static, so it keeps counting across instances in the same process; each new photo takes the
	 * next value as its key, which keeps keys in files and MyBitmap indexes unique.
	 */
	private static int count=0;
	private String pictempPaht;
	/**
	 * canTextSubmit is kept current by the text watcher; submit is refused while it is false.
	 */
	private boolean canTextSubmit=true,canPicSubmit=true;
	/**
	 * Placeholder tile (1x1 bitmap, index "0") that is always kept last in pictureSelect and shows
	 * the add-photo image, so a size of 1 means no real photo has been chosen.
	 */
	private MyBitmap bitmapAdd;
	private AsyncLoader.OnAsyncLoadedListener listener;
	/**
	 * Maps a photo key (the counter value as text) to its JPEG in the temp folder; this map is
	 * exactly what gets uploaded, so deleting a tile must also remove its key here.
	 */
	private HashMap<String,File> files;
	private ArrayList<String> faillist=new ArrayList<String>();
	/**
	 * Maps each reason label shown to the user back to the key sent to the server.
	 */
	private HashMap<String,String> failmap;
	private WaitAnimation wait;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 相机返回前界面可能被重建, 照片文件从保存的状态取回
		if (savedInstanceState != null) {
			cameraFile = (File) savedInstanceState.getSerializable("cameraFile");
		}
		pictureSelect=new ArrayList<MyBitmap>();
		mContext=this;
		listener=this;
		setContentView(R.layout.install_alertdialog);
		initView();
		initData();
	}
	
	/**
	 * 数据初始化
	 */
	private void initData() {
		wait=new WaitAnimation(this);
		orderId=getIntent().getStringExtra("orderId");
		id= getIntent().getStringExtra("id");  //任务详情id
		type = getIntent().getStringExtra("type");
		files=new HashMap<String,File>();
		// "ok" shows the done header and sends status "01", "cancel" sends "02"; any other type
		// leaves status null and matches neither submit branch.
		if ("ok".equals(type)) {
			ins_alert_top_ok.setVisibility(View.VISIBLE);
			ins_alert_top.setVisibility(View.INVISIBLE);
			status="01";
		}else if("cancel".equals(type)){
			status="02";
		}
		wait.show();
		// The reason list is loaded at once so the picker has entries; the wait animation is
		// closed in onFinish whatever the outcome.
		AsyncLoader.getInstance(mContext).singleLoad(this, "failreas");
		// Photos are written to an "installtemp" folder under the resource path, which onDestroy
		// deletes again.
		pictempPaht=Path.getInstance(mContext,"oppein").getResourcePath()+ File.separator +"installtemp";
		File fpath=new File(pictempPaht);
		if (!fpath.exists()) {
			fpath.mkdir();
		}
	}

	/**
	 * 界面初始化
	 */
	private void initView() {
		ins_alert_et =(EditText) findViewById(R.id.ins_alert_et);
		ins_alert_top_ok = (RelativeLayout) findViewById(R.id.ins_alert_top_ok);
		ins_alert_top = (RelativeLayout) findViewById(R.id.ins_alert_top);
		ins_done_bt = (Button) findViewById(R.id.ins_done_bt);
		ins_cancel_bt = (Button) findViewById(R.id.ins_cancel_bt);
		hscrollView = (HorizontalListView) findViewById(R.id.ins_alert_hscrollview);
		padapter = new PictureAddAdapter();
		Bitmap bitmapA = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_4444);
		bitmapAdd = new MyBitmap();
		bitmapAdd.setBitmap(bitmapA);
		bitmapAdd.setIndex("0");
		hscrollView.setAdapter(padapter);
		if(pictureSelect.size()==0){
			arrAdd(pictureSelect,bitmapAdd);
		}else{
			padapter.notifyDataSetChanged();
		}
		hscrollView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position,
				long id) {
				hideKeyboard();
				// The last tile opens the camera/album menu only while fewer than six entries
				// exist (five photos plus the placeholder); any other tile asks whether to drop
				// that photo.
				if (position == pictureSelect.size()-1 && pictureSelect.size()<6) {
					menuWindow=new SelectPicPopupWindow(mContext, itemsOnClick,true);
					menuWindow.showAtLocation(mContext.findViewById(R.id.alert_add_picture), Gravity.BOTTOM, 0, 0);
				}else{
					alertDialog = new AlertDialog.Builder(mContext).create();
					alertDialog.setCancelable(false);
					alertDialog.show();
					Window window=alertDialog.getWindow();
					window.setContentView(R.layout.alertdailog_approval);
					TextView alertText=(TextView)window.findViewById(R.id.approval_alert_tv);
					alertText.setText("是否取消上传该图片？");
					Button alert_ok=(Button)window.findViewById(R.id.alert_ok);
					alert_ok.setText("是");
					Button alert_no=(Button)window.findViewById(R.id.alert_cancel);
					alert_no.setText("否");
					
					alert_ok.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							alertDialog.cancel();
							// The key is read before the list entry is removed, so the matching
							// file leaves the upload map too; other keys are untouched because
							// each key is unique.
							String index=pictureSelect.get(position).getIndex();
							pictureSelect.remove(position);
							files.remove(index);
							padapter.notifyDataSetChanged();
						}
					});
					
					alert_no.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							alertDialog.cancel();
						}
					});
				}
				
			}
		});
		ins_reason_tv = (TextView) findViewById(R.id.ins_reason_tv);
		ins_reason_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Opening the picker clears the earlier choice, so closing it without a pick
				// leaves no reason and the not-done submit is refused.
				failReason="";
				showPopupWindow(view);
			}
		});
		ins_done_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (files.size()!=0) {
					for (Map.Entry<String, File> file : files.entrySet()) {
						System.out.println(file.getKey()+"  "+file.getValue().getName());
					}
				}
				installResult = ins_alert_et.getText().toString();
				if (!canTextSubmit) {
					Toast.makeText(mContext, "字符长度限制为200字符", Toast.LENGTH_SHORT).show();
				}else if(canPicSubmit){
					// Not-done needs report text, at least one photo (size above the lone
					// placeholder) and a reason; done needs only text and a photo. Both send the
					// same "installHistory" request.
					if (installResult.length()!=0&&pictureSelect.size()!=1&&failReason.length()!=0&&"cancel".equals(type)) {
						wait.show();
						AsyncLoader.getInstance(mContext).singleLoad(listener, "installHistory");
					}else if(installResult.length()!=0&&pictureSelect.size()!=1&&"ok".equals(type)){
						wait.show();
						AsyncLoader.getInstance(mContext).singleLoad(listener, "installHistory");
					}else if("cancel".equals(type)){
						Toast.makeText(mContext, "汇报 或 图片附件 或 未完成原因 为空！", Toast.LENGTH_SHORT).show();
					}else if ("ok".equals(type)) {
						Toast.makeText(mContext, "汇报 或 图片附件 为空！", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		ins_cancel_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		ins_alert_et.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				int counts=0;
				try {
					// The limit counts GBK bytes: a Chinese character is two bytes and ASCII is
					// one, so 200 Chinese characters or 400 ASCII letters reach exactly 400 and
					// still pass, while 201 Chinese characters (402 bytes) block submit.
					counts = s.toString().getBytes("GBK").length;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				if (counts>400) {
					Toast.makeText(mContext, "汇报字数限制至多200中文字符", Toast.LENGTH_SHORT).show();
					canTextSubmit=false;
				}else{
					canTextSubmit=true;
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	
	/**
	 * Inserts the new tile just before the placeholder by taking the placeholder out and adding it
	 * back at the end; on an empty list only the placeholder is added.
	 */
	private void arrAdd(ArrayList<MyBitmap> arr, MyBitmap bitmap){
		if (arr.size()>=1) {
			pictureSelect.remove(bitmapAdd);
			pictureSelect.add(bitmap);
			pictureSelect.add(bitmapAdd);
		}else if(arr.size()==0){
			pictureSelect.add(bitmapAdd);
		}
		padapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);		
		switch (requestCode) {			
		case 1:  //相册
			if(intent!=null){
				// Album result: each returned path is decoded and shrunk, saved under its own new
				// key and file name, then shown and added to the upload map.
				ArrayList<String> arr = intent.getStringArrayListExtra("pic");
				for (String path : arr) {
					Bitmap bitmap = BitmapHelper.compressBitmapRotate(path);
					// 无法解码的图片不添加, 同相机
					if (bitmap == null) {
						continue;
					}
					// The time stamp plus counter keeps names distinct even for several photos
					// saved in the same millisecond.
					count++;
					String time=String.valueOf(System.currentTimeMillis());
					String picPath=pictempPaht + File.separator + time + "_" + count + ".jpg";
					cameraFile = new File(picPath);
					setPicToView(bitmap,cameraFile); 
					MyBitmap picture = new MyBitmap();
					picture.setBitmap(bitmap);
					picture.setIndex(String.valueOf(count));
					arrAdd(pictureSelect, picture);
					files.put(String.valueOf(count), cameraFile);
				}
			}
			break;
		case 2: //相机
			// Camera result: cameraFile was set before the camera started (or restored from saved
			// state), and the shot is kept only when it decodes; the rewrite replaces the full
			// photo with the shrunk one under the same key.
			Bitmap cameraBitmap = BitmapHelper.compressBitmapRotate(cameraFile.getAbsolutePath());
			if(cameraBitmap != null) {
				setPicToView(cameraBitmap,cameraFile);
				MyBitmap cameraPicture = new MyBitmap();
				cameraPicture.setBitmap(cameraBitmap);
				cameraPicture.setIndex(String.valueOf(count));
				arrAdd(pictureSelect, cameraPicture);
				files.put(String.valueOf(count), cameraFile);
			}
			break;
		case 3:  //裁剪返回
			if(intent != null) {
				Bundle extras = intent.getExtras();
                Bitmap bitmap = extras.getParcelable("data");
                // Crop result: the bitmap from the "data" extra is shown, but the upload map gets
                // cameraFile under the current key, not this bitmap.
                if (bitmap != null && bitmap.getRowBytes() > 0) {
                	System.out.println("------bitmap------>" + bitmap.getRowBytes() + " " + cameraUri);
                	if (cameraUri != null) {
                		MyBitmap picture = new MyBitmap();
                		picture.setBitmap(bitmap);
                		picture.setIndex(String.valueOf(count));
                		arrAdd(pictureSelect, picture);
                		files.put(String.valueOf(count), cameraFile);
                	}
				}
				
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Asks a crop activity for a 300x300 result returned in the intent data; its reply comes back
	 * as request 3.
	 */
	public void cropPhoto(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 5);
		intent.putExtra("aspectY", 4);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		intent.putExtra("output", cameraUri);
		startActivityForResult(intent, 3);
	}
	
	/**
	 * Compresses the bitmap to JPEG at quality 80 into the given file on a new thread, and only
	 * when external storage is mounted; otherwise nothing is written.
	 */
	private void setPicToView(final Bitmap mBitmap,final File file) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					BufferedOutputStream bos = null;
					try {
						file.getPath();
						if (!file.exists()) {
							file.createNewFile();
						}
						bos = new BufferedOutputStream(new FileOutputStream(file));
						mBitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}finally{
						// the stream stays null when the file could not be opened
						if (bos != null) {
							try {
								bos.flush();
								bos.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}).start();
	}
	
	@Override
	public String onRun(String param) throws Exception {
		String result=null;
		// Report upload: the text fields and every file in the files map go in one post; userId
		// comes from the base activity.
		if ("installHistory".equals(param)) {
			HashMap<String ,String> map=new HashMap<String, String>();
			map.put("userId", userId);
			map.put("orderId", orderId);
			map.put("status", status);
			map.put("failReason", failReason);
			map.put("installResult", installResult);
			map.put("id", id);
			result=UploadUtil.post(ConstParam.installreportURL, map, files);
		}else if ("failreas".equals(param)) {
			HashMap<String ,String> map=new HashMap<String, String>();
			result=HttpRequestUtils.doPost(ConstParam.installfailreasURL, map);
		}
		return result;
	}
	
	@Override
	public void onFinish(int responseCode, String result, String param) throws UnsupportedEncodingException {
		// Replies are parsed only for code 200 with a body; other codes and parse errors just
		// close the wait animation.
		if (responseCode==200) {
			if (result!=null) {
				if ("installHistory".equals(param)) {
					try {
						JSONObject json=new JSONObject(result);
						// success is compared as the text "true"; any other value reports "fail"
						// to the caller.
						String success=json.getString("success");
						// These reads throw JSONException when the key is missing, which skips
						// setResult and finish and keeps the screen open.
						json.getString("state");
						json.getString("data");
						Intent inent=new Intent();
						if ("true".equals(success)) {
							inent.putExtra("reportType", "success");
						}else {
							inent.putExtra("reportType", "fail");
						}
						setResult(RESULT_OK, inent);
						finish();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else if ("failreas".equals(param)) {
					try {
						// Expects an array of [key, label] pairs; for example [["A1","X"]] puts
						// "X" into the list and maps "X" to "A1".
						JSONArray arry=new JSONArray(result);
						failmap=new HashMap<String,String>();
						faillist=new ArrayList<String>();
						for (int i = 0; i < arry.length(); i++) {
							JSONArray pair=arry.getJSONArray(i);
							String key=(String) pair.get(0);
							String value=(String) pair.get(1);
							failmap.put(value,key);
							faillist.add(value);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		// Runs for every reply, so the spinner from initData or submit is always closed.
		if (wait!=null) {
			wait.cancel();
		}
	}
	
	private void showPopupWindow(final View showPopview){
		View contentView = LayoutInflater.from(mContext).inflate(R.layout.install_popview, null);
		// Focusable popup sized to its content; it lists the labels loaded in faillist at the time
		// it opens.
		final PopupWindow popupWindow = new PopupWindow(contentView,ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setTouchable(true);
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {				
			@Override
			public boolean onTouch(View v, MotionEvent event) {						
				return false;
				// 这里如果返回true的话，touch事件将被拦截
				// 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
			}
		});   
		// A background drawable is set so touches outside the popup and the back key dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		ListView listview=(ListView) contentView.findViewById(R.id.ins_pop_listview);
		final PopAdapter pAdapter=new PopAdapter(faillist);
		listview.setAdapter(pAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parentview, View view, int position,
					long id) {
				// The adapter stores the tapped row and its colour, and failReason gets that
				// label's server key through failmap.
				pAdapter.selectTextColor(position);
				pAdapter.setSelectIndex(position);
				failReason=failmap.get(faillist.get(pAdapter.getSelectIndex()));
				pAdapter.notifyDataSetChanged();
				// The short delay lets the highlighted row show before the popup closes and the
				// tapped label is copied into the reason field.
				view.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						popupWindow.dismiss();
						((TextView)showPopview).setText(faillist.get(pAdapter.getSelectIndex()));
					}
				}, 200);
				
			}
		});										
		popupWindow.showAsDropDown(showPopview, -25, -13);
	}
	
	
	/**
	 * listview的适配器
	 */
	@SuppressLint("InlinedApi")
	private class PopAdapter extends BaseAdapter{
		
		/**
		 * Colours are resource ids, resolved in getView; selectIndex starts at 0 until a row is
		 * tapped.
		 */
		int defaultColor=R.color.emp_right,orangeColor=R.color.common_title,selectIndex=0;
		/**
		 * One colour per row, sized to the list given to the constructor.
		 */
		ArrayList<Integer> colors=new ArrayList<Integer>();
		
		public PopAdapter(ArrayList<String> list){
			for (int i = 0; i < list.size(); i++) {
				colors.add(defaultColor);
			}
		}
		
		/**
		 * Gives the orange colour to the tapped row and the default to all others, so one row at
		 * most is highlighted.
		 */
		public void selectTextColor(int index){
			for (int i = 0; i < colors.size(); i++) {
				if (i==index) {
					colors.set(i, orangeColor);
				}else{
					colors.set(i, defaultColor);
				}
			}
		}
		
		public int getSelectIndex(){
			return selectIndex;
		}
		
		public void setSelectIndex(int index){
			selectIndex=index;
		}
		
		@Override
		public int getCount() {
			return faillist.size();
		}
		@Override
		public Object getItem(int position) {
			return faillist.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int positon, View convertView, ViewGroup parent) {
			TextView tv;
			if (convertView==null) {
				tv=new TextView(mContext);
				convertView=tv;
				convertView.setTag(tv);
			}else{
				tv=(TextView) convertView.getTag();
			}
			tv.setText(faillist.get(positon));
			tv.setTextSize(12);
			tv.setGravity(Gravity.CENTER_HORIZONTAL);
			// Each row is a plain TextView reused through its tag, centred at size 12 and coloured
			// by its colors entry.
			tv.setTextColor(getResources().getColor(colors.get(positon)));
			return convertView;
		}
		
	}
	
	/**
	 * 相机  相册 的 接口
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener(){
		@Override		
		public void onClick(View v) {
			// A new key and target file are made before either choice, so the camera writes
			// straight to cameraFile and onActivityResult case 2 finds it.
			menuWindow.dismiss();
			// The album path uses this key only for cameraUri and then takes a fresh key per
			// returned photo.
			count++;
			String time=String.valueOf(System.currentTimeMillis());
			String picPath=pictempPaht + File.separator + time + "_" + count + ".jpg";
			cameraFile = new File(picPath);
			cameraUri= Uri.fromFile(cameraFile);
			switch (v.getId()) {
				case R.id.btn_take_photo:  //拍照
					Intent cameraIntent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri); 
					startActivityForResult(cameraIntent, 2);
					break;
				case R.id.btn_pick_photo: //选择相册
					Intent albumIntent=new Intent(mContext,AlbumPhotoActivity.class);
					// The album screen is told how many photos are already attached.
					albumIntent.putExtra("haveCount", files.size());
					startActivityForResult(albumIntent, 1);
				break;
			}
		 }
	};
	
	/**
	 * 图片列表的适配器
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private class PictureAddAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return pictureSelect.size();
		}
		@Override
		public Object getItem(int position) {
			return pictureSelect.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView==null) {
				convertView=LayoutInflater.from(mContext).inflate(R.layout.picture_report_item, null);
			}
			ImageView ins_pic=(ImageView) convertView.findViewById(R.id.ins_pic);
			ImageView ins_delete=(ImageView) convertView.findViewById(R.id.ins_delete);
			Bitmap b=pictureSelect.get(position).getBitmap();
			// The last tile is the add button while under six entries; at six entries the sixth
			// tile (the placeholder) is hidden, capping the strip at five photos.
			if(position == pictureSelect.size()-1 && pictureSelect.size()<6) {
				ins_pic.setBackgroundResource(R.drawable.zhaopian_click);
				ins_delete.setVisibility(View.GONE);
			} else if(position == 5 && pictureSelect.size()==6) {
				ins_delete.setVisibility(View.GONE);
				ins_pic.setVisibility(View.GONE);
			} else {
				ins_pic.setBackground(new BitmapDrawable(b));
				if(position == 6) {
					ins_delete.setVisibility(View.GONE);
				}
			}
			return convertView;
		}
		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera may outlive this activity, so cameraFile is saved here and read back in
		// onCreate before case 2 uses it.
		outState.putSerializable("cameraFile", cameraFile);
	}	
	
	private void hideKeyboard() {
		// The keyboard is hidden only when a view has focus and input is not already set to
		// hidden, so the popup menu is not hidden behind it.
		if(getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN && getCurrentFocus() != null) {  
			((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)) .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		} 
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The temp photos are deleted on a background thread once the screen closes, after any
		// upload.
		new Thread(new Runnable() {
			@Override
			public void run() {
				deleteDir(new File(pictempPaht));
			}
		}).start();
	}

	/**
	 * Deletes children first, then the folder, and stops returning false at the first item that
	 * cannot be deleted; a plain file is deleted directly.
	 */
	private static boolean deleteDir(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i=0; i<children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return dir.delete();
	}
	
}
