/*
 * Returns either the refund tip or the red packet tip, chosen at random.
 */
package com.evrinia.yueliao.module_im.chat.redpacket;

import android.content.Context;

import com.evrinia.yueliao.module_base.R;

import java.util.Random;

public class RedpacketUtil {

    public static final String randomShowContext(Context context) {
        // nextInt(10) gives 0 to 9. The five odd values pick the refund tip and the five even
        // values pick the other tip, so each is chosen half the time.
        if (new Random().nextInt(10) % 2 == 1) {
            return context.getString(R.string.tips_refund);
        } else {
            return context.getString(R.string.tips_redpacket);
        }
    }
}
