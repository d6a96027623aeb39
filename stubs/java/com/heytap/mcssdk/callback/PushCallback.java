// Stands in for HeyTap (OPPO) push's PushCallback: told the result of register().
package com.heytap.mcssdk.callback;

public interface PushCallback {
    /** responseCode 0 means registered, with registerID the registration id. */
    void onRegister(int responseCode, String registerID);
}
