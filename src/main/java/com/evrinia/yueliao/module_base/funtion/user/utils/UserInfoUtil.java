/*
 * Helpers about the signed-in user and other users: showing avatar and sex/age, fetching another
 * user's profile, working out the other party of a chat message or id set, choosing a display
 * name, and tourist checks. Several of them read the current user or id through CoreManager with
 * the module context, so they expect a stored self record. Profile fetches refresh the local
 * friend relationship before handing the user to a callback.
 */
package com.evrinia.yueliao.module_base.funtion.user.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.db.bean.Friend;
import com.evrinia.yueliao.module_base.base.db.bean.User;
import com.evrinia.yueliao.module_base.base.db.dao.FriendDao;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.evrinia.yueliao.module_base.base.util.DateUtil;
import com.evrinia.yueliao.module_base.base.util.sp.UserSP;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.funtion.user.bean.LoginRegisterResult;

import io.reactivex.functions.Consumer;

import java.util.Date;
import java.util.Set;

/**
 * @property 用户基本信息工具类
 */
public class UserInfoUtil {
    private UserInfoUtil(){}
    public static void setUserAvatar(String url,ImageView imageView){
        // An empty url or a missing view skips loading, so the view keeps its current image.
        if (TextUtils.isEmpty(url)||imageView == null){
            return;
        }
        AvatarHelper.getInstance().displayPersonalAvatar(url,imageView,false);
    }
    @SuppressLint("SetTextI18n")
    public static void updateUserSexInfoUI(CheckBox cbSex, User user){
        if (cbSex == null || user == null)
            return;
        // The box is checked for any sex value other than 0. The text is the age: the stored
        // birthday is taken as seconds and multiplied by 1000L, in long arithmetic, into the
        // milliseconds Date expects.
        cbSex.setChecked(user.getSex()!=0);
        cbSex.setText(DateUtil.getAge(new Date(user.getBirthday()*1000L))+"");
    }
    public static User getCurrentUserInfo(){
        return CoreManager.getSelf(ModuleBase.getContext());
    }


    /**
     * 获取好友信息
     * @param userId 好友Id
     * @param callback 回调
     */
    @SuppressLint("CheckResult")
    public static void getOtherUserInfo(String userId,onOtherUserInfoCallback callback){
        Context context = ModuleBase.getContext();
        BaseHttpManager.getOtherUserInfo(userId)
                .subscribe(objectResult->{
                    // When checkSuccess fails, no callback runs. A null user or null callback also
                    // ends quietly, and stream errors only show a network toast.
                    if (Result.checkSuccess(context,objectResult)){
                        User user = objectResult.getData();
                        if (user == null || callback == null){
                            return;
                        }else {
                            // The friend relationship is refreshed against the current user's id
                            // before the caller receives the user.
                            FriendUtil.updateFriendRelationship(getCurrentUserInfo().getUserId(),user);
                            callback.result(user);
                        }
                    }
                },(Consumer<Throwable>) e->{
                    ToastUtil.showNetError(context);
                });
    }
    /**
     * Same fetch as the overload above, except that stream errors also call fail. A reply rejected
     * by checkSuccess still calls neither result nor fail.
     */
    @SuppressLint("CheckResult")
    public static void getOtherUserInfo(String userId,OnUserInfoCallback callback){
        Context context = ModuleBase.getContext();
        BaseHttpManager.getOtherUserInfo(userId)
                .subscribe(objectResult->{
                    if (Result.checkSuccess(context,objectResult)){
                        User user = objectResult.getData();
                        if (user == null || callback == null){
                            return;
                        }else {
                            FriendUtil.updateFriendRelationship(getCurrentUserInfo().getUserId(),user);
                            callback.result(user);
                        }
                    }
                },(Consumer<Throwable>) e->{
                    ToastUtil.showNetError(context);
                    if (callback != null) {
                        callback.fail();
                    }
                });
    }
    public static String getOtherUserId(ChatMessage chatMessage){
        String myUserId = CoreManager.getUserID(ModuleBase.getContext());
        String fromUserId = chatMessage.getFromUserId();
        // When the sender is the current user, the message is outgoing and the recipient is the
        // other party. Otherwise the sender is the other party.
        if (myUserId.equals(fromUserId)) {
            return chatMessage.getToUserId();
        } else {
            return fromUserId;
        }
    }
    public static boolean isMy(String userId){
        return CoreManager.getUserID(ModuleBase.getContext()).equals(userId);
    }
    public static boolean isStranger(String userId){
        Friend friend = FriendDao.getInstance().getFriend(userId);
        // A user counts as a stranger when there is no local friend row or when its friend status
        // is 0.
        return  friend == null || friend.getStatusFriend() == 0;
    }

    /**
     * 获取用户昵称
     * @param user 用户
     * @return 好友信息中昵称首先显示，再次显示用户信息中，最后为空字符串
     */
    public static String getNickName(User user){
        if (user == null){
            return "";
        }
        String name = "";
        // A remark name on the friend relation takes priority over the user's own nickname. A null
        // or empty nickname becomes an empty string, so callers never get null.
        if (user.getFriends() != null&&!TextUtils.isEmpty(user.getFriends().getRemarkName())){
            name = user.getFriends().getRemarkName();
        }else {
            name = user.getNickName();
            if (TextUtils.isEmpty(name)){
                name = "";
            }
        }
        return name;

    }
    public static String getNickName(Friend friend){
        if (friend == null){
            return "";
        }
        String name = "";
        if (friend!= null&&!TextUtils.isEmpty(friend.getRemarkName())){
            name = friend.getRemarkName();
        }else {
            name = friend.getNickName();
            if (TextUtils.isEmpty(name)){
                name = "";
            }
        }
        return name;

    }
    /**
     * 获取对方的ID,通过userIds筛选判断自己的ID
     */
    public static String getOtherId(String userIds){
        JsonParser jsonParser = new JsonParser();
        // userIds must be a JSON object whose keys are user ids; any other JSON shape makes
        // getAsJsonObject throw.
        JsonObject jsonObject = jsonParser.parse(userIds).getAsJsonObject();
        Set<String> stringSet = jsonObject.keySet();
        String myId = UserInfoUtil.getCurrentUserInfo().getUserId();
        String otherId = "";
        // Each key other than the current user's id overwrites otherId, so the last such key wins.
        // For example, with keys 100 and 200 and own id 100, the result is 200. If only the own id
        // is present, the result stays empty.
        for (String id:stringSet){
            if (!myId.equals(id)){
                otherId = id;
            }
        }
        if (TextUtils.isEmpty(otherId)){
            otherId = "";
        }
        return otherId;
    }

    /**
     * 判断当前是否为游客用户
     */
    public static boolean isTourist(){
        User user = CoreManager.getSelf(ModuleBase.getContext());
        if (user == null){
            //用户信息为空，视为未登录
            return true;
        }else {
            int userType = user.getUserType();
            // User types 4 and 5 are treated as tourists, as is a missing self record.
            if (userType == 4||userType == 5){
                return true;
            }else {
                return false;
            }
        }
    }

    /**
     * 判断当前是否为游客用户，若是，则跳转登录页
     */
    public static boolean isTouristJumpLogin(Activity activity){
        boolean isTourist = isTourist();
        // Only tourists are sent to the code-login screen, with custom enter animations. The flag
        // is returned in both cases so callers can abort their own action.
        if (isTourist){
            ARouter.getInstance()
                    .build("/login/LoginByCodeActivity")
                    .withBoolean("KEY_IS_CANCEL_DEFAULT_TRANSITION",true)
                    .withTransition(R.anim.activity_enter_in,
                            R.anim.activity_enter_out)
                    .navigation(activity);
        }
        return isTourist;
    }

    public static LoginRegisterResult getPublicAccount(){
        // Builds an anonymous account with user type 4, which isTourist counts as a tourist. It
        // has an empty user id and uses the default avatar drawable id, converted to a string, as
        // the image. It also clears the user id stored in UserSP.
        LoginRegisterResult account = new LoginRegisterResult();
        account.setAccess_token("YOUR_PUBLIC_ACCESS_TOKEN");
        account.setUserId("");
        account.setHeadImgUrl(R.drawable.img_user_defualt+"");
        account.setUserType(4);
        UserSP.getInstance(ModuleBase.getContext()).setUserId("");
        return account;
    }
    public interface onOtherUserInfoCallback{
        void result(User user);
    }
    public interface OnUserInfoCallback{
        void result(User user);
        void fail();
    }
}
