/*
 * Declares the six callbacks AbsScrollListener fires. Up/Down follow the finger direction,
 * TopOverHalf and BottomOverHalf receive the first or last visible adapter position, and the
 * Middle pair receive an adapter position range.
 */
package com.evrinia.yueliao.module_dynamic.listener;

public interface MyRecyclerviewScrollListener {

    /** 顶部Item超出一半*/
    void  onUpActiveItemScrollTopOverHalf( int firstVisiableItemPosition);

    /** 底部Item超出一半*/
    void  onUpActiveItemScrollBottomOverHalf( int lastVisiableItemPosition);

    /** 顶部Item超出一半*/
    void  onDownActiveItemScrollTopOverHalf( int firstVisiableItemPosition);
    /** 底部Item超出一半*/
    void  onDownActiveItemScrollBottomOverHalf( int lastVisiableItemPosition);

    /** 上中间*/
    void  onUpActiveItemScrollMiddle( int firstVisiableItemPosition,int lastVisiableItemPosition );
    /** 底下中间*/
    void  onDownActiveItemScrollMiddle( int firstVisiableItemPosition,int lastVisiableItemPosition );
}
