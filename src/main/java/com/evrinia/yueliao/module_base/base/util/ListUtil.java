/*
 * Index lookups for lists sorted by first letter: from a letter to the first matching row, and
 * from a row to its letter or letter string. Each public method delegates to one of three private
 * helpers, so the friend, group, member and contact variants behave the same.
 */
package com.evrinia.yueliao.module_base.base.util;

import android.text.TextUtils;

import com.evrinia.yueliao.module_base.funtion.other.sortlist.BaseSortModel;

import java.util.List;

/**
 * 按首字母排序的列表（好友、群组、群成员、通讯录）的分组查询。
 * A section is the first char of an item's first letter, e.g. 'A'.
 */
public class ListUtil {

    public static boolean isListEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    /**
     * 好友列表：首字母为 section 的第一个条目的位置，没有时返回 -1
     */
    public static int getPositionForSection(List<? extends BaseSortModel<?>> list, int section) {
        return positionForSection(list, section);
    }

    /**
     * 好友列表：position 处条目的首字母
     */
    public static int getSectionForPosition(List<? extends BaseSortModel<?>> list, int position) {
        return sectionForPosition(list, position);
    }

    public static String getFirstStr(List<? extends BaseSortModel<?>> list, int position) {
        return firstStr(list, position);
    }

    /**
     * 群组列表
     */
    public static int getPositionGroupForSection(List<? extends BaseSortModel<?>> list, int section) {
        return positionForSection(list, section);
    }

    public static int getSectionGroupForPosition(List<? extends BaseSortModel<?>> list, int position) {
        return sectionForPosition(list, position);
    }

    public static String getFirstGroupStr(List<? extends BaseSortModel<?>> list, int position) {
        return firstStr(list, position);
    }

    /**
     * 群成员列表
     */
    public static int getSortRoomMembersPositionForSection(List<? extends BaseSortModel<?>> list, int section) {
        return positionForSection(list, section);
    }

    public static int getSectionmRoomMemberForPosition(List<? extends BaseSortModel<?>> list, int position) {
        return sectionForPosition(list, position);
    }

    public static String getFirstmRoomMembersStr(List<? extends BaseSortModel<?>> list, int position) {
        return firstStr(list, position);
    }

    /**
     * 通讯录列表
     */
    public static int getSortContactssPositionForSection(List<? extends BaseSortModel<?>> list, int section) {
        return positionForSection(list, section);
    }

    public static String getFirstContactsStr(List<? extends BaseSortModel<?>> list, int position) {
        return firstStr(list, position);
    }

    /**
     * Scans the list in order and returns the first item whose first letter matches, ignoring
     * case. Example: section 'b' on the letters [A, B, B] returns 1. Items with a null or empty
     * letter are skipped, and a null list or no match gives -1.
     */
    private static int positionForSection(List<? extends BaseSortModel<?>> list, int section) {
        if (list == null) {
            return -1;
        }
        for (int i = 0; i < list.size(); i++) {
            String letter = list.get(i).getFirstLetter();
            if (!TextUtils.isEmpty(letter) && Character.toUpperCase(letter.charAt(0)) == Character.toUpperCase(section)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the raw char code of the first letter as an int, not upper-cased; for example 'A'
     * gives 65, which positionForSection accepts back. An out-of-range position or an empty letter
     * gives -1.
     */
    private static int sectionForPosition(List<? extends BaseSortModel<?>> list, int position) {
        if (list == null || position < 0 || position >= list.size()) {
            return -1;
        }
        String letter = list.get(position).getFirstLetter();
        return TextUtils.isEmpty(letter) ? -1 : letter.charAt(0);
    }

    /**
     * Returns the whole letter string rather than just its first char; a null list, a bad position
     * or a null letter give "".
     */
    private static String firstStr(List<? extends BaseSortModel<?>> list, int position) {
        if (list == null || position < 0 || position >= list.size()) {
            return "";
        }
        String letter = list.get(position).getFirstLetter();
        return letter == null ? "" : letter;
    }
}
