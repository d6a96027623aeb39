// Stands in for vivo push's IPushActionListener: told the outcome of turning push on or off.
package com.vivo.push;

public interface IPushActionListener {
    /** state 0 means success. */
    void onStateChanged(int state);
}
