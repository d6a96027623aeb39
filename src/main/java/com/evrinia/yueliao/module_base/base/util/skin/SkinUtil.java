/*
 * Keeps a fixed palette of thirteen skins. Each skin pairs a string resource id with an opaque
 * primary color and an accent color. The current skin is resolved lazily from the int stored under
 * "KEY_SKIN_COLOR" through SPUtils, by finding the palette entry with that primary color and
 * falling back to the first entry when none matches. setSkin replaces the in-memory skin and saves
 * its primary color, so the same entry is found again after a restart. A skin also derives a
 * checked/unchecked tab color list and a brighter variant of its primary color.
 */
package com.evrinia.yueliao.module_base.base.util.skin;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.util.sp.SPUtils;

import java.util.Arrays;
import java.util.List;

/**
 * 皮肤切换工具类
 */

public class SkinUtil {

    public static class Skin {

        /**
         * Tab color for the unchecked state, shared by every skin.
         */
        private static final int normalColor = 0xFFD5D4D9;

        /**
         * Holds a string resource id for the skin's display name, not a color value.
         */
        private int colorName;
        private int primaryColor;
        private int accentColor;

        Skin(int colorName, int color) {
            this(colorName, color, color);
        }

        Skin(int colorName, int primaryColor, int accentColor) {
            this.colorName = colorName;
            // OR-ing in 0xFF000000 forces full alpha, so palette literals written with a zero
            // alpha byte, such as 0x0014A399, become 0xFF14A399. requireSkin compares stored
            // values against these opaque colors.
            this.primaryColor = 0xFF000000 | primaryColor;
            this.accentColor = 0xFF000000 | accentColor;
        }

        public int getColorName() {
            return colorName;
        }

        public int getPrimaryColor() {
            return primaryColor;
        }

        public int getAccentColor() {
            return accentColor;
        }

        public ColorStateList getTabColorState() {
            int[][] states = new int[][]
                    {
                            new int[]{-android.R.attr.state_checked},
                            new int[]{android.R.attr.state_checked}
                    };
            // The colors are in the same order as the states: unchecked maps to normalColor and
            // checked maps to the accent color.
            int[] colors = new int[]{normalColor, getAccentColor()};
            return new ColorStateList(states, colors);
        }

        public int getBrighterPrimaryColor() {
            int color = primaryColor;
            int red = Color.red(color);
            int green = Color.green(color);
            int blue = Color.blue(color);
            int alpha = Color.alpha(color);
            // Dividing zero by 0.7 would leave pure black unchanged, so black becomes (3,3,3)
            // instead.
            if (red == 0 && green == 0 && blue == 0) {
                return Color.argb(alpha, 3, 3, 3);
            } else {
                // Channels of 1 or 2 are raised to 3 so that the division makes a visible change:
                // 2 becomes 3, then (int)(3/0.7) = 4. A channel that is exactly 0 in a non-black
                // color stays 0.
                if (green > 0 && green < 3) {
                    green = 3;
                }
                if (blue > 0 && blue < 3) {
                    blue = 3;
                }
                if (red > 0 && red < 3) {
                    red = 3;
                }
                // Dividing by 0.7 scales each channel up by about 43% and caps it at 255. For
                // example, 200 gives 285, which is capped to 255, and 100 gives 142.
                red = Math.min((int) (red / 0.7), 255);
                green = Math.min((int) (green / 0.7), 255);
                blue = Math.min((int) (blue / 0.7), 255);
                return Color.argb(alpha, red, green, blue);
            }
        }
    }

    public static List<Skin> defaultSkins = Arrays.asList(
            new Skin(R.string.skin_main_purple, 0xFF8D76FE),
            new Skin(R.string.skin_viridian_green, 0x0014A399),
            new Skin(R.string.skin_leaf_green, 0X00BAE019),
            new Skin(R.string.skin_powder_azure, 0X007ED1FB),
            new Skin(R.string.skin_business_blue, 0X003C589B),
            new Skin(R.string.skin_sea_blue, 0X00099FDE),

            new Skin(R.string.skin_perceptual_pink, 0X00FA99A0),
            new Skin(R.string.skin_chinese_red, 0X00DE3031),
            new Skin(R.string.skin_amber_yellow, 0X00FFC400),
            new Skin(R.string.skin_orange, 0X00FE7B21),

            new Skin(R.string.skin_light_coffe, 0X00C17E61),
            new Skin(R.string.skin_blue_gray, 0X00547A8C),
            new Skin(R.string.skin_burnt_umber, 0X004E2505)
    );

    /**
     * Used both as the default stored value and as the fallback when no palette entry matches.
     */
    private static final Skin DEFAULT_SKIN = defaultSkins.get(0);

    /**
     * 当前使用的Skin，尽量避免使用此字段
     */
    @Nullable
    private static Skin currentSkin = null;

    @NonNull
    private static Skin requireSkin(Context context){
        // Fast path without the lock once a skin has been resolved or set. The check is repeated
        // inside the lock so that only one thread loads from storage.
        if (currentSkin != null) {
            return currentSkin;
        }
        synchronized (SkinUtil.class) {
            if (currentSkin == null) {
                // With nothing stored, the default is the first entry's primary color, so the loop
                // matches that entry.
                int defaultColor = SPUtils.getInt(context, "KEY_SKIN_COLOR", DEFAULT_SKIN.getPrimaryColor());
                for (Skin skin : defaultSkins) {
                    if (skin.getPrimaryColor() == defaultColor) {
                        currentSkin = skin;
                        break;
                    }
                }
                // A stored color that matches no palette entry falls back to the first entry.
                if (currentSkin == null) {
                    currentSkin = DEFAULT_SKIN;
                }
            }
        }
        return currentSkin;
    }

    public static Skin getSkin(Context context){
        return requireSkin(context);
    }

    public static void setSkin(Context context, Skin skin){
        currentSkin = skin;
        // Only the primary color is saved. After a restart, a skin restores only if its primary
        // color equals a palette entry's; any other skin reverts to the default.
        SPUtils.putInt(context, "KEY_SKIN_COLOR", skin.getPrimaryColor());
    }
}
