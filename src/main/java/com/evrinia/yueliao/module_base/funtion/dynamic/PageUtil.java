/*
 * Cuts one page out of a list by 1-based page number and returns it as a subList view of the
 * input.
 */
package com.evrinia.yueliao.module_base.funtion.dynamic;

import java.util.ArrayList;
import java.util.List;

public class PageUtil {
    /**
     * Null or empty input returns null, and an out-of-range index is caught and gives an empty
     * list. The last page ends at the list size: 25 items with pageSize 10 give 3 pages, where
     * page 2 is [10, 20) and page 3 is [20, 25).
     */
    public static List startPage(List list, int pageNum, int pageSize) {
        if (list == null) {
            return null;
        }
        if (list.size() == 0) {
            return null;
        }
        Integer total = list.size();
        //总页数=总条数/每页条数
        Integer pageCount = 0;
        if (total % pageSize == 0) {
            //刚好整除了=直接赋值
            pageCount = total / pageSize;
        } else {
            //整除后还有余数=赋值+1
            pageCount = total / pageSize + 1;
        }
        //计算当前页第一条数据的下标
        int startIndex = 0;
        int endIndex = 0;
        //如果不是最后一页
        if (pageNum != pageCount) {
            //不是最后一页，当前页起始索引为当前页减1乘以每页条数
            startIndex = (pageNum - 1) * pageSize;
            //结束位置=起始位置+每页显示条数
            endIndex = startIndex + pageSize;
        } else {
            //进入这里说明是最后一页
            startIndex = (pageNum - 1) * pageSize;
            endIndex = total;
        }
        List tempList = new ArrayList();
        try {
            //使用subList对集合进行分页,[左闭右开)
            tempList = list.subList(startIndex, endIndex);
        } catch (Exception e) {
            //下标越界时返回空集合
        }
        return tempList;
    }
}
