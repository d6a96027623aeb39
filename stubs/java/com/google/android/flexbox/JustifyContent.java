// Stands in for Flexbox's JustifyContent: the main-axis alignment values the program sets.
package com.google.android.flexbox;

public interface JustifyContent {

    /** Items are packed at the start of each line. */
    int FLEX_START = 0;
}
