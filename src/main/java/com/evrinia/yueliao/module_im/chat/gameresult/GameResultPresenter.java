/*
 * Static helpers that read a game result given as a JSON object whose keys are user ids and whose
 * values are integer codes. getResultCode returns the current user's code, or 0 when that user is
 * not a key. getWinUserId returns the first key whose code is 1, or 0 if none has it. getOtherId
 * returns a key that differs from the current user's id. For example, with {"10":1,"20":2} and
 * current user "20", the three calls give 2, 10 and "10".
 */
package com.evrinia.yueliao.module_im.chat.gameresult;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evrinia.yueliao.module_base.funtion.user.utils.UserInfoUtil;

import java.util.Set;

public class GameResultPresenter {


    public static int getResultCode(String result) {
        int resultCode = 0;
        JsonParser jp = new JsonParser();
        // Parsing throws if the string is not valid JSON or not an object, and getAsInt throws on
        // non-numeric values, so callers must pass the documented shape.
        JsonObject jo = jp.parse(result).getAsJsonObject();
        Set<String> userIds = jo.keySet();
        String myUserId = UserInfoUtil.getCurrentUserInfo().getUserId();
        // Every key is checked, so a repeated match would keep the last value, but JSON object
        // keys are unique in practice.
        for (String userId : userIds) {
            if (myUserId.equals(userId)) {
                int code = jo.get(userId).getAsInt();
                resultCode = code;
            }
        }
        return resultCode;
    }

    public static int getWinUserId(String result) {
        JsonParser jp = new JsonParser();
        JsonObject jo = jp.parse(result).getAsJsonObject();
        Set<String> usersIds = jo.keySet();
        for (String userId : usersIds) {
            int code = jo.get(userId).getAsInt();
            if (code == 1) {
                // Keys must be decimal integer strings here, or Integer.valueOf throws
                // NumberFormatException.
                return Integer.valueOf(userId);
            }
        }
        return 0;
    }

    public static String getOtherId(String result) {
        String resultId = "";
        JsonParser jp = new JsonParser();
        JsonObject jo = jp.parse(result).getAsJsonObject();
        Set<String> userIds = jo.keySet();
        String myUserId = UserInfoUtil.getCurrentUserInfo().getUserId();
        // With several other users, the last one in the object's key order wins.
        for (String userId : userIds) {
            if (!myUserId.equals(userId)) {
                resultId = userId;
            }
        }
        if(TextUtils.isEmpty(resultId)){
            return "";
        }
        return resultId;
    }



}
