// Stands in for Bytedance/Pangle's TTAdConstant: constants of the ad SDK.
package com.bytedance.sdk.openadsdk;

public interface TTAdConstant {
    int VERTICAL = 1;
    int HORIZONTAL = 2;

    /** Where in the app a rewarded video is shown. */
    enum RitScenes {
        CUSTOMIZE_SCENES
    }
}
