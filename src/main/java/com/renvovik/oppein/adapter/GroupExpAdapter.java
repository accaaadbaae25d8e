/*
 * Feeds an expandable contact list whose groups are the keys of a LinkedHashMap and whose rows are
 * the OppeninUser lists under them, with a check box on each row for picking users. The
 * constructor copies the map into the static groups and children arrays. It then fills the static
 * isSelected map, keyed by "group-child" position strings, or, when given a list of login names,
 * marks matching rows in isHadSelected instead. Callers record picks through addSelectdUsers and
 * removeSelectdUsers and read them back with the static getters, which resolve each stored key
 * against the arrays. Because those fields are static, each constructor call replaces the data
 * every static method sees.
 */
package com.renvovik.oppein.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.renvovik.oppein.R;
import com.renvovik.oppein.entity.OppeninUser;
import com.renvovik.oppein.utils.ConstParam;
import com.renvovik.oppein.widget.IphoneTreeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class GroupExpAdapter extends BaseExpandableListAdapter implements IphoneTreeView.IphoneTreeHeaderAdapter {
	// 声明的数据源
	private static String[] groups;
	/**
	 * Row i holds the users of groups[i], stored as Object and cast back to OppeninUser on each
	 * read.
	 */
	private static Object[][] children;
	// 保存上下文
	private Context mContext;
	// 保存组状态
	private HashMap<Integer, Integer> groupStatusMap;
	// 保存treeview
	private IphoneTreeView mIphoneTreeView;
	// 保存选中的项
	private static HashMap<String, Boolean> isSelected;
	// 已选中的项
	private HashMap<String, Boolean> isHadSelected;
	// 正常选中的项
	private static HashMap<String, Integer> selectedUsers;
	/**
	 * Filled by setSelectedHashMapUsers with the selected users grouped under their group name.
	 */
	private static HashMap<String, List<OppeninUser>> selectedHashMapUsers;
	/**
	 * Rebuilt from selectedUsers by setSelectedListUsers and getSelectedListUsers, each clearing
	 * it first.
	 */
	private static List<OppeninUser> selectedListUsers;

	/**
	 * The insertion order of this map fixes the group indexes used in every "i-j" key.
	 */
	private LinkedHashMap<String, List<OppeninUser>> maps;
	private int sizeMap;

	ImageLoader imageLoader;
	DisplayImageOptions options;

	public GroupExpAdapter(
			Context context,
			LinkedHashMap<String, List<OppeninUser>> maps,
			IphoneTreeView mIphoneTreeView) {
		this.mContext = context;

		this.maps = maps;
		// Must run before any list callback, since getGroupCount, getChild and getChildrenCount
		// read the arrays it builds.
		initArrayByMap();

		this.mIphoneTreeView = mIphoneTreeView;

		groupStatusMap = new HashMap<Integer, Integer>();
		// 初始化是否选中 为false
		isSelected = new HashMap<String, Boolean>();
		// 保存选中的项
		selectedUsers = new HashMap<String, Integer>();
		selectedHashMapUsers = new HashMap<String, List<OppeninUser>>();
		selectedListUsers = new ArrayList<OppeninUser>();

		// 初始化数据
		isAllSelect(false);
		// Every position starts unchecked, and isHadSelected stays null here, so setCheckBoxSelect
		// takes its isSelected-only branch for adapters made this way.
		imginit(context);
	}

	public GroupExpAdapter(
			Context context,
			LinkedHashMap<String, List<OppeninUser>> maps,
			IphoneTreeView mIphoneTreeView,
			ArrayList<String> hadSelect) {
		this.mContext = context;
		this.maps = maps;
		initArrayByMap();
		this.mIphoneTreeView = mIphoneTreeView;

		// Same setup as the other constructor, except that isHadSelected is created before
		// hadSelect fills it from the login names; a null list falls back to unchecking every
		// position.
		groupStatusMap = new HashMap<Integer, Integer>();
		// 初始化是否选中 为false
		isSelected = new HashMap<String, Boolean>();
		// 保存选中的项
		selectedUsers = new HashMap<String, Integer>();
		selectedHashMapUsers = new HashMap<String, List<OppeninUser>>();
		selectedListUsers = new ArrayList<OppeninUser>();
		// 赋值已选中的项
		isHadSelected = new HashMap<String, Boolean>();
		// 初始化数据
		hadSelect(hadSelect);
		imginit(context);

	}

	/**
	 * Initializes the shared ImageLoader with default settings and builds display options that
	 * show default_avatar for an empty URI or a failed load, decode as RGB_565 and cache in memory
	 * and on disc.
	 */
	private void imginit(Context context) {
		// UILImageLoader初始化
		ImageLoaderConfiguration loader = ImageLoaderConfiguration
				.createDefault(context);
		ImageLoader.getInstance().init(loader);
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.default_avatar)
				.showImageOnFail(R.drawable.default_avatar)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(true).cacheOnDisc(true).build();
		imageLoader = ImageLoader.getInstance();
	}

	/**
	 * Walks the map in insertion order, writing entry k into groups[k] and children[k]; i is
	 * sizeMap minus the remaining step, so with three groups it takes 0, 1, 2.
	 */
	private void initArrayByMap() {
		sizeMap = maps.size();
		int step = sizeMap;
		groups = new String[sizeMap];
		children = new Object[sizeMap][];
		Iterator<?> iter = maps.entrySet().iterator();
		while (iter.hasNext()) {
			int i = sizeMap - step;
			Map.Entry<?, ?> entry = (Map.Entry<?, ?>) iter.next();

			String key = (String) entry.getKey();
			groups[i] = key;// 加载组的值

			List<OppeninUser> val = (List<OppeninUser>) entry.getValue();
			children[i] = new Object[val.size()];
			for (int j = 0; j < val.size(); j++) {
				OppeninUser cuser = val.get(j);
				children[i][j] = cuser;
			}
			step--;
		}
	}

	// 是否全全选或者全不选
	public void isAllSelect(boolean isClear) {
		// Sets every "i-j" key to isClear, numbered as in initArrayByMap, so true checks all rows
		// and false unchecks them; only isSelected is written, not selectedUsers.
		sizeMap = maps.size();
		int step = sizeMap;
		Iterator<?> iter = maps.entrySet().iterator();
		while (iter.hasNext()) {
			int i = sizeMap - step;
			Map.Entry<?, ?> entry = (Map.Entry<?, ?>) iter.next();
			List<OppeninUser> val = (List<OppeninUser>) entry.getValue();
			for (int j = 0; j < val.size(); j++) {
				OppeninUser user = val.get(j);
				isSelected.put(i + "-" + j, isClear);
			}
			step--;
		}
	}

	// 设置已选中
	public void hadSelect(List<String> hadSelect) {

		// Rows whose LOGIN_NAME is in the list go into isHadSelected as checked, and all other
		// rows are set unchecked in isSelected, so each key is written to one of the two maps.
		if (hadSelect == null) {
			// 没有已选中的项时全部不选
			isAllSelect(false);
			return;
		}

		sizeMap = maps.size();
		int step = sizeMap;
		Iterator<?> iter = maps.entrySet().iterator();
		while (iter.hasNext()) {
			int i = sizeMap - step;
			Map.Entry<?, ?> entry = (Map.Entry<?, ?>) iter.next();
			List<OppeninUser> val = (List<OppeninUser>) entry.getValue();
			for (int j = 0; j < val.size(); j++) {
				OppeninUser cuser = val.get(j);
				if (hadSelect.contains(cuser.getLOGIN_NAME())) {
					isHadSelected.put(i + "-" + j, true);
				} else {
					isSelected.put(i + "-" + j, false);
				}
			}
			step--;
		}

	}

	/**
	 * The group index is parsed from the text before the dash and the stored value is the child
	 * index, so key "1-3" adds children[1][3] to the list under groups[1]. Lists already in
	 * selectedHashMapUsers are appended to, then each group is printed with its login names joined
	 * by #.
	 */
	public static void setSelectedHashMapUsers() {
		Iterator<?> iterSelect = selectedUsers.entrySet().iterator();
		while (iterSelect.hasNext()) {
			Map.Entry<?, ?> entry = (Map.Entry<?, ?>) iterSelect.next();
			// 组-子 位置键
			String key = (String) entry.getKey();
			// 子Map位置
			Integer childInt = (Integer) entry.getValue();
			// 父标签位置
			Integer groupInt = Integer.valueOf(key.split("-")[0]);
			// 父标签值
			String groupStr = groups[groupInt];
			List<OppeninUser> listuser = selectedHashMapUsers.get(groupStr);
			if (listuser == null) {
				listuser = new ArrayList<OppeninUser>();
			}
			listuser.add((OppeninUser) children[groupInt][childInt]);
			selectedHashMapUsers.put(groupStr, listuser);
		}
		Iterator<?> iterS = selectedHashMapUsers.entrySet().iterator();
		while (iterS.hasNext()) {
			Map.Entry<?, ?> entry = (Map.Entry<?, ?>) iterS.next();
			String key = (String) entry.getKey();
			List<OppeninUser> users = (List<OppeninUser>) entry.getValue();
			for (OppeninUser s : users) {
				key = key + "#" + s.getLOGIN_NAME();
			}
			System.out.println("=====选择测试===>" + key);
		}
	}

	/**
	 * Rebuilds selectedListUsers from selectedUsers in HashMap iteration order, leaves it empty
	 * when nothing is selected, and prints the login names.
	 */
	public static void setSelectedListUsers() {
		selectedListUsers.clear();
		if (selectedUsers == null || selectedUsers.size() == 0) {
			return;
		}
		Iterator<?> iterSelect = selectedUsers.entrySet().iterator();
		while (iterSelect.hasNext()) {
			Map.Entry<?, ?> entry = (Map.Entry<?, ?>) iterSelect.next();
			// 组-子 位置键
			String key = (String) entry.getKey();
			// 子Map位置
			Integer childInt = (Integer) entry.getValue();
			// 父标签位置
			Integer groupInt = Integer.valueOf(key.split("-")[0]);
			selectedListUsers.add((OppeninUser) children[groupInt][childInt]);
		}
		String loginNames = "";
		for (OppeninUser s : selectedListUsers) {
			loginNames = loginNames + "#" + s.getLOGIN_NAME();
		}
		System.out.println("=====选择测试===>" + loginNames);
	}

	/**
	 * Returns null rather than an empty array when nothing is selected; otherwise the array is as
	 * long as selectedUsers and holds one LOGIN_NAME per entry, in HashMap iteration order.
	 */
	public static String[] getSelectedListUsers() {
		selectedListUsers.clear();
		if (selectedUsers == null || selectedUsers.size() == 0) {
			return null;
		}
		String[] s = new String[selectedUsers.size()];
		Iterator<?> iterSelect = selectedUsers.entrySet().iterator();
		while (iterSelect.hasNext()) {
			Map.Entry<?, ?> entry = (Map.Entry<?, ?>) iterSelect.next();
			// 组-子 位置键
			String key = (String) entry.getKey();
			// 子Map位置
			Integer childInt = (Integer) entry.getValue();
			// 父标签位置
			Integer groupInt = Integer.valueOf(key.split("-")[0]);
			selectedListUsers.add((OppeninUser) children[groupInt][childInt]);
		}
		String loginNames = "";
		for (int i = 0; selectedListUsers.size() > i; i++) {
			s[i] = selectedListUsers.get(i).getLOGIN_NAME();
			loginNames = loginNames + "#" + selectedListUsers.get(i).getLOGIN_NAME();
		}
		System.out.println("=====选择测试===>" + loginNames);
		return s;
	}

	/**
	 * The key comes from the position, so picking the same row twice keeps one entry, and
	 * removeSelectdUsers drops it by the same key.
	 */
	public static void addSelectdUsers(int groupPosition, int childPosition) {
		selectedUsers.put(groupPosition + "-" + childPosition, childPosition);
	}

	public static void removeSelectdUsers(int groupPosition, int childPosition) {
		selectedUsers.remove(groupPosition + "-" + childPosition);
	}

	/**
	 * After the base call, walks every other group index and collapses each one while the tree
	 * view reports groupPosition as expanded.
	 */
	@Override
	public void onGroupExpanded(int groupPosition) {
		super.onGroupExpanded(groupPosition);
		for (int i = 0; i < getGroupCount(); i++) {
			if (groupPosition != i) {// 关闭其他组
				if (mIphoneTreeView.isGroupExpanded(groupPosition)) {
					mIphoneTreeView.collapseGroup(i);
				}
			}
		}
	}

	/**
	 * Hands out the map itself, so writes by callers change what setCheckBoxSelect shows.
	 */
	public static HashMap<String, Boolean> getIsSelected() {
		return isSelected;
	}

	// 重写ExpandableListAdapter中的各个方法
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return children[groupPosition][childPosition];
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return children[groupPosition].length;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups[groupPosition];
	}

	@Override
	public int getGroupCount() {
		return groups.length;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Ids are the positions themselves, as returned by getGroupId and getChildId.
	 */
	@Override
	public boolean hasStableIds() {
		return true;
	}

	/**
	 * Binds name, post and check box state from the user at this position; the avatar is loaded
	 * from ConstParam.PictureURL plus HEAD_URL only when that path is neither empty nor null.
	 */
	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View v = LayoutInflater.from(mContext).inflate(
				R.layout.activity_constact_group, null);
		ChildHolder holder = new ChildHolder();
		v.setTag(holder);

		holder.nameView = (TextView) v
				.findViewById(R.id.contact_list_item_name);
		holder.feelView = (TextView) v
				.findViewById(R.id.cpntact_list_item_state);
		holder.iconView = (ImageView) v.findViewById(R.id.icon);
		holder.checkBox = (CheckBox) v.findViewById(R.id.check_box_group);

		OppeninUser cuser = (OppeninUser) getChild(groupPosition, childPosition);

		String path = cuser.getHEAD_URL();
        if(!"".equals(path) && path != null){
            imageLoader.displayImage(ConstParam.PictureURL + path, holder.iconView, options);
        }
		holder.nameView.setText(cuser.getEMP_NAME());
		holder.feelView.setText(cuser.getPOST_NAME());
		setCheckBoxSelect(holder.checkBox, groupPosition, childPosition);

		return v;
	}

	/**
	 * With no already-selected rows, each box shows isSelected with the normal drawable. Otherwise
	 * a key present in isHadSelected shows that value with the gray drawable, and any other key
	 * falls back to isSelected; that value is unboxed, so the key must exist in isSelected.
	 */
	private void setCheckBoxSelect(CheckBox checkBox, int groupPosition,
			int childPosition) {
		if (isHadSelected == null || isHadSelected.size() == 0) {
			checkBox.setChecked(isSelected.get(groupPosition + "-"
					+ childPosition));
			checkBox.setButtonDrawable(R.drawable.checkbox_bg_selector);
		} else {
			String key = groupPosition + "-" + childPosition;
			if (isHadSelected.get(key) == null) {
				checkBox.setChecked(isSelected.get(key));
				checkBox.setButtonDrawable(R.drawable.checkbox_bg_selector);
			} else {
				checkBox.setChecked(isHadSelected.get(key));
				checkBox.setButtonDrawable(R.drawable.checkbox_bg_gray_selector);
			}
		}
	}

	class GroupHolder {
		TextView nameView;
		TextView onLineView;
		ImageView iconView;
	}

	public class ChildHolder {
		TextView nameView;
		TextView feelView;
		ImageView iconView;
		public CheckBox checkBox;
	}

	/**
	 * Reuses convertView through the GroupHolder tag and shows the group name, its child count and
	 * a pull or pulldown icon depending on whether the group is expanded.
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		GroupHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.fragment_constact_group, null);
			holder = new GroupHolder();
			holder.nameView = (TextView) convertView
					.findViewById(R.id.group_name);
			holder.onLineView = (TextView) convertView
					.findViewById(R.id.online_count);
			holder.iconView = (ImageView) convertView
					.findViewById(R.id.group_indicator);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}

		holder.nameView.setText(groups[groupPosition]);
		holder.onLineView.setText("" + getChildrenCount(groupPosition));
		if (isExpanded)// ture is Expanded or false is not isExpanded
			holder.iconView
					.setImageResource(R.drawable.mail_list_group_chat_pull);
		else
			holder.iconView
					.setImageResource(R.drawable.mail_list_group_chat_pulldown);
		return convertView;
	}

	// 2: 组的最后一项, 0: 组未展开, 1: 其他
	public int getTreeHeaderState(int groupPosition, int childPosition) {
		// Example: in a group of 4 children, childPosition 3 gives 2, -1 on a collapsed group
		// gives 0, and anything else gives 1. A group with no children has childCount - 1 = -1, so
		// -1 returns 2 before the collapse check.
		final int childCount = getChildrenCount(groupPosition);
		if (childPosition == childCount - 1) {
			return 2;
		} else if (childPosition == -1
				&& !mIphoneTreeView.isGroupExpanded(groupPosition)) {
			return 0;
		} else {
			return 1;
		}
	}

	/**
	 * Fills the pinned header with the same group name and child count that getGroupView shows.
	 */
	public void configureTreeHeader(View header, int groupPosition,
			int childPosition, int alpha) {
		((TextView) header.findViewById(R.id.group_name))
				.setText(groups[groupPosition]);
		((TextView) header.findViewById(R.id.online_count))
				.setText("" + getChildrenCount(groupPosition));
	}

	public void onHeadViewClick(int groupPosition, int status) {
		groupStatusMap.put(groupPosition, status);
	}

	/**
	 * Groups never passed to onHeadViewClick report status 0.
	 */
	public int getHeadViewClickStatus(int groupPosition) {
		if (groupStatusMap.containsKey(groupPosition)) {
			return groupStatusMap.get(groupPosition);
		} else {
			return 0;
		}
	}
}
