// Replacement for the camera module's DeviceUtil: facts about this device.
package com.evrinia.yueliao.camera_lib.util;

import android.os.Build;

public class DeviceUtil {

    /** The device's model name, e.g. "Pixel 6". */
    public static String getDeviceModel() {
        return Build.MODEL;
    }
}
