package com.evrinia.yueliao.module_base.funtion.other.sortlist;

import android.icu.text.Transliterator;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Sorts entries by the first letter of their names. Chinese characters count by the first letter
 * of their pinyin; names that start with anything else than a letter go last, under "#".
 */
public class SortHelper {

    /**
     * Names of one letter group stay in this order among themselves.
     */
    private static final Comparator<BaseSortModel<?>> COMPARATOR = new Comparator<BaseSortModel<?>>() {
        @Override
        public int compare(BaseSortModel<?> o1, BaseSortModel<?> o2) {
            String l1 = o1.getFirstLetter();
            String l2 = o2.getFirstLetter();
            if (l1.equals(l2)) {
                return 0;
            }
            if ("#".equals(l1)) {
                return 1;
            }
            if ("#".equals(l2)) {
                return -1;
            }
            return l1.compareTo(l2);
        }
    };

    private static Transliterator sToLatin;

    /**
     * Gives the name of an entry; null leaves the entry out of the sorted list.
     */
    public interface NameGetter<T> {
        String getName(T t);
    }

    /**
     * Wraps each entry with its first letter and sorts them by letter. existMap receives each
     * letter found, with the position of its first entry in the returned list.
     */
    @SuppressWarnings("unchecked")
    public static <T> List<BaseSortModel<T>> toSortedModelList(List<T> list, Map existMap, NameGetter<T> nameGetter) {
        List<BaseSortModel<T>> result = new ArrayList<>();
        if (list == null) {
            return result;
        }
        for (T t : list) {
            String name = nameGetter.getName(t);
            if (name == null) {
                continue;
            }
            BaseSortModel<T> model = new BaseSortModel<>();
            model.setBean(t);
            setSortCondition(model, name);
            result.add(model);
        }
        Collections.sort(result, getSortComparator());
        if (existMap != null) {
            for (int i = 0; i < result.size(); i++) {
                String letter = result.get(i).getFirstLetter();
                if (!existMap.containsKey(letter)) {
                    existMap.put(letter, i);
                }
            }
        }
        return result;
    }

    /**
     * Sets the first letter of model from name.
     */
    public static void setSortCondition(BaseSortModel<?> model, String name) {
        model.setFirstLetter(firstLetter(name));
    }

    public static Comparator<BaseSortModel<?>> getSortComparator() {
        return COMPARATOR;
    }

    private static String firstLetter(String name) {
        if (TextUtils.isEmpty(name)) {
            return "#";
        }
        String first = name.substring(0, name.offsetByCodePoints(0, 1));
        String latin = toLatin(first);
        char c = latin.isEmpty() ? '#' : Character.toUpperCase(latin.charAt(0));
        if (c >= 'A' && c <= 'Z') {
            return String.valueOf(c);
        }
        return "#";
    }

    private static synchronized String toLatin(String text) {
        char c = text.charAt(0);
        if (c < 0x80) {
            return text;
        }
        if (sToLatin == null) {
            sToLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        return sToLatin.transliterate(text).trim().toUpperCase(Locale.ROOT);
    }
}
