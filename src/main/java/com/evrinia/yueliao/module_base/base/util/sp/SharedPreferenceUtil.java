/*
 * Saves the latest version info as a Java-serialized, Base64-encoded string through PreferenceUtil
 * and reads it back by reversing those steps. The other methods pass group-tip flags, version
 * codes and a notification-close time to PreferenceUtil under separate name/key pairs.
 */
package com.evrinia.yueliao.module_base.base.util.sp;

import android.content.Context;
import android.util.Base64;

import com.evrinia.yueliao.module_base.base.bean.VersionInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SharedPreferenceUtil {

    /**
     * 保存最新的版本信息
     */
    public static void saveVersionInfo(Context context, VersionInfo versionInfo) {
        // A null versionInfo fails this check, so nothing is written and the stored value stays as
        // it was.
        if (versionInfo instanceof Serializable) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream os;
            try {
                os = new ObjectOutputStream(baos);
                os.writeObject(versionInfo);
                // Base64.DEFAULT inserts line breaks, which the matching decode in getVersionInfo
                // accepts.
                String obj = new String(Base64.encode(
                        baos.toByteArray(), Base64.DEFAULT));

                PreferenceUtil.write(context, "version_name",
                        "save_version_info", obj);
            } catch (IOException e) {
                // If serialization fails, the error is printed and nothing is stored.
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取最新的版本信息
     */
    public static VersionInfo getVersionInfo(Context context) {
        String obj = PreferenceUtil.readString(context,
                "version_name", "save_version_info");
        VersionInfo versionInfo = null;
        // Returns null when nothing is stored or when deserialization fails with IOException or
        // ClassNotFoundException.
        if (obj != null) {
            ByteArrayInputStream bais = new ByteArrayInputStream(Base64.decode(
                    obj.getBytes(), Base64.DEFAULT));
            ObjectInputStream is;
            try {
                is = new ObjectInputStream(bais);
                versionInfo = (VersionInfo) is.readObject();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return versionInfo;
    }

    public static void setVersionCode(Context context, int code) {
        PreferenceUtil.write(context, "updata", "versioncode", code);
    }

    public static int GetVersionCode(Context context) {
        int versionCode = PreferenceUtil.readInt(context, "updata", "versioncode");
        return versionCode;
    }

    /**
     * 设置是否有群tips的显示
     */
    public static void setOpenGroupTips(Context context, String groupid, boolean isOpen) {
        // Each group id is its own key under "open_group".
        PreferenceUtil.write(context, "open_group", groupid, isOpen);
    }

    /**
     * 获取是否有群tips的显示
     */
    public static boolean getOpenGroupTips(Context context, String groupid) {
        // Groups with no saved flag default to showing tips.
        return PreferenceUtil.readBoolean(context, "open_group", groupid, true);
    }

    /**
     * 设置关闭消息提示的时间
     */
    public static void closeNotificationTipsTime(Context context, long time) {
        PreferenceUtil.write(context, "message", "time", time);
    }

    /**
     * 取得关闭消息提示的时间
     */
    public static long getCloseNotificationTipsTime(Context context) {
        return PreferenceUtil.readLong(context, "message", "time");
    }

}
