/*
 * Builds a contacts list from the app-wide map of group names to users. onCreateView copies the
 * map's keys and values into two parallel lists, groups and children, keeping the map's order, and
 * the adapter reads both lists by position. The custom tree view pins the current group's header
 * at the top and asks the adapter for that header's state and text. Tapping a child opens the
 * employee card with its id, login name and name.
 */
package com.renvovik.oppein.ui.message;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.renvovik.oppein.OppeInApp;
import com.renvovik.oppein.R;
import com.renvovik.oppein.entity.OppeninUser;
import com.renvovik.oppein.utils.ConstParam;
import com.renvovik.oppein.widget.IphoneTreeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 通讯录: 按网点分组的同事列表, 组标题固定在顶部。点同事进入员工名片。
 */
public class ConstactFragment extends Fragment {

	private IphoneTreeView mIphoneTreeView;
	/**
	 * groups.get(i) and children.get(i) always describe the same group, because one loop fills
	 * both lists together.
	 */
	private List<String> groups = new ArrayList<String>();
	private List<List<OppeninUser>> children = new ArrayList<List<OppeninUser>>();

	public ConstactFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_constact, container, false);
		mIphoneTreeView = (IphoneTreeView) view.findViewById(R.id.iphone_tree_view);
		// A LinkedHashMap keeps insertion order, so groups appear in the order they were put into
		// the map.
		LinkedHashMap<String, List<OppeninUser>> maps = OppeInApp.getMaps();
		// 没有通讯录数据时列表为空
		if (maps == null || maps.isEmpty()) {
			// Returning before setAdapter leaves the tree with no adapter, so the list shows
			// nothing.
			return view;
		}
		for (String name : maps.keySet()) {
			groups.add(name);
			children.add(maps.get(name));
		}
		// Removes the default expand arrow, since getGroupView draws its own indicator image.
		mIphoneTreeView.setGroupIndicator(null);
		// The pinned header is inflated with the tree as parent so it gets layout parameters, but
		// it is not attached.
		mIphoneTreeView.setHeaderView(inflater.inflate(R.layout.fragment_constact_head_view, mIphoneTreeView, false));
		mIphoneTreeView.setAdapter(new ConstactAdapter());
		mIphoneTreeView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				OppeninUser user = children.get(groupPosition).get(childPosition);
				Intent intent = new Intent(getActivity(), EmployeeActivity.class);
				intent.putExtra("user_id", user.getEMP_ID());
				intent.putExtra("login_name", user.getLOGIN_NAME());
				intent.putExtra("emp_name", user.getEMP_NAME());
				startActivity(intent);
				// Returning true marks the click as handled.
				return true;
			}
		});
		return view;
	}

	/**
	 * 组: 网点名和人数; 子项: 头像、姓名、职位
	 */
	private class ConstactAdapter extends BaseExpandableListAdapter implements IphoneTreeView.IphoneTreeHeaderAdapter {
		/**
		 * Remembers the status reported when a group's pinned header is clicked, keyed by group
		 * position. A group that was never clicked reads as 0, and a new click overwrites the old
		 * status.
		 */
		private HashMap<Integer, Integer> groupStatusMap = new HashMap<Integer, Integer>();
		private DisplayImageOptions options;

		ConstactAdapter() {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getActivity()));
			// Missing or failed avatars show default_avatar. RGB_565 uses two bytes per pixel
			// instead of the four of ARGB_8888, and avatars are cached both in memory and on disc.
			options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.default_avatar)
					.showImageOnFail(R.drawable.default_avatar)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.cacheInMemory(true).cacheOnDisc(true).build();
		}

		@Override
		public int getGroupCount() {
			return groups.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return children.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groups.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return children.get(groupPosition).get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_constact_group, null);
			}
			// The group row reuses configureTreeHeader for its name and member count, so the row
			// and the pinned header always show the same text. The -1 and 255 are not read by that
			// method.
			configureTreeHeader(convertView, groupPosition, -1, 255);
			((ImageView) convertView.findViewById(R.id.group_indicator)).setImageResource(
					isExpanded ? R.drawable.mail_list_group_chat_pull : R.drawable.mail_list_group_chat_pulldown);
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_constact_child, null);
			}
			OppeninUser user = children.get(groupPosition).get(childPosition);
			((TextView) convertView.findViewById(R.id.contact_list_item_name)).setText(user.getEMP_NAME());
			((TextView) convertView.findViewById(R.id.cpntact_list_item_state)).setText(user.getPOST_NAME());
			String path = user.getHEAD_URL();
			// A missing or empty head URL is passed as "", which makes the loader show
			// default_avatar. Otherwise the path is appended to ConstParam.PictureURL.
			ImageLoader.getInstance().displayImage(
					path == null || path.length() == 0 ? "" : ConstParam.PictureURL + path,
					(ImageView) convertView.findViewById(R.id.icon), options);
			return convertView;
		}

		// 0: 组未展开, 2: 组的最后一项(标题被下一组顶上去), 1: 其他
		@Override
		public int getTreeHeaderState(int groupPosition, int childPosition) {
			// A childPosition of -1 means the group row itself. For example, in a group of 5 users
			// child 4 returns 2, and a collapsed group row returns 0. An expanded empty group has
			// 0 children, so -1 equals the count minus one and also returns 2.
			if (childPosition == -1 && !mIphoneTreeView.isGroupExpanded(groupPosition)) {
				return 0;
			} else if (childPosition == getChildrenCount(groupPosition) - 1) {
				return 2;
			}
			return 1;
		}

		/**
		 * The member count is written as text by concatenating it with an empty string.
		 * groupPosition is all this method uses.
		 */
		@Override
		public void configureTreeHeader(View header, int groupPosition, int childPosition, int alpha) {
			((TextView) header.findViewById(R.id.group_name)).setText(groups.get(groupPosition));
			((TextView) header.findViewById(R.id.online_count)).setText("" + getChildrenCount(groupPosition));
		}

		@Override
		public void onHeadViewClick(int groupPosition, int status) {
			groupStatusMap.put(groupPosition, status);
		}

		@Override
		public int getHeadViewClickStatus(int groupPosition) {
			Integer status = groupStatusMap.get(groupPosition);
			return status == null ? 0 : status;
		}
	}
}
