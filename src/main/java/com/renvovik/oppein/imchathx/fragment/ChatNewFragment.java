/*
 * Lists recent chats from the Easemob conversation map. Each row shows a name, an avatar, the last
 * message's digest and an unread badge, and tapping a row opens ChatActivity. refresh, run on
 * every resume, rebuilds two parallel lists, ids and conversations, that share indexes; the
 * adapter and the click handler read both by position. Whether a row is a group is taken from its
 * last message's chat type, which also decides the extras passed to ChatActivity. Names and
 * avatars for single chats come from OppinUserDao, while groups show their group name and the
 * default avatar.
 */
package com.renvovik.oppein.imchathx.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.renvovik.oppein.R;
import com.renvovik.oppein.db.OppinUserDao;
import com.renvovik.oppein.imchathx.ui.ChatActivity;
import com.renvovik.oppein.utils.CommonUtils;
import com.renvovik.oppein.utils.ConstParam;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 最近会话列表: 对方(或群)名字、最后一条消息、未读条数。点一行进入聊天。
 */
public class ChatNewFragment extends Fragment {

	private ListView listView;
	private ConversationAdapter adapter;
	/** 会话id(单聊为对方环信账号, 群聊为群号) */
	private List<String> ids = new ArrayList<String>();
	/**
	 * Parallel to ids: entry i in each list belongs to the same conversation. Both are always
	 * filled together in refresh.
	 */
	private List<EMConversation> conversations = new ArrayList<EMConversation>();
	private DisplayImageOptions options;

	public ChatNewFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_chatnew, container, false);
		listView = (ListView) view.findViewById(R.id.list);
		// The loader must be set up before getView calls displayImage, so it is initialized here
		// when the view is created.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getActivity()));
		// Empty or failing image URLs show the default avatar. RGB_565 stores 2 bytes per pixel
		// instead of 4, halving bitmap memory, and images are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.default_avatar)
				.showImageOnFail(R.drawable.default_avatar)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(true).cacheOnDisc(true).build();
		adapter = new ConversationAdapter();
		// The adapter is attached before onResume calls refresh, so refresh can notify it.
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent intent = new Intent(getActivity(), ChatActivity.class);
				// Group rows pass chatType and groupId. Single rows pass only userId and rely on
				// ChatActivity defaulting chatType to single.
				if (isGroup(position)) {
					intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
					intent.putExtra("groupId", ids.get(position));
				} else {
					intent.putExtra("userId", ids.get(position));
				}
				startActivity(intent);
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilding on every resume picks up new messages and the unread counts that ChatActivity
		// clears when it shows a conversation.
		refresh();
	}

	/**
	 * 重新读取会话(去掉没有消息的)并刷新列表
	 */
	public void refresh() {
		// Both lists are cleared together so their indexes stay aligned.
		ids.clear();
		conversations.clear();
		// Rows appear in the map's iteration order; nothing here sorts them by time.
		for (Map.Entry<String, EMConversation> entry : EMChatManager.getInstance().getAllConversations().entrySet()) {
			// Empty conversations are skipped. lastMessage reads index size - 1, so an empty one
			// would fail with an out-of-range index.
			if (entry.getValue().getAllMessages().size() != 0) {
				ids.add(entry.getKey());
				conversations.add(entry.getValue());
			}
		}
		// The adapter is null if refresh is called before onCreateView has run. The lists are
		// still rebuilt in that case.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Precondition: the conversation has at least one message, which refresh guarantees. With 3
	 * messages it returns index 2.
	 */
	private EMMessage lastMessage(int position) {
		List<EMMessage> messages = conversations.get(position).getAllMessages();
		return messages.get(messages.size() - 1);
	}

	/**
	 * The row type comes from the latest message, because the conversation entry alone does not
	 * say whether it is a group here.
	 */
	private boolean isGroup(int position) {
		return lastMessage(position).getChatType() == EMMessage.ChatType.GroupChat;
	}

	/**
	 * Linear search over the locally known groups. If the group is unknown, the id itself is
	 * returned so the row still has a label.
	 */
	private String getGroupName(String groupId) {
		for (EMGroup group : EMGroupManager.getInstance().getAllGroups()) {
			if (group.getGroupId().equals(groupId)) {
				return group.getGroupName();
			}
		}
		return groupId;
	}

	private class ConversationAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return conversations.size();
		}

		@Override
		public Object getItem(int position) {
			return conversations.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the id, since rows are rebuilt and reordered on each refresh.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Context context = getActivity();
			// Recycled rows are reused as they are, so every view below is set on each call to
			// overwrite values from an earlier row.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.row_chat_history, null);
			}
			TextView name = (TextView) convertView.findViewById(R.id.name);
			TextView message = (TextView) convertView.findViewById(R.id.message);
			TextView unread = (TextView) convertView.findViewById(R.id.unread_msg_number);
			ImageView avatar = (ImageView) convertView.findViewById(R.id.avatar);
			String id = ids.get(position);
			// Stays "" for groups, which makes the image loader show the default avatar.
			String head = "";
			if (isGroup(position)) {
				name.setText(getGroupName(id));
			} else {
				OppinUserDao dao = OppinUserDao.getInstance(context);
				name.setText(dao.getOPname(id));
				head = dao.getHXHead(id);
			}
			ImageLoader.getInstance().displayImage(
					head == null || head.length() == 0 ? "" : ConstParam.PictureURL + head, avatar, options);
			message.setText(CommonUtils.getMessageDigest(lastMessage(position), context));
			int count = conversations.get(position).getUnreadMsgCount();
			// INVISIBLE rather than GONE keeps the badge's space, and the else branch hides a
			// badge left over on a recycled row.
			if (count > 0) {
				unread.setText(String.valueOf(count));
				unread.setVisibility(View.VISIBLE);
			} else {
				unread.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
	}
}
