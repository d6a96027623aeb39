/*
 * Wraps user-related server calls in RxJava Observables, all reached through the shared instance
 * from getInstance(). These cover friend groups, contacts, followers, avatar and image uploads,
 * the blacklist, privacy options, add-friend verification, feedback and scan login. Each method
 * builds its parameters inside Observable.create, so nothing is sent until subscription, and every
 * new subscription sends a fresh request using the access token read at that moment. The request
 * starts on the io scheduler, and the HTTP callback emits one result and completes, or emits an
 * error. observeOn then delivers these signals to the Android main thread.
 */
package com.evrinia.yueliao.module_mine;

import android.os.Build;
import android.text.TextUtils;

import com.evrinia.yueliao.module_base.base.db.bean.Label;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.okhttp.OkHttpHelper;
import com.evrinia.yueliao.module_base.base.okhttp.callback.BaseCallback;
import com.evrinia.yueliao.module_base.base.okhttp.callback.ListCallback;
import com.evrinia.yueliao.module_base.base.okhttp.callback.ResultCallback;
import com.evrinia.yueliao.module_base.base.okhttp.request.RequestParams;
import com.evrinia.yueliao.module_base.base.okhttp.result.ArrayResult;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.base.okhttp.utils.HttpUtil;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.util.tools.AppUtil;
import com.evrinia.yueliao.module_base.funtion.contact.bean.NewContactsBean;
import com.evrinia.yueliao.module_base.funtion.user.bean.AttentionUser;
import com.evrinia.yueliao.module_base.funtion.user.bean.PrivacySettingBean;

import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;

import okhttp3.Call;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 这里是 用户相关 的网络请求
 */
public class UserHttpManager {
    /**
     * Holds the shared instance. It starts null and is filled by the first getInstance() call, and
     * because it is public and non-final, outside code can also assign it.
     */
    public static UserHttpManager manager = null;

    /**
     * Creates the instance on the first call and returns that same object afterwards. The class
     * keeps no per-request fields, so every method can run on the one shared object.
     */
    public static UserHttpManager getInstance() {
        if (manager == null) {
            manager = new UserHttpManager();
        }
        return manager;
    }

    /**
     * 在删除标签的列表中 删除标签 的网络请求
     *
     * @param groupId 好友分组的id
     */
    public Observable<ObjectResult<Label>> deleteLabel(String groupId) {
        // Observable.create defers this block until subscribe. subscribeOn(Schedulers.io()) at the
        // end runs it on an io thread, and observeOn switches the emitted signals to the main
        // thread. Every method below repeats this wrapper.
        return Observable.create((ObservableOnSubscribe<ObjectResult<Label>>) emitter -> {
            LogUtil.i("开始网络请求：deleteLabel()");
            Map<String, String> params = new HashMap<String, String>();
            // The token is looked up when a subscriber subscribes, not when deleteLabel is called,
            // so an Observable kept and subscribed later uses whatever token is current then.
            params.put("access_token", CoreManager.getSelfStatus(ModuleUser.getContext()).accessToken);
            params.put("groupId", groupId);
            // Sent as a GET with the group id as a parameter. BaseCallback gets Label.class, which
            // matches the ObjectResult<Label> that onResponse hands on.
            HttpUtil.get().url(CoreManager.getConfig().FRIENDGROUP_DELETE)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<Label>(Label.class) {

                        @Override
                        public void onResponse(ObjectResult<Label> result) {
                            // Each response is emitted once and the stream completes right after,
                            // so a subscriber sees a single-item stream and then completion.
                            emitter.onNext(result);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            // Only the message text of the failure is kept. The new Throwable
                            // carries neither the original exception type nor its cause, so
                            // subscribers can tell errors apart only by their message.
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 验证我的联系人里面 哪些是注册用户
     *
     * @param telephones 各个联系人的号码
     */
    public Observable<ObjectResult<NewContactsBean[]>> verifyContacts(String telephones) {
        // All the numbers travel as one telephones string built by the caller, and the reply is
        // typed as an array of NewContactsBean inside an ObjectResult.
        return Observable.create((ObservableOnSubscribe<ObjectResult<NewContactsBean[]>>) emitter -> {
            LogUtil.i("开始网络请求：verifyContacts()");
            Map<String, String> params = new HashMap<String, String>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleUser.getContext()).accessToken);
            params.put("telephones", telephones);
            // Sent as a POST, with the token and the telephones string as the only parameters.
            HttpUtil.post().url(CoreManager.getConfig().CHECK_CONTACTS)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<NewContactsBean[]>(NewContactsBean[].class) {

                        @Override
                        public void onResponse(ObjectResult<NewContactsBean[]> result) {
                            emitter.onNext(result);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 删除粉丝 的网络请求
     *
     * @param toUserId 粉丝对象的id
     */
    public Observable<ObjectResult<Void>> removeFans(String toUserId) {
        // Removes the follower relation with toUserId using a POST. ObjectResult<Void> carries
        // only the reply status and no payload object.
        return Observable.create((ObservableOnSubscribe<ObjectResult<Void>>) emitter -> {
            LogUtil.i("开始网络请求：removeFans()");
            Map<String, String> params = new HashMap<String, String>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleUser.getContext()).accessToken);
            params.put("toUserId", toUserId);
            HttpUtil.post().url(CoreManager.getConfig().FRIENDS_FANS_DELETE)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<Void>(Void.class) {

                        @Override
                        public void onResponse(ObjectResult<Void> result) {
                            emitter.onNext(result);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Uploads one file as the user's avatar through OkHttpHelper's multipart request instead of
     * HttpUtil. The result therefore arrives through ResultCallback and is emitted as a plain
     * Object whose type that helper decides.
     */
    public Observable<Object> uploadUserAvatar(File file) {
        return Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            LogUtil.i("开始网络请求：uploadUserAvatar()");
            RequestParams params = new RequestParams();
            params.put("access_token", CoreManager.getSelfStatus(ModuleUser.getContext()).accessToken);
            //上传文件
            try {
                // RequestParams.put with a File declares FileNotFoundException, so a file that
                // cannot be opened is caught here before any request is built.
                params.put("file", file);
            } catch (FileNotFoundException e) {
                // A missing file is logged and passed to the subscriber; no upload is started.
                e.printStackTrace();
                emitter.onError(e);
                // The return ends the lambda, so MultiPostRequest is never reached once onError
                // has been signalled.
                return;
            }
            // A new OkHttpHelper is created for each upload. The avatar goes to
            // UPLOAD_USER_HEAD_URL under the part name file, next to the token.
            new OkHttpHelper().MultiPostRequest(CoreManager.getConfig().UPLOAD_USER_HEAD_URL, params, new ResultCallback() {
                @Override
                public void onSuccess(Object obj) {
                    emitter.onNext(obj);
                    emitter.onComplete();
                }

                @Override
                public void onFailure(Object obj) {
                    // The failure object is dropped and a Throwable with no message is emitted, so
                    // subscribers learn that the upload failed but not why.
                    emitter.onError(new Throwable());
                }
            });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Uploads several local files in one multipart request. Each path in strFiless becomes a File
     * part, and the single Object reply from OkHttpHelper is emitted as it is.
     */
    public Observable<Object> uploadImages(List<String> strFiless) {
        return Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            LogUtil.i("开始网络请求：uploadRoomHead()");
            RequestParams params = new RequestParams();
            params.put("access_token", CoreManager.getSelfStatus(ModuleUser.getContext()).accessToken);
            // Concatenating with an empty string turns the user id into a String whatever type
            // getUserId() returns here.
            params.put("userId", CoreManager.requireSelf(ModuleUser.getContext()).getUserId() + "");
            // validTime is always sent as the fixed string "-1".
            params.put("validTime", "-1");
            // Part names come from the list index, so paths [a.jpg, b.png] become parts file0 and
            // file1. An empty list sends the form with no file parts at all.
            for (int i = 0; i < strFiless.size(); i++) {
                File file = new File(strFiless.get(i));
                // Files go straight into fileParams instead of through put(String, File), which is
                // why no FileNotFoundException has to be caught in this loop.
                params.fileParams.put("file" + i, file);
            }
            // The app's local version code is read through AppUtil at subscription time and sent
            // as a decimal string.
            params.put("versionCode", String.valueOf(AppUtil.getLocalVersionCode(ModuleUser.getContext())));
            new OkHttpHelper().MultiPostRequest(CoreManager.getConfig().UPLOAD_URL, params, new ResultCallback() {
                @Override
                public void onSuccess(Object obj) {
                    emitter.onNext(obj);
                    emitter.onComplete();
                }

                @Override
                public void onFailure(Object data) {
                    // As with the avatar upload, the failure data is discarded and a Throwable
                    // with no message is emitted.
                    emitter.onError(new Throwable());
                }
            });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取 黑名单列表 的网络请求
     */
    public Observable<ArrayResult<AttentionUser>> getBlackList() {
        // Fetches the blacklist. ListCallback yields an ArrayResult of AttentionUser entries,
        // rather than the single-object ObjectResult used by the other calls.
        return Observable.create((ObservableOnSubscribe<ArrayResult<AttentionUser>>) emitter -> {
            LogUtil.i("开始网络请求：getBlackList()");
            HashMap<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleUser.getContext()).accessToken);
            // Only the token is sent, with no user id parameter, as a GET to FRIENDS_BLACK_LIST.
            HttpUtil.get().url(CoreManager.getConfig().FRIENDS_BLACK_LIST)
                    .params(params)
                    .build()
                    .execute(new ListCallback<AttentionUser>(AttentionUser.class) {
                        @Override
                        public void onResponse(ArrayResult<AttentionUser> result) {
                            emitter.onNext(result);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 设置 单个隐私设置项 的网络请求
     *
     * @param key   设置项的参数名
     * @param value 设置项的值
     */
    public Observable<ObjectResult<Void>> setPrivacySetting(String key, int value) {
        // Sets one privacy option whose parameter name is given by key, and sends the int value as
        // its decimal string. For example, setPrivacySetting("isTyping", 1) sends isTyping=1
        // together with the token and userId.
        return Observable.create((ObservableOnSubscribe<ObjectResult<Void>>) emitter -> {
            LogUtil.i("开始网络请求：setPrivacySetting()");
            Map<String, String> params = new HashMap<String, String>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleUser.getContext()).accessToken);
            params.put("userId", CoreManager.getSelf(ModuleUser.getContext()).getUserId());
            // Because key is used verbatim as the parameter name, a key equal to "access_token" or
            // "userId" would replace the value put just above.
            params.put(key, String.valueOf(value));
            HttpUtil.get().url(CoreManager.getConfig().USER_SET_PRIVACY_SETTING)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<Void>(Void.class) {

                        @Override
                        public void onResponse(ObjectResult<Void> result) {
                            emitter.onNext(result);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 按类型提交 隐私设置 的网络请求
     *
     * @param type  设置项类型，1~11 对应不同的参数名
     * @param value 设置项的值
     */
    public Observable<ObjectResult<Void>> submitPrivacySetting(int type, String value) {
        // Turns a numeric type into a parameter name and sends value under it, with value already
        // a String. It uses the same endpoint as setPrivacySetting.
        return Observable.create((ObservableOnSubscribe<ObjectResult<Void>>) emitter -> {
            LogUtil.i("开始网络请求：submitPrivacySetting()");
            Map<String, String> params = new HashMap<String, String>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleUser.getContext()).accessToken);
            params.put("userId", CoreManager.getSelf(ModuleUser.getContext()).getUserId());

            // The chain checks type from 1 to 11. Any other type adds no setting key, and the
            // request still goes out with only the token and userId. For type 10, value.equals
            // needs a non-null value; a null throws inside the create block, Observable.create
            // passes the exception to onError, and no request is sent.
            if (type == 1) {
                params.put("friendsVerify", value);
            } else if (type == 2) {
                params.put("isEncrypt", value);
            } else if (type == 3) {
                params.put("isVibration", value);

            } else if (type == 4) {
                params.put("isTyping", value);
            } else if (type == 5) {
                params.put("isUseGoogleMap", value);
            } else if (type == 6) {
                params.put("multipleDevices", value);
            } else if (type == 7) {
                params.put("isKeepalive", value);
            } else if (type == 8) {
                params.put("phoneSearch", value);
            } else if (type == 9) {
                params.put("nameSearch", value);
            } else if (type == 10) {
                // 非 "1" 的值一律按关闭 "-1" 提交
                params.put("showLastLoginTime", value.equals("1") ? "1" : "-1");
            } else if (type == 11) {
                params.put("allowQueryLoc", value);
            }
            // Every type uses the USER_SET_PRIVACY_SETTING GET, the same address that
            // setPrivacySetting and setMsgSyncTimeLen use.
            HttpUtil.get().url(CoreManager.getConfig().USER_SET_PRIVACY_SETTING)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<Void>(Void.class) {

                        @Override
                        public void onResponse(ObjectResult<Void> result) {
                            emitter.onNext(result);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 只允许关注人发消息 的网络请求
     */
    public Observable<ObjectResult<Void>> setOnlyAllowAttentionSendMsg(String onlyAllowAttentionSendMsg) {
        // Sends the only-followers-may-message switch exactly as given, to USER_SET_UPDATE. It
        // includes the token but no userId, unlike the privacy-setting calls.
        return Observable.create((ObservableOnSubscribe<ObjectResult<Void>>) emitter -> {
            LogUtil.i("开始网络请求：setOnlyAllowAttentionSendMsg()");
            Map<String, String> params = new HashMap<String, String>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleUser.getContext()).accessToken);
            params.put("onlyAllowAttentionSendMsg", onlyAllowAttentionSendMsg);
            HttpUtil.get().url(CoreManager.getConfig().USER_SET_UPDATE)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<Void>(Void.class) {

                        @Override
                        public void onResponse(ObjectResult<Void> result) {
                            emitter.onNext(result);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 修改添加好友方式 的网络请求
     */
    public Observable<ObjectResult<Void>> modifyAddFriendType(int addFriendStatus) {
        // Changes the add-friend method. addFriendStatus is posted as its decimal string, so 2 is
        // sent as "2".
        return Observable.create((ObservableOnSubscribe<ObjectResult<Void>>) emitter -> {
            LogUtil.i("开始网络请求：modifyAddFriendType()");
            Map<String, String> params = new HashMap<String, String>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleUser.getContext()).accessToken);
            params.put("addFriendStatus", String.valueOf(addFriendStatus));
            HttpUtil.post().url(CoreManager.getConfig().ADD_FRIEND_MODIFY_TYPE)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<Void>(Void.class) {

                        @Override
                        public void onResponse(ObjectResult<Void> result) {
                            emitter.onNext(result);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 修改通过我的方式添加好友验证信息 的网络请求
     */
    public Observable<ObjectResult<Void>> modifyAddFriendInfoByMe(String question1, String question2, String question3) {
        // Posts the three verification questions together. All three keys are always present, and
        // a null argument is stored as a null map value rather than left out.
        return Observable.create((ObservableOnSubscribe<ObjectResult<Void>>) emitter -> {
            LogUtil.i("开始网络请求：modifyAddFriendInfo()");
            Map<String, String> params = new HashMap<String, String>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleUser.getContext()).accessToken);
            params.put("question1", question1);
            params.put("question2", question2);
            params.put("question3", question3);
            HttpUtil.post().url(CoreManager.getConfig().ADD_FRIEND_MODIFY_BYME)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<Void>(Void.class) {

                        @Override
                        public void onResponse(ObjectResult<Void> result) {
                            emitter.onNext(result);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 通过身份验证方式添加好友 的网络请求
     */
    public Observable<ObjectResult<Void>> addFriendByIdentify(String toUserId, String fromAddType, String voice, long size, String text,
                                                     int voiceSize, int addFriendStatus, String roomId, String roomName, String fromAddTypeNew) {
        // Sends a friend request that carries an identity-verification message. Voice and size
        // fields are added only when set, while the text, room fields and type codes are always
        // present, with fallbacks for missing values.
        return Observable.create((ObservableOnSubscribe<ObjectResult<Void>>) emitter -> {
            LogUtil.i("开始网络请求：addFriendByIdentify()");
            Map<String, String> params = new HashMap<String, String>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleUser.getContext()).accessToken);
            params.put("toUserId", toUserId);
            // A null fromAddType falls back to "6". An empty string is not null, so it is sent as
            // it is.
            params.put("fromAddType", fromAddType == null ? "6" : fromAddType);
            // TextUtils.isEmpty treats both null and "" as empty, so the voice key is left out in
            // either case.
            if (!TextUtils.isEmpty(voice)) {
                params.put("voice", voice);
            }
            // Zero means no size, so size=0 is never sent. Any other value, negative included,
            // goes out as its decimal string; for example, 2048 becomes "2048".
            if (size != 0) {
                params.put("size", String.valueOf(size));
            }
            // voiceSize follows the same rule as size: a value of 0 leaves the key out.
            if (voiceSize != 0) {
                params.put("voiceSize", String.valueOf(voiceSize));
            }
            params.put("text", text);
            params.put("addFriendStatus", String.valueOf(addFriendStatus));
            // A null or empty room id becomes "", so roomId is always in the request, even when no
            // room is involved. roomName below is handled the same way.
            if (TextUtils.isEmpty(roomId)) {
                params.put("roomId", "");
            } else {
                params.put("roomId", roomId);
            }

            if (TextUtils.isEmpty(roomName)) {
                params.put("roomName", "");
            } else {
                params.put("roomName", roomName);
            }
            // A null fromAddTypeNew falls back to "16", in the same way that fromAddType falls
            // back to "6".
            params.put("fromAddTypeNew", fromAddTypeNew == null ? "16" : fromAddTypeNew);
            HttpUtil.post().url(CoreManager.getConfig().ADD_FRIEND_BY_IDENTIFY)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<Void>(Void.class) {

                        @Override
                        public void onResponse(ObjectResult<Void> result) {
                            emitter.onNext(result);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 通过回答问题方式添加好友 的网络请求
     */
    public Observable<ObjectResult<Void>> addFriendByQuestion(String toUserId, String fromAddType, String question, String answer,
                                                     int addFriendStatus, String roomId, String roomName, String fromAddTypeNew) {
        // Sends a friend request that answers a single question. The question and answer go
        // through unchanged, and the type defaults and room handling match addFriendByIdentify.
        return Observable.create((ObservableOnSubscribe<ObjectResult<Void>>) emitter -> {
            LogUtil.i("开始网络请求：addFriendByQuestion()");
            Map<String, String> params = new HashMap<String, String>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleUser.getContext()).accessToken);
            params.put("toUserId", toUserId);
            params.put("fromAddType", fromAddType == null ? "6" : fromAddType);
            params.put("question", question);
            params.put("answer", answer);
            params.put("addFriendStatus", String.valueOf(addFriendStatus));
            // A null or empty room id or room name is turned into "", so the server always
            // receives both keys.
            if (TextUtils.isEmpty(roomId)) {
                params.put("roomId", "");
            } else {
                params.put("roomId", roomId);
            }

            if (TextUtils.isEmpty(roomName)) {
                params.put("roomName", "");
            } else {
                params.put("roomName", roomName);
            }

            params.put("fromAddTypeNew", fromAddTypeNew == null ? "16" : fromAddTypeNew);

            HttpUtil.post().url(CoreManager.getConfig().ADD_FRIEND_BY_QUESTION)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<Void>(Void.class) {

                        @Override
                        public void onResponse(ObjectResult<Void> result) {
                            emitter.onNext(result);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 通过回答三个问题方式添加好友 的网络请求
     */
    public Observable<ObjectResult<Void>> addFriendByMe(String toUserId, String fromAddType, String question1, String answer1,
                                               String question2, String answer2, String question3, String answer3,
                                               int addFriendStatus, String roomId, String roomName, String fromAddTypeNew) {
        // Sends a friend request that answers three question and answer pairs. All six keys are
        // always included, with the same defaults as the other add-friend calls.
        return Observable.create((ObservableOnSubscribe<ObjectResult<Void>>) emitter -> {
            LogUtil.i("开始网络请求：addFriendByMe()");
            Map<String, String> params = new HashMap<String, String>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleUser.getContext()).accessToken);
            params.put("toUserId", toUserId);
            // Same fallback as the other add-friend methods with the condition reversed: a null
            // fromAddType gives "6".
            params.put("fromAddType", fromAddType != null ? fromAddType : "6");
            params.put("question1", question1);
            params.put("answer1", answer1);
            params.put("question2", question2);
            params.put("answer2", answer2);
            params.put("question3", question3);
            params.put("answer3", answer3);
            params.put("addFriendStatus", String.valueOf(addFriendStatus));
            if (TextUtils.isEmpty(roomId)) {
                params.put("roomId", "");
            } else {
                params.put("roomId", roomId);
            }

            if (TextUtils.isEmpty(roomName)) {
                params.put("roomName", "");
            } else {
                params.put("roomName", roomName);
            }

            // A null fromAddTypeNew gives "16", matching the other add-friend methods.
            params.put("fromAddTypeNew", fromAddTypeNew != null ? fromAddTypeNew : "16");
            HttpUtil.post().url(CoreManager.getConfig().ADD_FRIEND_BYME)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<Void>(Void.class) {

                        @Override
                        public void onResponse(ObjectResult<Void> result) {
                            emitter.onNext(result);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 修改提问验证信息的网络请求
     */
    public Observable<ObjectResult<Void>> modifyAddFriendInfo(String question, String answer) {
        // Posts a single question and its answer to ADD_FRIEND_MODIFY. modifyAddFriendInfoByMe is
        // the three-question version and posts to ADD_FRIEND_MODIFY_BYME instead.
        return Observable.create((ObservableOnSubscribe<ObjectResult<Void>>) emitter -> {
            LogUtil.i("开始网络请求：modifyAddFriendInfo()");
            Map<String, String> params = new HashMap<String, String>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleUser.getContext()).accessToken);
            params.put("question", question);
            params.put("answer", answer);
            HttpUtil.post().url(CoreManager.getConfig().ADD_FRIEND_MODIFY)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<Void>(Void.class) {

                        @Override
                        public void onResponse(ObjectResult<Void> result) {
                            emitter.onNext(result);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取 更多设置 的网络请求
     */
    public Observable<ObjectResult<PrivacySettingBean>> getPrivacySetting() {
        // Reads the current privacy settings for the signed-in user. The reply is typed as a
        // PrivacySettingBean inside an ObjectResult.
        return Observable.create((ObservableOnSubscribe<ObjectResult<PrivacySettingBean>>) emitter -> {
            LogUtil.i("开始网络请求：setMsgSyncTimeLen()");
            Map<String, String> params = new HashMap<String, String>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleUser.getContext()).accessToken);
            params.put("userId", CoreManager.getSelf(ModuleUser.getContext()).getUserId());
            // Reads from USER_GET_PRIVACY_SETTING, while the privacy changes in this class write
            // to USER_SET_PRIVACY_SETTING.
            HttpUtil.get().url(CoreManager.getConfig().USER_GET_PRIVACY_SETTING)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<PrivacySettingBean>(PrivacySettingBean.class) {
                        @Override
                        public void onResponse(ObjectResult<PrivacySettingBean> result) {
                            emitter.onNext(result);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 修改 同步消息范围 的网络请求
     */
    public Observable<ObjectResult<Void>> setMsgSyncTimeLen(double chatSyncTimeLen) {
        // Sets chatSyncTimeLen for the current user through the same endpoint as the other privacy
        // settings.
        return Observable.create((ObservableOnSubscribe<ObjectResult<Void>>) emitter -> {
            LogUtil.i("开始网络请求：setMsgSyncTimeLen()");
            Map<String, String> params = new HashMap<String, String>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleUser.getContext()).accessToken);
            params.put("userId", CoreManager.getSelf(ModuleUser.getContext()).getUserId());
            // String.valueOf on a double always includes a decimal part, so 24 is sent as "24.0"
            // and 0.5 as "0.5". Values of 10^7 and above switch to exponent form, so 10000000 is
            // sent as "1.0E7".
            params.put("chatSyncTimeLen", String.valueOf(chatSyncTimeLen));
            HttpUtil.get().url(CoreManager.getConfig().USER_SET_PRIVACY_SETTING)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<Void>(Void.class) {
                        @Override
                        public void onResponse(ObjectResult<Void> result) {
                            emitter.onNext(result);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 意见反馈 的请求
     */
    public Observable<ObjectResult<String>> submitFeedBack(String field, String contact, String imgPath) {
        // Submits the feedback text, contact and image path with a GET. It adds a fixed reason,
        // the app version code and the device model.
        return Observable.create((ObservableOnSubscribe<ObjectResult<String>>) emitter -> {
            LogUtil.i("开始网络请求：submitFeedBack()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleUser.getContext()).accessToken);
            // reason is always the fixed string "400", and callers cannot change it.
            params.put("reason", "400");
            // This call sends the user id under the lowercase key userid and reads it with
            // requireSelf, whereas the privacy calls use the key userId and getSelf.
            params.put("userid", CoreManager.requireSelf(ModuleUser.getContext()).getUserId());
            params.put("reportval", field);
            params.put("isPhone", contact);
            // imgs carries imgPath unchanged; no file is uploaded by this method.
            params.put("imgs", imgPath);
            params.put("versionCode", String.valueOf(AppUtil.getLocalVersionCode(ModuleUser.getContext())));
            // Build.MODEL is the device model name reported by Android, sent as it is.
            params.put("model", Build.MODEL);
            HttpUtil.get().url(CoreManager.getConfig().FEEDBACK)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<String>(String.class) {
                        @Override
                        public void onResponse(ObjectResult<String> result) {
                            emitter.onNext(result);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 扫码成功 通知服务器
     */
    public Observable<ObjectResult<String>> scanSuccessToService(String cId) {
        // Reports a scan for identifier cId with a POST to OPEN_WEBSOCKET. The reply is typed as a
        // String result.
        return Observable.create((ObservableOnSubscribe<ObjectResult<String>>) emitter -> {
            LogUtil.i("开始网络请求：scanSuccessToService()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleUser.getContext()).accessToken);
            params.put("cId", cId);
            // Only the token and cId are sent with this request.
            HttpUtil.post().url(CoreManager.getConfig().OPEN_WEBSOCKET)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<String>(String.class) {
                        @Override
                        public void onResponse(ObjectResult<String> result) {
                            emitter.onNext(result);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 扫描登录电脑 的网络请求 允许或者拒绝
     *
     * @param allow 是否允许
     */
    public Observable<ObjectResult<String>> userScanLogin(String cId, String allow) {
        // Answers a scanned login request for cId, posting to OPEN_SCAN_LOGIN rather than the
        // address scanSuccessToService uses.
        return Observable.create((ObservableOnSubscribe<ObjectResult<String>>) emitter -> {
            LogUtil.i("开始网络请求：userScanLogin()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleUser.getContext()).accessToken);
            params.put("cId", cId);
            // allow is passed on exactly as the caller gives it, with no conversion or default
            // value.
            params.put("allow", allow);
            HttpUtil.post().url(CoreManager.getConfig().OPEN_SCAN_LOGIN)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<String>(String.class) {
                        @Override
                        public void onResponse(ObjectResult<String> result) {
                            emitter.onNext(result);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
