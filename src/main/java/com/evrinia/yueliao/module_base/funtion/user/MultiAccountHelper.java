/*
 * Keeps saved account profiles and groups of linked user IDs in shared preferences, both stored as
 * JSON strings. Each profile sits under the prefix plus its user ID, while the whole group list, a
 * list of ID lists, sits under the bare prefix. Each read parses the stored JSON afresh, and each
 * write replaces the whole list. onLoginSuccess is the main entry: when the add-account flag is
 * set, it merges the new login into the group of lastUserID, so setAddAccountFlag and
 * setLastUserID must be called before it; otherwise it opens a new one-member group.
 */
package com.evrinia.yueliao.module_base.funtion.user;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrinia.yueliao.module_base.base.db.bean.User;
import com.evrinia.yueliao.module_base.base.util.sp.SPUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MultiAccountHelper {

    private static final String MULTI_ACCOUNTS_USER_PREFIX = "MULTI_ACCOUNTS_USER_PREFIX";
    /**
     * The bare prefix keys the group list, while the prefix followed by a user ID keys that user's
     * profile JSON.
     */
    private static final String MULTI_ACCOUNTS_PREFIX = "MULTI_ACCOUNTS_PREFIX";

    /**
     * Static and process-wide, so it stays set across logins until setAddAccountFlag changes it.
     */
    private static boolean ADD_ACCOUNT_FLAG = false;
    // 最后已登录的用户的id
    private static String lastUserID = "";
    /**
     * One shared Gson instance handles every read and write of the group list and every profile
     * read.
     */
    private static Gson gson = new Gson();


    public static final void putMultiAccountUser(final Context ctx, @NonNull final User user) {
        if (user != null) {

            // Only these four fields go into the stored profile; a JSONException is only logged,
            // and whatever was put before it is still saved.
            JSONObject jo = new JSONObject();
            try {
                jo.put("userId", user.getUserId());
                jo.put("password", user.getPassword());
                jo.put("nickName", user.getNickName());
                jo.put("account", user.getAccount());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String props = jo.toString();

            SPUtils.putString(ctx, MULTI_ACCOUNTS_PREFIX + user.getUserId(), props);
        } else {
            SPUtils.putString(ctx, MULTI_ACCOUNTS_PREFIX + user.getUserId(), "");
        }

    }

    // 通过用户id获取详细信息
    public static User getMultiAcccountUser(Context ctx, String userId) {
        // Gson maps the stored keys onto User fields by name; an empty stored value makes fromJson
        // return null, and any exception also yields null.
        User list = null;
        try {
            String value = SPUtils.getString(ctx, MULTI_ACCOUNTS_PREFIX + userId, "");

            list = gson.fromJson(value, User.class);
        } catch (Exception e) {
        }
        return list;
    }

    /**
     * Returns null when nothing is stored or parsing fails, so callers must null-check.
     */
    public static final List<List<String>> getMultiAcccountIDs(final Context ctx) {
        List<List<String>> list = null;
        String value = SPUtils.getString(ctx, MULTI_ACCOUNTS_PREFIX, "");
        try {

            // The TypeToken keeps the nested generic type, which a plain class literal would lose
            // to erasure.
            list = gson.fromJson(value, new TypeToken<List<List<String>>>() {
            }
                    .getType());
        } catch (Exception e) {
        }
        return list;
    }

    /**
     * Returns the group holding this ID, or null if no group holds it.
     */
    public static List<String> getMultiAccounts(final Context ctx, final String userid) {
        return isContains(getMultiAcccountIDs(ctx), userid);
    }

    /**
     * Appends the group as given, without checking whether its IDs already appear in another
     * group.
     */
    public static final void addMultiAcccountIDs(Context ctx, List<String> newItem) {

        // 先从本地拿到之前的数据
        List<List<String>> oldItem = getMultiAcccountIDs(ctx);

        // 若无则新建集合，再添加新增元素
        if (oldItem == null) {
            oldItem = new ArrayList<List<String>>();
        }
        oldItem.add(newItem);
        // 存储到本地
        SPUtils.putString(ctx, MULTI_ACCOUNTS_PREFIX, gson.toJson(oldItem));
    }

    public static final void setMultiAcccountIDs(Context ctx, List<List<String>> newItem) {


        // A null list is ignored, so this cannot clear stored groups.
        if (newItem != null) {
            // 存储到本地
            SPUtils.putString(ctx, MULTI_ACCOUNTS_PREFIX, gson.toJson(newItem));
        }
    }

    /**
     * Stops after the first group holding the ID and keeps emptied groups: [["a","b"],["c"]] minus
     * "c" becomes [["a","b"],[]]. The list is rewritten even when nothing matched.
     */
    public static final void removeMultiAcccountID(Context ctx, String account) {
        List<List<String>> oldItem = getMultiAcccountIDs(ctx);

        if (oldItem != null) {
            for (int i = 0; i < oldItem.size(); i++) {
                List<String> item = oldItem.get(i);
                if (item != null && item.contains(account)) {
                    item.remove(account);
                    break;
                }
            }
            setMultiAcccountIDs(ctx, oldItem);
        }
    }

    public static void setAddAccountFlag(boolean flag) {
        ADD_ACCOUNT_FLAG = flag;
    }

    public static void setLastUserID(String userid) {
        lastUserID = userid;
    }

    public static boolean getAddAccountFlag() {
        return ADD_ACCOUNT_FLAG;
    }

    public static void onLoginSuccess(final Context ctx, User user) {
        if (user != null) {
            String userid = user.getUserId();

            List<List<String>> oldItems = getMultiAcccountIDs(ctx);

            List<String> items = null;
            if (oldItems != null) {
                items = isContains(oldItems, userid);
            }
            if (getAddAccountFlag()) {


                // If no groups are stored, this is null and nothing is saved here.
                List<String> tempItem = isContains(oldItems, lastUserID);

                if (tempItem != null) {
                    // Example: groups [["a"],["b","c"]], lastUserID "a", login "b": the groups
                    // differ, so "a" becomes ["a","b","c"], ["b","c"] is dropped, and the result
                    // is [["a","b","c"]].
                    if (items == null) {
                        tempItem.add(userid);
                    } else if (tempItem != items) {
                        tempItem.addAll(items);
                        oldItems.remove(items);
                    }
                    setMultiAcccountIDs(ctx, oldItems);
                }
            } else {




                // A user already in a group keeps that group unchanged; only an unknown ID gets a
                // new one-member group.
                if (items == null) {
                    items = new ArrayList<String>();

                    if (oldItems == null) {
                        oldItems = new ArrayList<List<String>>();
                    }

                    items.add(userid);
                    oldItems.add(items);

                    setMultiAcccountIDs(ctx, oldItems);
                }


            }
            // The profile is saved on every non-null login, whichever branch ran.
            putMultiAccountUser(ctx,user);
        }
    }

    // 判断是否包含该账号
    private static List<String> isContains(List<List<String>> items, String currentUserId) {
        if (items == null) {
            return null;
        }

        // With no break, the last matching group wins, whereas removeMultiAcccountID acts on the
        // first.
        List<String> iis = null;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) != null && items.get(i).contains(currentUserId)) {
                iis = items.get(i);
            }
        }

        return iis;

    }
}
