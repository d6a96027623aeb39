// Stands in for BaseRecyclerViewAdapterHelper's IExpandable: a list item whose sub-items the
// adapter shows right after it while it is expanded.
package com.chad.library.adapter.base.entity;

import java.util.List;

public interface IExpandable<T> {

    boolean isExpanded();

    void setExpanded(boolean expanded);

    List<T> getSubItems();
}
