/*
 * Lists the user's chat groups and opens a group chat when one is tapped. Each onResume shows a
 * wait animation and starts a thread running initdata, which asks the server for groups and falls
 * back to the locally stored groups if that call throws EaseMobException. The result is then
 * applied on the UI thread: the wait animation is cancelled, an empty-list label is shown or
 * hidden, and a new adapter is set. The right title button opens GroupActivity for a result, and
 * onActivityResult fetches the groups again when any started screen returns.
 */
package com.renvovik.oppein.ui.message;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.renvovik.oppein.R;
import com.renvovik.oppein.adapter.GroupListAdapter;
import com.renvovik.oppein.imchathx.HxBaseActivity;
import com.renvovik.oppein.imchathx.ui.ChatActivity;
import com.renvovik.oppein.utils.WaitAnimation;
import com.renvovik.oppein.widget.TitleBarView;

import java.util.ArrayList;
import java.util.List;

/**
 * 群聊界面
 * 
 */
@SuppressLint("NewApi")
public class ChatGroupListActivty extends HxBaseActivity {

	private TitleBarView mTitleBarView;
	private ListView groupListView;

	/**
	 * Written from background threads and read in UI-thread runnables; each load replaces the list
	 * object rather than changing it.
	 */
	protected List<EMGroup> grouplist = new ArrayList<EMGroup>();
	private GroupListAdapter groupListAdapter;
	private TextView chatgroup_tv;
	private InputMethodManager inputMethodManager;
	private WaitAnimation wait;
	/**
	 * Set in onCreate and cleared in onDestroy; used as the Context for intents, the adapter and
	 * the wait dialog.
	 */
	public static ChatGroupListActivty instance;
	private TextView back_decribe;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,false);
		setContentView(R.layout.activity_chatgroupnew);
		instance = this;
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		findView();
	}

	private void findView() {
		this.back_decribe = (TextView)findViewById(R.id.back_decribe);
		back_decribe.setVisibility(View.VISIBLE);
		back_decribe.setText("通讯录");
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		chatgroup_tv = (TextView) findViewById(R.id.chatgroup_tv);
		mTitleBarView
				.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE);
		mTitleBarView.setBtnLeft(R.drawable.forget_back);
		mTitleBarView.setTitleText(R.string.groupchat);
		mTitleBarView.setBtnRight(R.drawable.ic_contact_list_add_bt);
		groupListView = (ListView) findViewById(R.id.chatnew_lv);
		mTitleBarView.setBtnRightOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {//跳转到多选界面
				Intent intent = new Intent(instance, GroupActivity.class);
				// Request code 0 is also used for the chat screen, so the return from either
				// screen leads to the same refresh in onActivityResult.
				startActivityForResult(intent, 0);
			}
		});

		groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 进入群聊 ,从数据库找到这个群，并不需要到服务器获取，
				// 但是如果需要获取群的最新信息，请调用getGroupFromServer获取
				Intent intent = new Intent(ChatGroupListActivty.this,
						ChatActivity.class);
				// 标示是单聊还是群聊
				intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
				intent.putExtra("groupId",//拿到群Item对象
						groupListAdapter.getItem(position).getGroupId());
				startActivityForResult(intent, 0);
			}
		});

		/** 触摸列表时隐藏软键盘 */
		groupListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The keyboard is hidden only when something holds focus and the window is not
				// already set to keep it hidden.
				if (ChatGroupListActivty.this.getWindow().getAttributes()
						.softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						&& getCurrentFocus() != null)
					inputMethodManager.hideSoftInputFromWindow(
							ChatGroupListActivty.this.getCurrentFocus()
									.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				// Returning false leaves the touch unconsumed, so the list still scrolls and
				// delivers item clicks.
				return false;
			}
		});
	}
	
	private void initdata(){
		try {
			grouplist = EMGroupManager.getInstance().getGroupsFromServer();
		} catch (EaseMobException e) {
			// The locally stored groups are used when the server call throws EaseMobException.
			grouplist = EMGroupManager.getInstance().getAllGroups();
		} finally {//万一不成功也依然是可以显示组
			  // The finally block posts the UI update whether the server or the local groups were
			  // used, so the wait animation started in onResume is cancelled on both paths.
			  runOnUiThread(new Runnable() {
				  public void run() {
					  if(wait !=null){
					  wait.cancel();
					  }
					  // With an empty list the label is shown and the list is still given an empty
					  // adapter.
					  if(grouplist.size()==0){
						  chatgroup_tv.setVisibility(View.VISIBLE);
					  }else{
						  chatgroup_tv.setVisibility(View.GONE);
					  }
					  groupListAdapter = new GroupListAdapter(instance, 1,grouplist);
					  groupListView.setAdapter(groupListAdapter);
					  groupListAdapter.notifyDataSetChanged();
				  }   
			});
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//返回后从服务器刷新群组
		new Thread(new Runnable(){
			public void run() {
			try {
			// This fetch runs on its own thread, not the main one. Only an empty result rebuilds
			// the adapter; otherwise the existing adapter is just notified. onResume follows and
			// loads the list again.
			grouplist=	 EMGroupManager.getInstance().getGroupsFromServer();
			runOnUiThread(new Runnable() {
				public void run() {
			if(grouplist.size()==0){//如果群组为0就显示暂时没有群组
				chatgroup_tv.setVisibility(View.VISIBLE);
				groupListAdapter = new GroupListAdapter(ChatGroupListActivty.this, 1,grouplist);
				groupListView.setAdapter(groupListAdapter);
				groupListAdapter.notifyDataSetChanged();
			}else{
				groupListAdapter.notifyDataSetChanged();
			}
				}
			});
			} catch (EaseMobException e) {
				// A failed fetch is only printed; the list already on screen stays as it was.
				e.printStackTrace();
			}
			}
		}).start();
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		  // A new wait dialog is created on each resume; initdata cancels it once loading
		  // finishes.
		  wait = new WaitAnimation(instance);
		  wait.show();
		new Thread(new Runnable(){
	    	public void run() {
				initdata();
					}
	    }).start();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		 instance=null;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
