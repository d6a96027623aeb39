// Stands in for Flexbox's FlexWrap: the wrap values the program sets.
package com.google.android.flexbox;

public interface FlexWrap {

    /** Items that do not fit on a line start a new line. */
    int WRAP = 1;
}
