// Stand-in for the Baidu route-search SDK: the answer to a transit route request.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class TransitRouteResult extends SearchResult {
	private final List<RouteLine> routeLines;

	TransitRouteResult(ERRORNO error, List<RouteLine> routeLines) {
		this.error = error;
		this.routeLines = routeLines;
	}

	/** The routes found (null when none was found). */
	public List<RouteLine> getRouteLines() {
		return routeLines;
	}
}
