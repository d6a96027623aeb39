// Stands in for HeyTap (OPPO) push's PushAdapter: a PushCallback that ignores every result, for
// subclasses that override only what they need.
package com.heytap.mcssdk.callback;

public class PushAdapter implements PushCallback {
    @Override
    public void onRegister(int responseCode, String registerID) {
    }
}
