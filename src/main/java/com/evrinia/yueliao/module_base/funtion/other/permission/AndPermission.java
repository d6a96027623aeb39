/*
 * Static entry point for runtime permission work. Each public method wraps its caller, whether
 * activity, support fragment, platform fragment or plain context, in the matching Source and
 * forwards it. with returns a Request built by a factory chosen once, at class load, from the
 * running SDK level: MRequest on Android M and later, LRequest before that.
 * hasAlwaysDeniedPermission asks the Source whether a rationale should be shown for each
 * permission, and permissionSetting wraps the Source in ChanelPermissionSetting. The class keeps
 * no state beyond that factory and has only a private constructor.
 */
package com.evrinia.yueliao.module_base.funtion.other.permission;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;

import com.evrinia.yueliao.module_base.funtion.other.permission.setting.ChanelPermissionSetting;
import com.evrinia.yueliao.module_base.funtion.other.permission.source.AppActivitySource;
import com.evrinia.yueliao.module_base.funtion.other.permission.source.ContextSource;
import com.evrinia.yueliao.module_base.funtion.other.permission.source.FragmentSource;
import com.evrinia.yueliao.module_base.funtion.other.permission.source.Source;
import com.evrinia.yueliao.module_base.funtion.other.permission.source.SupportFragmentSource;

import java.util.List;

/**
 * 权限管理
 */
public class AndPermission {

    /**
     * 接口工厂
     */
    private interface RequestFactory {

        /**
         * Builds the Request that will run against the given source.
         */
        Request create(Source source);
    }

    //按系统版本选择请求工厂
    private static RequestFactory FACTORY = null;

    static {
        // Runs once per class load; every with call then reuses the chosen factory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FACTORY = new MRequestFactory();
        } else {
            FACTORY = new LRequestFactory();
        }
    }

    //在requestpermission下
    @RequiresApi(Build.VERSION_CODES.M)
    private static class MRequestFactory
            implements RequestFactory {

        @Override
        public Request create(Source source) {
            return new MRequest(source);
        }
    }

    //不在requestpermission下
    private static class LRequestFactory
            implements RequestFactory {

        /**
         * Used on SDK levels below M.
         */
        @Override
        public Request create(Source source) {
            return new LRequest(source);
        }
    }

    /**
     * 检测是否有总会被拒绝的权限（不再展示权限说明的权限）
     *
     * @param activity activity
     * @param permissions permissions
     * @return true or false
     */
    public static boolean hasAlwaysDeniedPermission(@NonNull Activity activity
            , @NonNull List<String> permissions) {
        // Each public overload only picks the Source type for its caller and defers to the private
        // loop.
        return hasAlwaysDeniedPermission(new AppActivitySource(activity), permissions);
    }

    public static boolean hasAlwaysDeniedPermission(@NonNull Fragment fragment
            , @NonNull List<String> permissions) {
        return hasAlwaysDeniedPermission(new SupportFragmentSource(fragment), permissions);
    }

    public static boolean hasAlwaysDeniedPermission(@NonNull android.app.Fragment fragment
            , @NonNull List<String> permissions) {
        return hasAlwaysDeniedPermission(new FragmentSource(fragment), permissions);
    }

    public static boolean hasAlwaysDeniedPermission(@NonNull Context context
            , @NonNull List<String> permissions) {
        return hasAlwaysDeniedPermission(new ContextSource(context), permissions);
    }


    private static boolean hasAlwaysDeniedPermission(@NonNull Source source
            , @NonNull List<String> permissions) {
        // Returns true at the first permission whose source reports no rationale, and false for an
        // empty list. Example: for [CAMERA, STORAGE], if CAMERA reports false, the result is true
        // and STORAGE is never asked.
        for (String permission : permissions) {
            // rationale为true表示用户拒绝了权限申请，并没有勾选不再提示
            //              为false 表示 用户拒绝了权限申请，并勾选了不再提示
            if (!source.isShowRationalePermission(permission)) {
                return true;
            }
        }
        return false;
    }


    public static boolean hasAlwaysDeniedPermission(@NonNull Activity activity
            , @NonNull String... permissions) {
        // Varargs forms of the overloads above, wrapping the caller the same way.
        return hasAlwaysDeniedPermission(new AppActivitySource(activity), permissions);
    }

    public static boolean hasAlwaysDeniedPermission(@NonNull Fragment fragment
            , @NonNull String... permissions) {
        return hasAlwaysDeniedPermission(new SupportFragmentSource(fragment), permissions);
    }

    public static boolean hasAlwaysDeniedPermission(@NonNull android.app.Fragment fragment
            , @NonNull String... permissions) {
        return hasAlwaysDeniedPermission(new FragmentSource(fragment), permissions);
    }

    public static boolean hasAlwaysDeniedPermission(@NonNull Context context
            , @NonNull String... permissions) {
        return hasAlwaysDeniedPermission(new ContextSource(context), permissions);
    }


    private static boolean hasAlwaysDeniedPermission(@NonNull Source source
            , @NonNull String... permissions) {
        // Same loop as the List version; passing no permissions gives false.
        for (String permission : permissions) {
            // rationale为true表示用户拒绝了权限申请，并没有勾选不再提示
            //              为false 表示 用户拒绝了权限申请，并勾选了不再提示
            if (!source.isShowRationalePermission(permission)) {
                return true;
            }
        }
        return false;
    }

        /**
         * 获取设置权限服务
         * @param activity activity
         * @return {@link SettingService}.
         */
        @NonNull
        public static SettingService permissionSetting(@NonNull Activity activity) {
            // Each call returns a new ChanelPermissionSetting bound to the caller's Source.
            return new ChanelPermissionSetting(new AppActivitySource(activity));
        }

        @NonNull
        public static SettingService permissionSetting(@NonNull Fragment fragment) {
            return new ChanelPermissionSetting(new SupportFragmentSource(fragment));
        }

        @NonNull
        public static SettingService permissionSetting(@NonNull android.app.Fragment fragment) {
            return new ChanelPermissionSetting(new FragmentSource(fragment));
        }

        @NonNull
        public static SettingService permissionSetting(@NonNull Context context) {
            return new ChanelPermissionSetting(new ContextSource(context));
        }
    /**
     * with activity
     * Cannot pass Activity lest return the parent, some permissions may not be available.
     *  这里再重复一遍 只能给出调用的activity本身 不要试图给出父类 有可能不起作用
     *
     * @param activity activity
     * @return {@link Request}.
     */
    @NonNull
    public static Request with(@NonNull Activity activity) {
        // Each call builds a new Request from the factory chosen at class load.
        return FACTORY.create(new AppActivitySource(activity));
    }

    /**
     * With fragment.
     *
     * @param fragment {@link Fragment}.
     */
    @NonNull
    public static Request with(@NonNull Fragment fragment) {
        return FACTORY.create(new SupportFragmentSource(fragment));
    }

    /**
     * With fragment.
     *
     * @param fragment {@link android.app.Fragment}.
     */
    @NonNull
    public static Request with(@NonNull android.app.Fragment fragment) {
        return FACTORY.create(new FragmentSource(fragment));
    }

    /**
     * With context.
     *
     * @param context {@link Context}.
     * @return {@link Request}.
     */
    @NonNull
    public static Request with(@NonNull Context context) {
        // Same path as the other overloads, with ContextSource wrapping the context.
        return FACTORY.create(new ContextSource(context));
    }

    //这里给一个私有的空构造
    private AndPermission(){

    }
}
