/*
 * Maps data-row numbers onto the list's adapter, which counts the header before the data and the
 * footer after it: data row i is adapter position i + 1, and the footer is the last position.
 */
package com.renvovik.oppein.widget;

import android.view.View;
import android.widget.TextView;

/** Reads an XListView as a user sees it: its header is row 0, its "查看更多" footer the last row. */
public final class XLists {

	private XLists() {
	}

	/** The text of view id in data row i. */
	public static String row(XListView list, int i, int id) {
		return ((TextView) list.getAdapter().getView(i + 1, null, list).findViewById(id)).getText().toString();
	}

	/** The number of data rows. */
	public static int count(XListView list) {
		// With 3 data rows the adapter counts 5, and 5 - 2 gives 3.
		return list.getAdapter().getCount() - 2;
	}

	/** The footer, tapped to load the next page. */
	public static View footer(XListView list) {
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	/** True while the footer offers more. */
	public static boolean offersMore(XListView list) {
		return footer(list).findViewById(com.renvovik.oppein.R.id.xlistview_footer_content).getVisibility() == View.VISIBLE;
	}
}
