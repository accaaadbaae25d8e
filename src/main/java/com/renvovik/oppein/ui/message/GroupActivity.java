/*
 * Lets the user tick contacts in a grouped tree list, then either hands the ticked names back to
 * the caller or asks for a group name and creates a private chat group with them. Ticking is
 * stored in static selection state on GroupExpAdapter, which the child click listener updates and
 * the finish button reads. The finish click saves the picks in members and opens the name dialog.
 * Its result in onActivityResult sets groupName and calls createGroups, which works on worker
 * threads and opens the new group's chat.
 */
package com.renvovik.oppein.ui.message;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.renvovik.oppein.OppeInApp;
import com.renvovik.oppein.R;
import com.renvovik.oppein.adapter.GroupExpAdapter;
import com.renvovik.oppein.entity.OppeninUser;
import com.renvovik.oppein.imchathx.HxBaseActivity;
import com.renvovik.oppein.imchathx.ui.AlertHXDialog;
import com.renvovik.oppein.imchathx.ui.ChatActivity;
import com.renvovik.oppein.widget.IphoneTreeView;
import com.renvovik.oppein.widget.TitleBarView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

@SuppressLint("ShowToast")
public class GroupActivity extends HxBaseActivity{
    private   Context mContext;
    private   ProgressDialog progressDialog;
    private   TitleBarView	mTitleBarView;
	private    GroupExpAdapter mExpAdapter;
	private  IphoneTreeView mIphoneTreeView;
   private  LinkedHashMap<String, List<OppeninUser>> maps ;
   
   private TextView back_decribe;
   
    /**
     * When true, the caller only wants extra members, so finish returns them with setResult
     * instead of creating a group.
     */
    private boolean hadSelect=false;
    ArrayList<String> hadlist = null;
    
    /**
     * Filled on the finish click and read again in onActivityResult once the name dialog returns,
     * so it must survive between those two steps.
     */
    private String[] members;
    private static final int REQUEST_CODE_GROUP_NAME = 4;

	/**
	 * Default name, also used to prefill the dialog and restored whenever the dialog returns no
	 * text.
	 */
	private String groupName = "欧派群聊";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,false);
		setContentView(R.layout.activtity_group);
		mContext = this;
		// Must run before init, which uses the title bar and tree view looked up here.
		findView();
		init();
	}
	
	private void findView() {
		mTitleBarView = (TitleBarView)findViewById(R.id.title_bar);
		mIphoneTreeView = (IphoneTreeView) findViewById(R.id.iphone_tree_view);
		back_decribe = (TextView)findViewById(R.id.back_decribe);
		back_decribe.setVisibility(View.VISIBLE);
		back_decribe.setText("群聊");
	}
	private void init() {
		// Missing extras give false and null, which selects plain group creation.
		hadSelect = getIntent().getBooleanExtra("hadselect", false);
		hadlist = getIntent().getStringArrayListExtra("hadUserlist");
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE);
		mTitleBarView.setBtnLeft(R.drawable.forget_back);
		mTitleBarView.setTitleText(R.string.group_chat);
		
		mTitleBarView.setBtnRight(0, R.string.finish);
		mTitleBarView.setBtnRightOnclickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//启动群组聊天
				members = GroupExpAdapter.getSelectedListUsers();
				if(members == null || members.length == 0){
					  showError(mContext, "请先选择成员，再发起群聊。");
				}else{
					if(hadSelect){
						setResult(RESULT_OK,new Intent().putExtra("newmembers", members));
					       finish();
					}else{
						Intent intent = new Intent(GroupActivity.this, AlertHXDialog.class);
						intent.putExtra("msg", "编辑群组名称");
						intent.putExtra("titleIsCancel", true);
						intent.putExtra("editTextShow", true);
						intent.putExtra("edit_text", groupName);
						intent.putExtra("editTextHint", true);
						intent.putExtra("cancel", false);
						startActivityForResult(intent, REQUEST_CODE_GROUP_NAME);
					}
				}
			}
		});
		mTitleBarView.setBtnLeftOnclickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((Activity)mContext).finish();
			}
		});

		//加载帮助类生成的数据
		maps = OppeInApp.getMaps();
		// With no data the method returns before the adapter and child click listener are
		// installed, so nothing can be ticked.
		if(maps == null || maps.isEmpty()){
				return;
		}
		mIphoneTreeView.setGroupIndicator(null);
		// The earlier member list is passed to the adapter only in the add-members mode.
		if(hadlist != null && hadSelect){
			mExpAdapter	= new GroupExpAdapter(mContext,maps,mIphoneTreeView,hadlist);
		}else{
		 mExpAdapter	= new GroupExpAdapter(mContext,maps,mIphoneTreeView);
		}

		mIphoneTreeView.setAdapter(mExpAdapter);
		
		
		mIphoneTreeView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				GroupExpAdapter.ChildHolder holder	=	(GroupExpAdapter.ChildHolder) v.getTag();
				// Selection keys join both positions, e.g. group 1, child 3 gives "1-3".
				String str_position	=	groupPosition + "-" + childPosition;
				Object o_select = GroupExpAdapter.getIsSelected().get(str_position);
				// Rows with no entry in the selection map are left unchanged; otherwise the click
				// flips the checkbox, the map entry and the selected-user list together.
				if (o_select != null) {
					Boolean isSelected	= GroupExpAdapter.getIsSelected().get(str_position);
					if(isSelected){
						holder.checkBox.setSelected(false);
						GroupExpAdapter.getIsSelected().put(str_position,false);
						GroupExpAdapter.removeSelectdUsers(groupPosition, childPosition);
					}else{
						holder.checkBox.setSelected(true);
						GroupExpAdapter.getIsSelected().put(str_position,true);
						GroupExpAdapter.addSelectdUsers(groupPosition, childPosition);
						
					}
				} 
				mExpAdapter.notifyDataSetChanged();
				// Returning false leaves the click unconsumed.
				return false;
			}
		});
	}
	
	private void createGroups(final String[] membs){
		// The progress dialog is shown on the UI thread before the SDK work starts; each later
		// change to it is posted back with runOnUiThread.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在创建群聊...");
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		new Thread(new Runnable() {
			public void run(){
				String desc = "欧派群聊";
				try {
					final EMGroup created = EMGroupManager.getInstance().createPrivateGroup(groupName, desc, membs, true);//创建不公开群聊
					// A second worker fetches the server's group list after creation succeeds.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
							
								// The new group is looked up by its id among the server's groups, so
								// an older group of the same name is not opened.
								List<EMGroup> grouplist = EMGroupManager.getInstance().getGroupsFromServer();	
								// Only the group whose id equals the created one starts the chat
								// activity with that id and closes this screen.
								for(EMGroup group:grouplist){
									if(group.getGroupId().equals(created.getGroupId())){
										String groupIdString = group.getGroupId();
										Intent intent	=	new Intent(mContext, ChatActivity.class);
										intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
										intent.putExtra("groupId", groupIdString);
										runOnUiThread(new Runnable() {
											public void run() {
												progressDialog.dismiss();
											}
										});
										startActivityForResult(intent, 0);
										finish();
									}
								}
								
							} catch (EaseMobException e) {
								runOnUiThread(new Runnable() {
									public void run() {
										progressDialog.dismiss();
									}
								});
							}
						}
					}).start();
				} catch (final EaseMobException e) {
					runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							Toast.makeText(GroupActivity.this, "创建群组失败:" + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}).start();
	}
	


	@Override
	protected void onResume() {
		super.onResume();

	}
	


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The group name dialog answers under this request code. Only a confirmed name dialog
		// creates the group; backing out of it creates none.
		if(requestCode == REQUEST_CODE_GROUP_NAME && resultCode == RESULT_OK){
				 try{
				  // Any exception here, e.g. from null result data, is treated as an empty name
				  // and falls back to the default.
				  groupName = data.getStringExtra("edittext");
				 }catch(Exception e){
					 groupName = null;
				 }
				 if(groupName == null || groupName.length() == 0){
					 groupName = "欧派群聊";
				 }
					// Uses the members saved when finish was pressed.
					createGroups(members);
		}
}



	@Override
	protected void onStop() {
		super.onStop();
	}


	

}
