// Stands in for Alibaba Cloud's real-person verification SDK (RPSDK). The verification service
// cannot be reached here, so every verification ends unverified: the listener gets AUDIT_NOT.
package com.alibaba.security.rp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RPSDK {
    /** The code reported with AUDIT_NOT: the verification was not carried out. */
    private static final String CODE_NOT_VERIFIED = "-1";

    private static Context appContext;

    public enum AUDIT {
        AUDIT_PASS, AUDIT_FAIL, AUDIT_NOT
    }

    public interface RPCompletedListener {
        void onAuditResult(AUDIT audit, String code);
    }

    public static void initialize(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static void start(String verifyToken, Context context, final RPCompletedListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onAuditResult(AUDIT.AUDIT_NOT, CODE_NOT_VERIFIED));
        }
    }
}
