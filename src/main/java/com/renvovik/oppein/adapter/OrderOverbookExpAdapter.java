/*
 * Builds a two-level expandable list from an insertion-ordered map of room keys to product lists.
 * Each key becomes a group titled "房间" (room) plus the key, and its list becomes that group's
 * children; both are copied into arrays once, at construction. Child rows show the product name
 * with spec, factor, dimensions, quantity and, outside arrival-contract mode, a unit price.
 * Arrival-contract mode inflates a different child layout and never looks up a price view. Through
 * TreeHeaderAdapter the adapter also drives the pinned group header of IphoneTreeView: it reports
 * a header state for each position and remembers the last click status of each group.
 */
package com.renvovik.oppein.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvovik.oppein.R;
import com.renvovik.oppein.entity.OrderDetialInfo;
import com.renvovik.oppein.widget.IphoneTreeView;
import com.renvovik.oppein.widget.TreeView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class OrderOverbookExpAdapter extends BaseExpandableListAdapter implements
		TreeView.TreeHeaderAdapter {

	private IphoneTreeView mTreeView;
	private Context mContext;
	
	/**
	 * Maps a group index to the last status given to onHeadViewClick; a group that was never
	 * clicked reads as 0.
	 */
	private LinkedHashMap<Integer, Integer> groupStatusMap;
	private static final String TAG="ExpAdapter";
	private String[] groups;
	private int sizeMap;
	/**
	 * children[i] holds the products of groups[i], in the list's own order.
	 */
	private Object[][] children;
	private HashMap<String,List<OrderDetialInfo>> maps;
	private OrderDetialInfo odInfo;
	/**
	 * False unless the four-argument constructor sets it; it is fixed for the adapter's lifetime,
	 * so every inflated child view matches the mode.
	 */
	private boolean isArrivalContract=false;
	
	public OrderOverbookExpAdapter(Context context,
			LinkedHashMap<String,List<OrderDetialInfo>> maps, IphoneTreeView treeView) {
		this.mContext = context;
		this.maps = maps;
		// Must run after maps is assigned, because it reads this.maps to size and fill both
		// arrays.
		initArrayByMap();
		this.mTreeView = treeView;
		groupStatusMap = new LinkedHashMap<Integer, Integer>();
	}
	
	public OrderOverbookExpAdapter(Context context,
			LinkedHashMap<String,List<OrderDetialInfo>> maps, IphoneTreeView treeView,boolean isArrivalContract) {
		this.mContext = context;
		this.maps = maps;
		initArrayByMap();
		this.mTreeView = treeView;
		this.isArrivalContract=isArrivalContract;
		groupStatusMap = new LinkedHashMap<Integer, Integer>();
	}
	
	/**
	 * Runs only from the constructors, so changes made to the map afterwards are not seen by the
	 * adapter.
	 */
	private void initArrayByMap(){
		sizeMap=maps.size();
		int step=sizeMap;
		groups=new String[sizeMap];
		children=new Object[sizeMap][];
		Iterator<?> iter = maps.entrySet().iterator();  
		while (iter.hasNext()){  
			// step starts at the entry count and drops by one per entry, so i runs 0, 1, 2 ... For
			// three entries, step 3 gives i 0, step 2 gives i 1 and step 1 gives i 2, which keeps
			// group order the same as the map's insertion order.
			int i=sizeMap-step;
		    Map.Entry entry = (Map.Entry) iter.next();  
		    String key = (String) entry.getKey();  
		    //这里给每个 组 取的名字，取 key 的属性
		    groups[i]="房间"+key;  
		    List<OrderDetialInfo> val = (List<OrderDetialInfo>)entry.getValue();  
		    // An empty list gives a zero-length child array, which makes the group show no
		    // children.
		    children[i]=new Object[val.size()];
		    for (int j = 0; j < val.size(); j++) {
				children[i][j]=val.get(j);
			}
		    step--;
		}  
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Positions outside the arrays throw ArrayIndexOutOfBoundsException; no bounds check is
		// made.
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

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildHolder holder;
		if(convertView==null){
			// The layout is picked only when a view is first inflated; this is safe to reuse
			// because the mode never changes for the instance.
			if(isArrivalContract)
				convertView=LayoutInflater.from(mContext).inflate(R.layout.order_arrival_constract_itme, null);
			else
				convertView=LayoutInflater.from(mContext).inflate(R.layout.order_detial_itme, null);
			holder=new ChildHolder(convertView);		
			convertView.setTag(holder);
		}else{
			holder=(ChildHolder) convertView.getTag();
		}
		// The cast holds because initArrayByMap only fills the arrays with elements from the map's
		// OrderDetialInfo lists.
		odInfo=(OrderDetialInfo) children[groupPosition][childPosition];
		holder.order_title.setText(odInfo.getProductName()+"("+odInfo.getProductSpec()+")");
		holder.order_factor.setText(odInfo.getNonsc());
		holder.order_data.setText(odInfo.getProductWidth()+"*"+odInfo.getProductHeight()+"*"+odInfo.getProductDeep()+"(m)");
		String way=odInfo.getWay();
		if("001".equals(way)){
			way="计件";
		}else if("002".equals(way)){
			way="平米";
		}
		// In arrival mode the holder never looks up unitprice, so the field is null; this check
		// keeps getChildView from using it. For example, price "35" with way "001" shows "¥
		// 35/计件".
		if(!isArrivalContract)
			holder.unitprice.setText("¥ "+odInfo.getPrice()+"/"+way);
		holder.order_num.setText(odInfo.getNum());
		return convertView;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// Group views are cached the same way as child views, but only the name view is looked up.
		GroupHolder holder=null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.activity_order_group, null);
			holder =new GroupHolder();
			holder.nameView = ((TextView) convertView.findViewById(R.id.group_name));
			convertView.setTag(holder);
		}else {
			holder = (GroupHolder) convertView.getTag();
		}
		holder.nameView.setText(groups[groupPosition]);
		return convertView;
	}

	// 2 = header pushed up, 0 = header gone, 1 = header visible
	@Override
	public int getTreeHeaderState(int groupPosition, int childPosition) {
		// For a group with 3 children, child 2 gives 2 and children 0 and 1 give 1. childPosition
		// -1 stands for the group row: it gives 0 if the group is collapsed and 1 if it is
		// expanded. For an empty group the child count is 0, so -1 equals childCount - 1 and the
		// result is 2 before the collapsed check is reached.
		final int childCount = getChildrenCount(groupPosition);
		if (childPosition == childCount - 1) {
			return 2;
		} else if (childPosition == -1
				&& !mTreeView.isGroupExpanded(groupPosition)) {
			return 0;
		} else {
			return 1;
		}
	}

	/**
	 * Only the header's group name is refreshed, to the name of the group now at the top; alpha is
	 * not applied.
	 */
	@Override
	public void configureTreeHeader(View header, int groupPosition,
			int childPosition, int alpha) {
		
		 ((TextView) header.findViewById(R.id.group_name))
			.setText( groups[groupPosition]);
	}

	@Override
	public void onHeadViewClick(int groupPosition, int status) {
		// Each click overwrites the stored status for that group index.
		groupStatusMap.put(groupPosition, status);
	}

	@Override
	public int getHeadViewClickStatus(int groupPosition) {
		// Groups that were never clicked report status 0.
		if (groupStatusMap.containsKey(groupPosition)) {
			return groupStatusMap.get(groupPosition);
		} else {
			return 0;
		}

	}
	
	/**
	 * getGroupView fills only nameView; the other two fields are never set.
	 */
	class GroupHolder {
		TextView nameView;
		TextView feelView;
		ImageView iconView;
	}
	
	/**
	 * An inner class, not static, because it reads the outer isArrivalContract flag to decide
	 * whether to look up the price view.
	 */
	class ChildHolder {
		TextView order_title;
		TextView order_factor;
		TextView order_num;
		TextView order_data;
		TextView unitprice;
		ChildHolder(View view) {
			order_title=(TextView) view.findViewById(R.id.order_title);
			order_factor=(TextView) view.findViewById(R.id.order_factor);
			order_num=(TextView) view.findViewById(R.id.order_num);
			order_data=(TextView) view.findViewById(R.id.order_data);
			// In arrival mode unitprice stays null; getChildView checks the same flag before
			// writing to it.
			if(!isArrivalContract)
				unitprice=(TextView) view.findViewById(R.id.unitprice);
		}
	}
}
