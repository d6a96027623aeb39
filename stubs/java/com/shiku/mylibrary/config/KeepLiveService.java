// Replacement for the keep-alive module's KeepLiveService: told when keep-alive is working and when
// it stops.
package com.shiku.mylibrary.config;

public interface KeepLiveService {
    void onWorking();

    void onStop();
}
