// Stands in for SmartRefreshLayout's RefreshHeader: the view shown above the content on pull down.
package com.scwang.smartrefresh.layout.api;

public interface RefreshHeader extends RefreshInternal {
}
