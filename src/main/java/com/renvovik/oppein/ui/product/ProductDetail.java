/*
 * Shows the details of the product variants in one category. onCreate reads the category id and
 * name from the launching Intent, binds the views and calls initData, which runs postForData on a
 * worker thread. That thread posts the category id and hands the reply to handler as a message
 * code. handler, on the main thread, parses the JSON list into myData, builds the variant pickers
 * through initListView and shows the first variant through changeUI. Picking a variant in either
 * the ListView or the row of MyTypeItem views calls changeUI again, which also records productId
 * for the price-check link that opens ProductAlert.
 */
package com.renvovik.oppein.ui.product;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.renvovik.oppein.R;
import com.renvovik.oppein.adapter.ProductDetailAdapter;
import com.renvovik.oppein.base.BaseActivity;
import com.renvovik.oppein.entity.MyProductDetail;
import com.renvovik.oppein.net.HttpRequestUtils;
import com.renvovik.oppein.utils.CheckUtils;
import com.renvovik.oppein.utils.ConstParam;
import com.renvovik.oppein.utils.WaitAnimation;
import com.renvovik.oppein.widget.MyTypeItem;
import com.renvovik.oppein.widget.TitleBarView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 产品信息列表详情
 * */
public class ProductDetail extends BaseActivity{
	/**
	 * Message codes that postForData sends to handler. The three negative ones stand for the reply
	 * strings "1", "2" and "3", and REQUEST_OK carries any other reply as the JSON body in
	 * msg.obj.
	 */
	private final int ERROR_REQUEST=-1;
	private final int ERROR_IO=-2;
	private final int ERROR_PROTOCOL=-3;
	private final int REQUEST_OK=10;
	private TitleBarView titleBar;
	/**
	 * Filled from the launching Intent in onCreate. categoryId is the only parameter postForData
	 * sends, and categoryName is only shown as the product name.
	 */
	private String categoryId="";
	private String categoryName="";
	/**
	 * Set by changeUI to the variant now shown and read by the check_price click. It stays empty
	 * until the first reply has been shown.
	 */
	private String productId="";
	private TextView name;
	private TextView type;
	private TextView unit;
	private TextView size;
	private TextView price;
	private TextView check_price;
	private TextView legacy_price;
	private TextView discount;
	private TextView status;
	private TextView pricing_manner;
	private TextView remark;
	private ImageButton type_img;
	private ListView type_list;
	private LinearLayout type_list_ll;
	private ProductDetailAdapter myAdapter;
	/**
	 * The parsed variants from the last successful reply. Both pickers in initListView are built
	 * from it, and the ListView click reads from it by position.
	 */
	private List<MyProductDetail> myData;
	private WaitAnimation wait;
	/**
	 * Created on the thread that builds the activity, so handleMessage runs on the main thread,
	 * where views may be touched; the worker in postForData only sends messages here.
	 */
	private Handler handler = new Handler(){
		@Override
        public void handleMessage(Message msg) {
                switch (msg.what) {
                case ERROR_REQUEST:
                		showError("服务端异常，访问出错");
                        break;
                case ERROR_IO:
                		showError("连接服务端异常,请检查设备网络");
                        break;
                case REQUEST_OK:
                		String json = (String) msg.obj;
                		Gson gson=new Gson();
                		// Gson can yield null as well as an empty list, so the check below covers
                		// both cases. A body that is no list is a failed request.
                		try {
                			myData = gson.fromJson(json, new TypeToken<List<MyProductDetail>>() {}.getType());
                		} catch (JsonSyntaxException e) {
                			showError("服务端异常，访问出错");
                			// Breaking rather than returning lets the shared cancel after the
                			// switch close the wait animation.
                			break;
                		}
                		if(myData==null||myData.size()==0){
                    		// The wait is cancelled here because the return below skips the cancel
                    		// after the switch.
                    		if(wait.isShowing()&&!isfinished){
                    			wait.cancel();
                    		}
                    		showError("暂无数据");
                    		return;
                		}
                		initListView();
                		// Shows the first variant, which matches the item initListView marks as
                		// selected.
                		changeUI(myData.get(0));
                		break;
                case ERROR_PROTOCOL:
                		showError("网络请求数据不完整,请联系开发");
                		break;
                }
        		// Runs for every case that leaves the switch by break, error codes included, and
        		// is skipped once isfinished is set.
        		if(wait.isShowing()&&!isfinished){
        			wait.cancel();
        		}
        }
};
	/**产品类型条目*/
	private List<MyTypeItem> mtis=new ArrayList<MyTypeItem>();	
	/**当前选中的产品类型下标*/
	private int selected = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_productdetail);
		// getExtras() returns null when the Intent carries no extras, so the caller must supply
		// both categoryId and categoryName.
		categoryId=getIntent().getExtras().getString("categoryId");
		categoryName=getIntent().getExtras().getString("categoryName");
		initTitleBar();
		name=(TextView)findViewById(R.id.name);
		name.setText(categoryName);
		type=(TextView)findViewById(R.id.type);
		type_img=(ImageButton)findViewById(R.id.type_img);
		type_list=(ListView)findViewById(R.id.type_list);
		unit=(TextView)findViewById(R.id.unit);
		size=(TextView)findViewById(R.id.size);
		price=(TextView)findViewById(R.id.price);
		check_price=(TextView)findViewById(R.id.check_price);
		check_price.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
		check_price.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ProductDetail.this,ProductAlert.class);
				intent.putExtra("productId", productId);
				startActivity(intent);
			}
		});
		legacy_price=(TextView)findViewById(R.id.legacy_price);
		discount=(TextView)findViewById(R.id.discount);
		status=(TextView)findViewById(R.id.status);
		pricing_manner=(TextView)findViewById(R.id.pricing_manner);
		remark=(TextView)findViewById(R.id.remark);
		type_list_ll=(LinearLayout)findViewById(R.id.type_list_ll);
		wait= new WaitAnimation(this);
		initData();
	}
	
	/**
	 * Fills every detail field from one variant and writes 暂无 for each empty value, so no field
	 * keeps text from the variant shown before.
	 */
	protected void changeUI(MyProductDetail mpd) {
		productId=mpd.getProductId();
		if(CheckUtils.isEmpty(mpd.getProductSpec())){
			type.setText("暂无");
		}else{
			type.setText(mpd.getProductSpec());
		}
		if(CheckUtils.isEmpty(mpd.getUnit())){
			unit.setText("暂无");
		}else{
			unit.setText(mpd.getUnit());
		}
		// Size needs all three dimensions. With width 60, height 80 and depth 55 it shows
		// 60,80,55, and if any one is empty it shows 暂无.
		if(CheckUtils.isEmpty(mpd.getProductWidth())||CheckUtils.isEmpty(mpd.getProductHeight())||CheckUtils.isEmpty(mpd.getProductDeep())){
			size.setText("暂无");
		}else{
			size.setText(mpd.getProductWidth()+","+mpd.getProductHeight()+","+mpd.getProductDeep());
		}
		if(CheckUtils.isEmpty(mpd.getPrice())){
			price.setText("暂无");
		}else{
			price.setText(mpd.getPrice());
		}
		if(CheckUtils.isEmpty(mpd.getReserved())){
			legacy_price.setText("暂无");
		}else{
			legacy_price.setText(mpd.getReserved());
		}
		if(CheckUtils.isEmpty(mpd.getDiscount())){
			discount.setText("暂无");
		}else{
			discount.setText(mpd.getDiscount());
		}
		// The status codes "0" and "1" become 停产 and 在产, and any other non-empty value is shown as
		// it came.
		if(CheckUtils.isEmpty(mpd.getStatus())){
			status.setText("暂无");
		}else if(mpd.getStatus().equals("0")){
			status.setText("停产");
		}else if(mpd.getStatus().equals("1")){
			status.setText("在产");
		}else{
			status.setText(mpd.getStatus());
		}
		if(CheckUtils.isEmpty(mpd.getWayName())){
			pricing_manner.setText("暂无");
		}else{
			pricing_manner.setText(mpd.getWayName());
		}
		if(CheckUtils.isEmpty(mpd.getRemark())){
			remark.setText("暂无");
		}else{
			remark.setText(mpd.getRemark());
		}
	}
	
	/**请求不同款式的产品信息*/
	private void initData() {
		postForData();
	}

	/**展示下拉列表*/
	public void showlist(View v){
		// Toggles the MyTypeItem row and swaps the arrow image to match. The single View parameter
		// is the form that an android:onClick layout attribute calls.
		if(type_list_ll.getVisibility()==View.GONE){
			type_img.setBackgroundResource(R.drawable.product_information_classification_checkmark_shouhui);
			type_list_ll.setVisibility(View.VISIBLE);
		}else{
			type_img.setBackgroundResource(R.drawable.product_information_classification_checkmark_xiala);
			type_list_ll.setVisibility(View.GONE);
		}
		
	}
	/**展示最新价格*/
	public void showpricelist(View v){
		System.out.println("测试测试");
	}

	/**填充listView*/
	private void initListView() {
		// Builds two pickers over myData: the ListView through the adapter, and a row of
		// MyTypeItem views added to type_list_ll, with mtis kept in the same order as myData.
		myAdapter=new ProductDetailAdapter(this, myData);
		type_list.setAdapter(myAdapter);
		type_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				changeUI(myData.get(position));
				// Only the adapter's selection follows the ListView. The MyTypeItem highlight and
				// selected are not updated here.
				myAdapter.setSelectedItem(position);
				myAdapter.notifyDataSetInvalidated();
			}
		});
		
		for (MyProductDetail mpd:myData) {
			MyTypeItem mt = new MyTypeItem(this,mpd);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			mt.getTv().setText(mpd.getProductSpec());
			type_list_ll.addView(mt, lp);
			mtis.add(mt);
        	// Only the item at index 0 starts highlighted, matching changeUI(myData.get(0)) in
        	// handler.
        	if(myData.indexOf(mpd)==0){
        		mt.getTv().setTextColor( mt.getResources().getColor(R.color.common_title));
        		mt.getImg().setVisibility(View.VISIBLE);
        	}else{
        		mt.getTv().setTextColor(mt.getResources().getColor(R.color.text_grey));
        		mt.getImg().setVisibility(View.GONE);
        	}
        	mt.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                        MyTypeItem seletedMt = (MyTypeItem) v;
                        // The clicked view's index in mtis is also its index in myData, since both
                        // lists were filled in the same loop.
                        selected = mtis.indexOf(seletedMt);
                    changeUI(seletedMt.getMdp());
                        // Repaints every item so that only the one at selected keeps the highlight
                        // colour and checkmark.
                        for (int i = 0; i < mtis.size(); i++) {
                                MyTypeItem mt = mtis.get(i);
                                if (i == selected) {
                                    mt.getTv().setTextColor( mt.getResources().getColor(R.color.common_title));
                            		mt.getImg().setVisibility(View.VISIBLE);
                                } else {
                                	mt.getTv().setTextColor(mt.getResources().getColor(R.color.text_grey));
                            		mt.getImg().setVisibility(View.GONE);
                                }
                        }
                }
        });
		}
	}
	/**详情界面titleBar*/
	private void initTitleBar() {
		titleBar = (TitleBarView) findViewById(R.id.title_bar);
		titleBar.setCommonTitle(View.VISIBLE, View.GONE, View.GONE, View.GONE);
		titleBar.setBtnLeft(R.drawable.forget_back);
		titleBar.getBackDescribe().setText("产品信息列表");
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**获取详情返回数据*/
	private void postForData(){
		// Shown before the worker starts, and cancelled by handler when the reply arrives.
		wait.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<NameValuePair> nameValuePairs= new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("categoryId", categoryId));
				// doPost returns the reply as a String, so it waits on the network, which is why
				// it runs off the main thread. Only the replies "1", "2" and "3" count as
				// failures, and anything else goes to handler as JSON.
				String con=HttpRequestUtils.doPost(ConstParam.GetInfo_URL, nameValuePairs);
				if (con.equals("1")) {
					Message msg_error=handler.obtainMessage();
					msg_error.what=ERROR_REQUEST;
					handler.sendMessage(msg_error);
				}else if(con.equals("2")){
					Message msg_error=handler.obtainMessage();
					msg_error.what=ERROR_IO;
					handler.sendMessage(msg_error);
				}else if(con.equals("3")){
					Message msg_error=handler.obtainMessage();
					msg_error.what=ERROR_PROTOCOL;
					handler.sendMessage(msg_error);
				}else{
					Message msg=handler.obtainMessage();
					msg.what=REQUEST_OK;
					msg.obj=con;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}
	/**提示信息*/
	private void showError(String message){
		// Forwards to the BaseActivity overload with this activity as context.
		showError(this, message);
	}
}
