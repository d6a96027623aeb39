package com.evrinia.yueliao.module_base.funtion.contact;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.evrinia.yueliao.module_base.funtion.contact.bean.ContactsBean;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the phone's address book.
 */
public class ContactsUtil {

    /**
     * Every contact number of the address book, keyed by the number without spaces and dashes.
     * A number stored under several names keeps the first name. Without the contacts permission,
     * or when the address book cannot be read, the map is empty.
     */
    public static Map<String, ContactsBean> getPhoneContacts(Context context) {
        Map<String, ContactsBean> contacts = new LinkedHashMap<>();
        ContentResolver resolver = context.getContentResolver();
        String[] projection = new String[]{
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER};
        Cursor cursor = null;
        try {
            cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null);
            if (cursor == null) {
                return contacts;
            }
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                String number = cursor.getString(1);
                if (TextUtils.isEmpty(number)) {
                    continue;
                }
                String telephone = number.replace(" ", "").replace("-", "");
                if (TextUtils.isEmpty(telephone) || contacts.containsKey(telephone)) {
                    continue;
                }
                ContactsBean bean = new ContactsBean();
                bean.setName(TextUtils.isEmpty(name) ? telephone : name);
                bean.setTelephone(telephone);
                contacts.put(telephone, bean);
            }
        } catch (SecurityException e) {
            // No permission to read the address book.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return contacts;
    }
}
