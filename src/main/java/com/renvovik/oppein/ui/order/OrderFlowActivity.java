/*
 * Shows one order's details and a seven-step progress chart, and swaps a child fragment for the
 * step the user picks. initData reads the order passed in the intent under "item" and parses its
 * status into flowState. It then paints the chart, loads the fragment for that step and highlights
 * its label. Clicks on a step's image or label go through a gate that only opens steps at or below
 * flowState. The static orderId and userid are filled here so the step fragments can read them, as
 * OrderInstallFragment does when it builds its request.
 */
package com.renvovik.oppein.ui.order;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvovik.oppein.OppeInApp;
import com.renvovik.oppein.R;
import com.renvovik.oppein.entity.OrderListInfo;
import com.renvovik.oppein.imchathx.HxBaseActivity;
import com.renvovik.oppein.utils.OpDateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 订单流转 
 */
@SuppressLint("ResourceAsColor")
public class OrderFlowActivity extends HxBaseActivity implements View.OnClickListener {
	private  static String TAG=OrderFlowActivity.class.getSimpleName();
	private Context mContext;

	/**
	 * Step labels 1 to 7 in chart order; text_n belongs to the same step as icon n.
	 */
	private TextView text_1, text_2, text_3, text_4, text_5, text_6, text_7;
	public TextView order_name_tv, order_phone_tv, order_num_tv, order_time_tv,
			order_market_tv, duty_website_tv, order_addr_tv;
	/**
	 * img1 to img7 are the seven step icons; lneN is the connector drawn between step N and step
	 * N+1.
	 */
	private ImageView img1, img2, img3, img4, img5,img6,img7,
					  lne1,lne2,lne3,lne4,lne5,lne6;
	private OrderListInfo infoItem;
	/**
	 * Static so step fragments can read them without a reference to this activity; each onCreate
	 * overwrites them with the order now shown.
	 */
	public static String userid;
	public static String orderId;
	/**
	 * Highest step the order has reached, 1 to 7; it decides which steps are painted green and
	 * which ones a click may open.
	 */
	private int flowState=0;
	
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_order_flow);
		mContext=this;
		// Views must be looked up before initData, which writes into them.
		findView();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}

	private void initData() {
		userid=OppeInApp.UserId;
		// The caller must put a Serializable OrderListInfo under "item"; without it the next line
		// throws.
		infoItem=(OrderListInfo) this.getIntent().getSerializableExtra("item");	
		orderId=infoItem.getOrderId();
		// The status must be a decimal number string; anything else makes Integer.valueOf throw
		// and the activity fails to start.
		flowState=Integer.valueOf(infoItem.getStatus());
		order_name_tv.setText(infoItem.getCustName());
		order_phone_tv.setText(infoItem.getPhone());
		String time = null;
		// Falls back to the raw createTime text when it cannot be formatted as a date.
		try {
			time = OpDateUtils.getDatetampString(infoItem.getCreateTime());
		} catch (Exception e) {
			time = infoItem.getCreateTime();
		}
		order_time_tv.setText(time);
		order_addr_tv.setText(infoItem.getAddress().trim());
		duty_website_tv.setText(infoItem.getBranchName());
		order_market_tv.setText(infoItem.getSalesManName());
		order_num_tv.setText(infoItem.getOrderCode());
		// With a status of 0, setFlowImgState matches no case, the fragment lookup with index -1
		// fails inside its try block, and the label loop runs zero times, so the chart and child
		// area stay as laid out.
		setFlowImgState(flowState);
		flowFragmentChange(flowState);
		setTextStateSelected(flowState);
	}

	private void findView() {
		img1 = (ImageView) findViewById(R.id.img1);
		lne1=(ImageView) findViewById(R.id.line1);
		
		img2 = (ImageView) findViewById(R.id.img2);
		lne2=(ImageView) findViewById(R.id.line2);
		
		img3 = (ImageView) findViewById(R.id.img3);
		lne3=(ImageView) findViewById(R.id.line3);
		
		img4 = (ImageView) findViewById(R.id.img4);
		lne4=(ImageView) findViewById(R.id.line4);
		
		img5 = (ImageView) findViewById(R.id.img5);
		lne5=(ImageView) findViewById(R.id.line5);
		
		img6 = (ImageView) findViewById(R.id.img6);
		lne6=(ImageView) findViewById(R.id.line6);
		
		img7 = (ImageView) findViewById(R.id.img7);

		text_1 = (TextView) findViewById(R.id.text_1);
		text_2 = (TextView) findViewById(R.id.text_2);
		text_3 = (TextView) findViewById(R.id.text_3);
		text_4 = (TextView) findViewById(R.id.text_4);
		text_5 = (TextView) findViewById(R.id.text_5);
		text_6 = (TextView) findViewById(R.id.text_6);
		text_7 = (TextView) findViewById(R.id.text_7);

		order_name_tv = (TextView) findViewById(R.id.order_name_tv);
		order_phone_tv = (TextView) findViewById(R.id.order_phone_tv);
		order_time_tv = (TextView) findViewById(R.id.order_time_tv);
		order_addr_tv = (TextView) findViewById(R.id.order_addr_tv);
		duty_website_tv = (TextView) findViewById(R.id.duty_website_tv);
		order_market_tv = (TextView) findViewById(R.id.order_market_tv);
		order_num_tv = (TextView) findViewById(R.id.order_num_tv);

		img1.setOnClickListener(this);
		img2.setOnClickListener(this);
		img3.setOnClickListener(this);
		img4.setOnClickListener(this);
		img5.setOnClickListener(this);
		img6.setOnClickListener(this);
		img7.setOnClickListener(this);
		
		text_1.setOnClickListener(this);
		text_2.setOnClickListener(this);
		text_3.setOnClickListener(this);
		text_4.setOnClickListener(this);
		text_5.setOnClickListener(this);
		text_6.setOnClickListener(this);
		text_7.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Each step's icon and its label share one case, so both open the same 1-based step.
		switch (view.getId()) {
		case R.id.img1:
		case R.id.text_1:
			flowFragmentChange(1,view);
			break;
		case R.id.img2:
		case R.id.text_2:
			flowFragmentChange(2,view);
			break;
		case R.id.img3:
		case R.id.text_3:
			flowFragmentChange(3,view);
			break;
		case R.id.img4:
		case R.id.text_4:
			flowFragmentChange(4,view);
			break;
		case R.id.img5:
		case R.id.text_5:
			flowFragmentChange(5,view);
			break;
		case R.id.img6:
		case R.id.text_6:
			flowFragmentChange(6,view);
			break;
		case R.id.img7:
		case R.id.text_7:
			flowFragmentChange(7,view);
			break;
		}

	}
	
	/**
	 * Maps a 1-based step to its fragment class by its position in the list: for index 6, get(5)
	 * yields OrderInstallFragment. The fragment is built by reflection, so each class needs a
	 * public no-argument constructor. Any failure, including an index outside 1 to 7, is only
	 * printed, and the current child fragment stays.
	 */
	private void flowFragmentChange(int index){
		List<String> arrClasStrings=new ArrayList<String>();
		arrClasStrings.add(OrderProceedFragment.class.getName());
		arrClasStrings.add(OrderOverbookingFragment.class.getName());
		arrClasStrings.add(OrderApprovalFragment.class.getName());
		arrClasStrings.add(OrdersFragment.class.getName());
		arrClasStrings.add(OrderArrivalFragment.class.getName());
		arrClasStrings.add(OrderInstallFragment.class.getName());
		arrClasStrings.add(OrderCallbackFragment.class.getName());
		
		FragmentTransaction ft=getSupportFragmentManager().beginTransaction();
		
		try {
			Class classNameClass=Class.forName(arrClasStrings.get(index-1));
			Fragment fragment=(Fragment) classNameClass.newInstance();
			// replace drops whatever fragment is in child_fragment, so only one step's fragment is
			// attached at a time.
			ft.replace(R.id.child_fragment, fragment,TAG);
			ft.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Opens a step only if the order has reached it. For flowState 3, a tap on step 2 loads it and
	 * marks label 2 orange, while a tap on step 5 shows the notice instead.
	 */
	private void flowFragmentChange(int index,View v){
		if(flowState>=index){
			flowFragmentChange(index);
			setTextStateSelected(index);
		}
		else{
			showError(mContext, "未流转到此流程");
		}
	}
	
	/**
	 * For state n, icons 1..n go green, icon n+1 gets the gray forward look, connectors 1..n-1 go
	 * green and labels 1..n go green; at 7 there is no next icon. For n = 3: img1 to img3 are
	 * green, img4 is forward, lne1 and lne2 are green, and text_1 to text_3 are green. Views not
	 * listed keep the look from the layout.
	 */
	private void setFlowImgState(int flowState) {
		List<ImageView> def = null, forw = null, selc = null;
		List<TextView> text=null;
		List<ImageView> line2=null;//选定绿色
		switch (flowState) {
		case 1:
			selc = new ArrayList<ImageView>();
			selc.add(img1);
			forw = new ArrayList<ImageView>();
			forw.add(img2);
			text=new ArrayList<TextView>();
			text.add(text_1);
			break;
		case 2:
			selc = new ArrayList<ImageView>();
			selc.add(img1);
			selc.add(img2);
			forw = new ArrayList<ImageView>();
			forw.add(img3);
			line2 = new ArrayList<ImageView>();
			line2.add(lne1);
			text=new ArrayList<TextView>();
			text.add(text_1);
			text.add(text_2);
			break;
		case 3:
			selc = new ArrayList<ImageView>();
			selc.add(img1);
			selc.add(img2);
			selc.add(img3);
			forw = new ArrayList<ImageView>();
			forw.add(img4);
			line2 = new ArrayList<ImageView>();
			line2.add(lne1);
			line2.add(lne2);
			text=new ArrayList<TextView>();
			text.add(text_1);
			text.add(text_2);
			text.add(text_3);
			break;
		case 4:
			selc = new ArrayList<ImageView>();
			selc.add(img1);
			selc.add(img2);
			selc.add(img3);
			selc.add(img4);
			forw = new ArrayList<ImageView>();
			forw.add(img5);
			line2 = new ArrayList<ImageView>();
			line2.add(lne1);
			line2.add(lne2);
			line2.add(lne3);	
			text=new ArrayList<TextView>();
			text.add(text_1);
			text.add(text_2);
			text.add(text_3);
			text.add(text_4);
			break;
		case 5:
			selc = new ArrayList<ImageView>();
			selc.add(img1);
			selc.add(img2);
			selc.add(img3);
			selc.add(img4);
			selc.add(img5);
			forw = new ArrayList<ImageView>();
			forw.add(img6);		
			line2 = new ArrayList<ImageView>();
			line2.add(lne1);
			line2.add(lne2);
			line2.add(lne3);	
			line2.add(lne4);	
			text=new ArrayList<TextView>();
			text.add(text_1);
			text.add(text_2);
			text.add(text_3);
			text.add(text_4);
			text.add(text_5);
			break;
		case 6:
			selc = new ArrayList<ImageView>();
			selc.add(img1);
			selc.add(img2);
			selc.add(img3);
			selc.add(img4);
			selc.add(img5);
			selc.add(img6);
			forw = new ArrayList<ImageView>();
			forw.add(img7);
			line2 = new ArrayList<ImageView>();
			line2.add(lne1);
			line2.add(lne2);
			line2.add(lne3);	
			line2.add(lne4);	
			line2.add(lne5);
			text=new ArrayList<TextView>();
			text.add(text_1);
			text.add(text_2);
			text.add(text_3);
			text.add(text_4);
			text.add(text_5);
			text.add(text_6);
			break;
		case 7:
			selc = new ArrayList<ImageView>();
			selc.add(img1);
			selc.add(img2);
			selc.add(img3);
			selc.add(img4);
			selc.add(img5);
			selc.add(img6);
			selc.add(img7);
			line2 = new ArrayList<ImageView>();
			line2.add(lne1);
			line2.add(lne2);
			line2.add(lne3);	
			line2.add(lne4);	
			line2.add(lne5);
			line2.add(lne6);
			text=new ArrayList<TextView>();
			text.add(text_1);
			text.add(text_2);
			text.add(text_3);
			text.add(text_4);
			text.add(text_5);
			text.add(text_6);
			text.add(text_7);
			break;
		}

		// The default-icon and gray-line lists are never filled here, so setState skips them.
		setState(def, forw, selc,null,line2,text);
	}

	/**
	 * @param defList 默认图标s
	 * @param forList 可流转图标s
	 * @param selList 已流转过图标s
	 * @param line1 默认灰色
	 * @param line2 已流转到的颜色
	 * @param text 已流转的文字颜色
	 */
	@SuppressLint("ResourceAsColor")
	private void setState(List<ImageView> defList, List<ImageView> forList,
			List<ImageView> selList,List<ImageView> line1,List<ImageView> line2,List<TextView> text) {
		// Each list is optional and a null list is skipped. Lists are applied in the order shown,
		// so a view present in two lists ends with the later style.
		if (defList != null) {
			for (ImageView imageView : defList) {
				setImgStateDefault(imageView);
			}
		}
		if (forList != null) {
			for (ImageView imageView : forList) {
				setImgStateForward(imageView);
			}
		}
		if (selList != null) {
			for (ImageView imageView : selList) {
				setImgStateSelected(imageView);
			}
		}
		if(line1!=null){
			for (ImageView imageView : line1) {
				setLineStateDefault(imageView);
			}
		}
		if(line2!=null){
			for (ImageView imageView : line2) {
				setLineStateSelected(imageView);
			}
		}	
		if(text!=null){
			for (TextView textView : text) {
				textView.setTextColor(getResources().getColor(R.color.text_green));
			}
		}
	}

	/**
	 * 单独设置各部分状态 0：默认 1：未流转 2：已流转
	 */
	private void setImgStateDefault(ImageView v) {
		// Background and tag are set together in each of these three methods, so a step's tag
		// matches the drawable it was given.
		v.setBackgroundResource(R.drawable.order_management_center_flow_chart_grayy);
		v.setTag(0);
	}

	private void setImgStateForward(ImageView v) {
		v.setBackgroundResource(R.drawable.order_management_center_flow_chart_gray);
		v.setTag(1);
	}

	private void setImgStateSelected(ImageView v) {
		v.setBackgroundResource(R.drawable.order_management_center_flow_chart_green);
		v.setTag(2);
	}
	
	private void setLineStateDefault(ImageView v){
		v.setBackgroundResource(R.drawable.order_management_center_flow_chart_gray_line);
	}
	private void setLineStateSelected(ImageView v){
		v.setBackgroundResource(R.drawable.order_management_center_flow_chart_green_line);
	}
	
	/**
	 * 设置流转文字颜色
	 */
	@SuppressLint("ResourceAsColor")
	private void setTextStateSelected(int index){
		// Labels are listed in step order, so position i holds step i+1.
		List<TextView> text=new ArrayList<TextView>();
		text.add(text_1);
		text.add(text_2);
		text.add(text_3);
		text.add(text_4);
		text.add(text_5);
		text.add(text_6);
		text.add(text_7);
		// Only labels up to flowState are touched; later labels keep their color. For flowState 4
		// and index 2, text_2 turns orange and text_1, text_3 and text_4 turn green.
		for(int i=0;i<flowState;i++){
			if(index==i+1){
				text.get(i).setTextColor(getResources().getColor(R.color.text_orange));
			}else{
				text.get(i).setTextColor(getResources().getColor(R.color.text_green));
			}
			
		}
	}
	
}
