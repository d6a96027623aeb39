// Stands in for Matisse's Filter: a rule that can refuse an item the user picks, with the reason.
package com.zhihu.matisse.filter;

import android.content.Context;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;

import java.util.Set;

public abstract class Filter {

    /** The types the rule is meant for (the picker asks filter() about every item). */
    protected abstract Set<MimeType> constraintTypes();

    /** null when the item may be picked, else why not. */
    public abstract IncapableCause filter(Context context, Item item);
}
