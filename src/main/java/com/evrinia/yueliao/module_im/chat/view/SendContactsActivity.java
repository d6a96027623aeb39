/*
 * Provides only the result side of the contact picker: parseResult reads the JSON array stored
 * under RESULT_CONTACTS and turns it into ContactsBean objects with fastjson.
 */
package com.evrinia.yueliao.module_im.chat.view;

import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.funtion.contact.bean.ContactsBean;

import java.util.List;

/**
 * 选择手机联系人发送。选中的联系人以json数组放在结果的RESULT_CONTACTS里返回。
 */
public class SendContactsActivity extends BaseActivity {
    private static final String RESULT_CONTACTS = "RESULT_CONTACTS";

    /**
     * 从返回结果中取出选中的联系人，没有或无法解析时返回null
     */
    public static List<ContactsBean> parseResult(Intent data) {
        // A null Intent, a missing or empty extra, and malformed JSON all give null, so callers
        // must handle null.
        if (data == null) {
            return null;
        }
        String json = data.getStringExtra(RESULT_CONTACTS);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return JSON.parseArray(json, ContactsBean.class);
        } catch (Exception e) {
            return null;
        }
    }
}
