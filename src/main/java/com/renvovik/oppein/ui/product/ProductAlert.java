/*
 * Shows the price entries of one product, whose id arrives in the launching Intent's extras.
 * onCreate wires the cancel view, creates the wait animation and calls postForPriceData.
 * postForPriceData posts the id on a background thread and passes the result to handler as a
 * Message. handler runs on the main thread and either shows an error, or parses the JSON and binds
 * it to the list through ProductPriceAdapter; in both cases it then hides the wait animation.
 */
package com.renvovik.oppein.ui.product;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.renvovik.oppein.R;
import com.renvovik.oppein.adapter.ProductPriceAdapter;
import com.renvovik.oppein.entity.ProductPriceData;
import com.renvovik.oppein.imchathx.HxBaseActivity;
import com.renvovik.oppein.net.HttpRequestUtils;
import com.renvovik.oppein.utils.ConstParam;
import com.renvovik.oppein.utils.WaitAnimation;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ProductAlert extends HxBaseActivity{
	private WaitAnimation wait;
	private ListView listView;
	private ProductPriceAdapter ppa;
	private TextView cancel;

	/**
	 * Replaced in onCreate by the "productId" extra. The launching Intent must carry extras,
	 * because getExtras() is dereferenced directly.
	 */
	private String productId="";
	/**
	 * Message codes: the negative ones are failures, matched from the bodies "1", "2" and "3".
	 * REQUEST_OK carries the raw response body in obj.
	 */
	private final int ERROR_REQUEST = -1;
	private final int ERROR_IO = -2;
	private final int ERROR_PROTOCOL = -3;
	private final int REQUEST_OK = 10;

	
	private List<ProductPriceData> data = new ArrayList<ProductPriceData>();
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_productalert);
		listView=(ListView) findViewById(R.id.price_list);
		productId=getIntent().getExtras().getString("productId");
		System.out.println("产品id是---->"+productId);
		cancel=(TextView) findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ProductAlert.this.finish();
				
			}
		});
		// Must be created before postForPriceData, which calls wait.show() at once.
		wait = new WaitAnimation(ProductAlert.this);
		postForPriceData();
	}
	
	@Override
	protected void onResume() {
        super.onResume();  
		
    }  
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}	
	


	/**
	 * The public (View) signature fits a view click handler. It finishes the activity the same way
	 * the cancel listener does.
	 */
	public  void cancel(View view){
		System.out.println("关闭关闭关闭");
		this.finish();
	}
	
	private void postForPriceData() {
		wait.show();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("productId", productId));
				// The POST runs on the worker thread, not the UI thread. Only the exact bodies
				// "1", "2" and "3" are treated as errors. Any other string, for example a JSON
				// array, is forwarded unparsed as REQUEST_OK.
				String con = HttpRequestUtils.doPost(ConstParam.GetPriceInfo_URL,
						nameValuePairs);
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
					Message msg = handler.obtainMessage();
					msg.what = REQUEST_OK;
					msg.obj = con;
					handler.sendMessage(msg);

				}
			}
		}).start();
	}
	
	
	/**
	 * Created during field initialisation on the main thread, so handleMessage runs there and may
	 * touch the ListView.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ERROR_REQUEST:
				showError("服务端异常，访问出错");
				break;

			case ERROR_IO:
				showError("连接服务端异常,请检查设备网络");
				break;

			case ERROR_PROTOCOL:
				showError("网络请求数据不完整,请联系开发");
				break;

			case REQUEST_OK:
				String json = (String) msg.obj;
				Gson gson=new Gson();
				
				// The body must be a JSON array of ProductPriceData. It replaces data, and a new
				// adapter is built for each response. Any other body is a failed request.
				try {
					data=gson.fromJson(json, new TypeToken<List<ProductPriceData>>(){}.getType());
				} catch (JsonSyntaxException e) {
					showError("服务端异常，访问出错");
					break;
				}

				ppa = new ProductPriceAdapter(ProductAlert.this, data);
				listView.setAdapter(ppa);
				break;
			}

			// Runs after every case, errors included, so the wait animation is dismissed for every
			// reply.
			if (wait.isShowing() && !ProductAlert.this.isfinished) {
				wait.cancel();
			}
		};
	};
	private void showError(String message) {
		showError(this, message);
	}
}
