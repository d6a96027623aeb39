// Stands in for Flexbox's FlexDirection: the main-axis direction values the program sets.
package com.google.android.flexbox;

public interface FlexDirection {

    /** Items run left to right, lines top to bottom. */
    int ROW = 0;
}
