package com.evrinia.yueliao.module_base.base.manager;

import android.text.TextUtils;
import com.evrinia.yueliao.module_base.ModuleBase;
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
import com.evrinia.yueliao.module_base.funtion.group.MucFileBean;
import com.evrinia.yueliao.module_base.funtion.message.bean.MucRoomBean;
import io.reactivex.ac;
import io.reactivex.android.b.a_2;
import io.reactivex.e.b_2;
import io.reactivex.z;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * Static helpers for room, avatar and group-file requests. Each one builds its parameters inside
 * the emitter block, so the access token, user id and location are read each time that block runs.
 * Results are handed to the emitter. Most failure callbacks replace the original error with an
 * empty Throwable, so subscribers get no message or cause.
 */
public class BaseHttpManager {

    /**
     * 上传群头像并更改群属性
     */
    public static z<Object> uploadRoomHead(String roomId, String remark, String isLook, MucRoomBean roomIdBean, File roomHead) {
        return z.a((ac<Object>) emitter -> {
            LogUtil.i("开始网络请求：uploadRoomHead()");
            RequestParams params = new RequestParams();
            // The token is read when this block runs, not when uploadRoomHead is called.
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("roomId", roomId);
            params.put("remark", remark);

            // 头像文件存在时才一并上传
            if (roomHead != null && roomHead.exists()) {
                try {
                    // If the file can't be opened, the exception is only printed and the request
                    // still goes out without groupHeads.
                    params.put("groupHeads", roomHead);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
            params.put("isLook", isLook);
            // versionCode is the locally installed app version, sent as a string.
            params.put("versionCode", String.valueOf(AppUtil.getLocalVersionCode(ModuleBase.getContext())));

            // A multipart POST is used because the parameters may carry a file part.
            new OkHttpHelper().MultiPostRequest(CoreManager.getConfig().ROOM_GROUP_HEADS, params, new ResultCallback() {
                @Override
                public void onSuccess(Object responseInfo) {

                    // The response is passed on before E_ is called. Swapping the two would drop
                    // the value.
                    emitter.a(responseInfo);
                    emitter.E_();
                }

                @Override
                public void onFailure(Object error) {
                    // The failure object is dropped here; only a new, empty Throwable reaches the
                    // emitter.
                    emitter.a(new Throwable());
                }
            });

        }).c(b_2.b()).a(a_2.a());

    }

    /**
     * 群头像更新
     */
    public static z<Object> uploadRoomHeadImage(MucRoomBean roomIdBean, File roomHead) {

        return z.a((ac<Object>) emitter -> {
            LogUtil.i("开始网络请求：uploadRoomHeadImage()");
            RequestParams params = new RequestParams();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("roomId", roomIdBean.getId());

            try {
                // Unlike uploadRoomHead, there is no null or exists() check here. A
                // FileNotFoundException is printed and the request is still sent.
                params.put("groupHeads", roomHead);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // isLook comes from the room bean and is converted with String.valueOf, so it is sent
            // as text.
            params.put("isLook", String.valueOf(roomIdBean.getIsLook()));
            params.put("versionCode", String.valueOf(AppUtil.getLocalVersionCode(ModuleBase.getContext())));

            // The endpoint is ROOM_GROUP_HEADIMA; only the head image and isLook are updated.
            new OkHttpHelper().MultiPostRequest(CoreManager.getConfig().ROOM_GROUP_HEADIMA, params, new ResultCallback() {
                @Override
                public void onSuccess(Object responseInfo) {

                    emitter.a(responseInfo);
                    emitter.E_();
                }

                @Override
                public void onFailure(Object error) {
                    emitter.a(new Throwable());
                }
            });
        }).c(b_2.b()).a(a_2.a());

    }

    /**
     * 用户头像更新
     */
    public static z<Object> uploadAvatar(File headFile) {
        return z.a((ac<Object>) emitter -> {
            LogUtil.i("开始网络请求：uploadAvatar()");
            RequestParams requestParams = new RequestParams();
            // This request names the user by userId only. The file is sent under the part name
            // file1.
            requestParams.put("userId", CoreManager.requireSelf(ModuleBase.getContext()).getUserId());

            try {
                // If attaching fails, the exception is only printed and the request is still sent
                // with userId alone.
                requestParams.put("file1", headFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            new OkHttpHelper().MultiPostRequest(CoreManager.getConfig().AVATAR_UPLOAD_URL, requestParams, new ResultCallback() {
                @Override
                public void onSuccess(Object responseInfo) {

                    emitter.a(responseInfo);
                    emitter.E_();
                }

                @Override
                public void onFailure(Object error) {
                    emitter.a(new Throwable());
                }
            });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 指定群文件保存到服务器
     */
    public static z<Object> uploadGroupFile(String roomId, String url, String type, File file) {
        return z.a((ac<Object>) emitter -> {
            LogUtil.i("开始网络请求：uploadUserAvatar()");
            Map<String, String> params = new HashMap<>();
            params.put("userId", CoreManager.requireSelf(ModuleBase.getContext()).getUserId());
            // Both userId and access_token are sent. The user id comes from requireSelf.
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("roomId", roomId);
            params.put("url", url);
            params.put("type", type);
            // Only the file's metadata goes out here; the content is expected to be at url
            // already. File.length() returns 0 when the file does not exist, so a missing file
            // sends size "0" instead of failing. A 2048-byte file sends "2048".
            params.put("size", "" + file.length());
            // getName() keeps only the last path segment. For /sdcard/a/report.pdf the name sent
            // is "report.pdf".
            params.put("name", file.getName());

            // Uses GET with plain string parameters; no file body is attached here.
            HttpUtil.get().url(CoreManager.getConfig().UPLOAD_MUC_FILE_ADD)
                    .params(params)
                    .build().execute(new BaseCallback<Void>(Void.class) {

                // The reply has no payload type; only the ObjectResult wrapper is passed on.
                @Override
                public void onResponse(ObjectResult<Void> result) {
                    emitter.a(result);
                    emitter.E_();
                }

                @Override
                public void onError(Call call, Exception e) {
                    emitter.a(new Throwable());
                }
            });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 分页查询服务器上的群文件
     */
    public static z<ArrayResult<MucFileBean>> getMucAllFile(String roomId, int pageIndex, int pageSize) {
        return z.a((ac<ArrayResult<MucFileBean>>) emitter -> {
            LogUtil.i("开始网络请求：getMucAllFile()");
            HashMap<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("roomId", roomId);
            // pageIndex and pageSize are sent as decimal strings with no range check. Zero or
            // negative values reach the server unchanged.
            params.put("pageIndex", String.valueOf(pageIndex));
            params.put("pageSize", String.valueOf(pageSize));

            // ListCallback parses the response as an ArrayResult of MucFileBean.
            HttpUtil.get().url(CoreManager.getConfig().UPLOAD_MUC_FILE_FIND_ALL)
                    .params(params)
                    .build().execute(new ListCallback<MucFileBean>(MucFileBean.class) {

                @Override
                public void onResponse(ArrayResult<MucFileBean> result) {
                    emitter.a(result);
                    emitter.E_();
                }

                @Override
                public void onError(Call call, Exception e) {
                    emitter.a(new Throwable());
                }
            });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 指定群文件删除
     */
    public static z<ObjectResult<String>> deleteMucFile(String roomId, String userId, String shareId) {
        return z.a((ac<ObjectResult<String>>) emitter -> {
            LogUtil.i("开始网络请求：deleteMucFile()");
            HashMap<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("roomId", roomId);
            params.put("userId", userId);
            // userId here is the caller-supplied value, not the current user's id.
            params.put("shareId", shareId);

            HttpUtil.get().url(CoreManager.getConfig().UPLOAD_MUC_FILE_DEL)
                    .params(params)
                    .build().execute(new BaseCallback<String>(String.class) {
                @Override
                public void onResponse(ObjectResult<String> result) {
                    emitter.a(result);
                    emitter.E_();
                }

                @Override
                public void onError(Call call, Exception e) {
                    // On error only the message is logged.
                    LogUtil.e("e:" + e.getMessage());
                }
            });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 查询群聊数量
     */
    public static z<ObjectResult<String>> queryOutwardRoomCount() {
        return z.a((ac<ObjectResult<String>>) emitter -> {
            LogUtil.i("开始网络请求：queryOutwardRoomCount()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("userId", CoreManager.requireSelf(ModuleBase.getContext()).getUserId());
            // isLook is fixed to "0" for this count query.
            params.put("isLook", "0");

            // This endpoint takes POST, while most room endpoints in this class use GET.
            HttpUtil.post().url(CoreManager.getConfig().QUERY_ROOM_COUNT)
                    .params(params)
                    .build().execute(new BaseCallback<String>(String.class) {

                @Override
                public void onResponse(ObjectResult<String> result) {
                    emitter.a(result);
                    emitter.E_();
                }

                @Override
                public void onError(Call call, Exception e) {
                    emitter.a(new Throwable());
                }
            });
        }).c(b_2.b()).a(a_2.a());
    }


    /**
     * 更新群公告
     */
    public static z<ObjectResult<Void>> updateRoomNotice(String roomId, String body) {
        return z.a((ac<ObjectResult<Void>>) emitter -> {
            LogUtil.i("开始网络请求：updateRoomNotice()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("roomId", roomId);
            params.put("notice", body);

            // ROOM_UPDATE is shared with updateRoomInfo and updateRoomSet. The calls differ only
            // in which fields they put in the map.
            HttpUtil.get().url(CoreManager.getConfig().ROOM_UPDATE)
                    .params(params)
                    .build().execute(new BaseCallback<Void>(Void.class) {

                @Override
                public void onResponse(ObjectResult<Void> result) {
                    emitter.a(result);
                    emitter.E_();
                }

                @Override
                public void onError(Call call, Exception e) {
                    emitter.a(new Throwable());
                }
            });
        }).c(b_2.b()).a(a_2.a());
    }


    /**
     * 更新群名称和描述
     */
    public static z<ObjectResult<Void>> updateRoomInfo(String roomId, String roomName, String desc) {
        return z.a((ac<ObjectResult<Void>>) emitter -> {
            LogUtil.i("开始网络请求：updateRoomInfo()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("roomId", roomId);
            // An empty or null name is left out entirely. A non-empty name is sent twice, as
            // roomName and as remark.
            if (!TextUtils.isEmpty(roomName)) {
                params.put("roomName", roomName);
                params.put("remark", roomName);
            }
            // An empty or null description is not sent, so a call can change only the name, only
            // the description, or neither.
            if (!TextUtils.isEmpty(desc))
                params.put("desc", desc);
            HttpUtil.get().url(CoreManager.getConfig().ROOM_UPDATE)
                    .params(params)
                    .build().execute(new BaseCallback<Void>(Void.class) {

                @Override
                public void onResponse(ObjectResult<Void> result) {
                    emitter.a(result);
                    emitter.E_();
                }

                @Override
                public void onError(Call call, Exception e) {
                    emitter.a(new Throwable());
                }
            });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 更新群设置
     */
    public static z<ObjectResult<Void>> updateRoomSet(String roomId, String key, String value) {
        return z.a((ac<ObjectResult<Void>>) emitter -> {
            LogUtil.i("开始网络请求：updateRoomSet()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("roomId", roomId);
            // key is a parameter name chosen by the caller. Because this is a HashMap put, a key
            // of "access_token" or "roomId" would replace the value set just above.
            params.put(key, value);

            HttpUtil.get().url(CoreManager.getConfig().ROOM_UPDATE)
                    .params(params)
                    .build().execute(new BaseCallback<Void>(Void.class) {

                @Override
                public void onResponse(ObjectResult<Void> result) {
                    emitter.a(result);
                    emitter.E_();
                }

                @Override
                public void onError(Call call, Exception e) {
                    emitter.a(new Throwable());
                }
            });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 更新群加群设置
     */
    public static z<ObjectResult<Void>> updateAddGroupType(String roomId, String type, String ask, String answer, String allowAddRoom) {
        return z.a((ac<ObjectResult<Void>>) emitter -> {
            LogUtil.i("开始网络请求：updateRoomSet()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("roomId", roomId);
            // type is sent as addRoomStatus, ask as question, and allowAddRoom as
            // allowInviteFriend. All five settings go out together in one POST.
            params.put("addRoomStatus", type);
            params.put("question", ask);
            params.put("answer", answer);
            params.put("allowInviteFriend", allowAddRoom);

            // This endpoint takes POST, unlike the GET used for ROOM_UPDATE.
            HttpUtil.post().url(CoreManager.getConfig().ROOM_UPDATE_ADD_GROUP_TYPE)
                    .params(params)
                    .build().execute(new BaseCallback<Void>(Void.class) {
                @Override
                public void onResponse(ObjectResult<Void> result) {
                    emitter.a(result);
                    emitter.E_();
                }

                @Override
                public void onError(Call call, Exception e) {
                    emitter.a(new Throwable());
                }
            });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 设置群成员角色
     */
    public static z<ObjectResult<Void>> setRoomRole(String roomId, String userId, String role) {
        return z.a((ac<ObjectResult<Void>>) emitter -> {
            LogUtil.i("开始网络请求：setRoomRole()");
            HashMap<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("roomId", roomId);
            // The target member goes under touserId and the role under type. setRoomManager uses
            // the same key names for a different endpoint.
            params.put("touserId", userId);
            params.put("type", role);

            HttpUtil.get().url(CoreManager.getConfig().ROOM_UPDATE_ROLE)
                    .params(params)
                    .build().execute(new BaseCallback<Void>(Void.class) {

                @Override
                public void onResponse(ObjectResult<Void> result) {
                    emitter.a(result);
                    emitter.E_();
                }

                @Override
                public void onError(Call call, Exception e) {
                    emitter.a(new Throwable());
                }
            });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 设置管理员
     */
    public static z<ObjectResult<Void>> setRoomManager(String roomId, String userId, String action) {
        return z.a((ac<ObjectResult<Void>>) emitter -> {
            LogUtil.i("开始网络请求：setRoomManager()");
            HashMap<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("roomId", roomId);
            // action is sent under type, the same key that setRoomRole uses for the role.
            params.put("touserId", userId);
            params.put("type", action);

            // The request goes to ROOM_MANAGER, not ROOM_UPDATE_ROLE.
            HttpUtil.get().url(CoreManager.getConfig().ROOM_MANAGER)
                    .params(params)
                    .build().execute(new BaseCallback<Void>(Void.class) {

                @Override
                public void onResponse(ObjectResult<Void> result) {
                    emitter.a(result);
                    emitter.E_();
                }

                @Override
                public void onError(Call call, Exception e) {
                    emitter.a(new Throwable());
                }
            });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 设置消息免打扰
     */
    public static z<ObjectResult<Void>> setRoomDisturb(String roomId, String userId, String msgDisturb) {
        return z.a((ac<ObjectResult<Void>>) emitter -> {
            LogUtil.i("开始网络请求：setRoomDisturb()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("roomId", roomId);
            params.put("userId", userId);
            // msgDisturb is sent under the key offlineNoPushMsg.
            params.put("offlineNoPushMsg", msgDisturb);

            // Both the room and the member are named explicitly in this request.
            HttpUtil.get().url(CoreManager.getConfig().ROOM_DISTURB)
                    .params(params)
                    .build().execute(new BaseCallback<Void>(Void.class) {

                @Override
                public void onResponse(ObjectResult<Void> result) {
                    emitter.a(result);
                    emitter.E_();
                }

                @Override
                public void onError(Call call, Exception e) {
                    emitter.a(new Throwable());
                }
            });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 转让群组
     */
    public static z<ObjectResult<Void>> transferGroup(String roomId, String toUserId) {
        return z.a((ac<ObjectResult<Void>>) emitter -> {
            LogUtil.i("开始网络请求：setRoomDisturb()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("roomId", roomId);
            // This endpoint uses toUserId with a capital U, unlike the touserId key in setRoomRole
            // and setRoomManager.
            params.put("toUserId", toUserId);

            HttpUtil.get().url(CoreManager.getConfig().ROOM_TRANSFER)
                    .params(params)
                    .build().execute(new BaseCallback<Void>(Void.class) {

                @Override
                public void onResponse(ObjectResult<Void> result) {
                    emitter.a(result);
                    emitter.E_();
                }

                @Override
                public void onError(Call call, Exception e) {
                    emitter.a(new Throwable());
                }
            });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 面对面建群，根据密码搜索建群
     */
    public static z<ObjectResult<MucRoomBean>> querySignalGroup(String password, String isQuery) {
        return z.a((ac<ObjectResult<MucRoomBean>>) emitter -> {
            LogUtil.i("开始网络请求：setRoomDisturb()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            // Longitude and latitude are read from the location helper when this block runs, so
            // they reflect the latest fix at that moment.
            params.put("longitude", String.valueOf(ModuleBase.getBdLocationHelper().getLongitude()));
            params.put("latitude", String.valueOf(ModuleBase.getBdLocationHelper().getLatitude()));
            params.put("password", password);
            // isQuery is passed through as given. The same endpoint serves both lookup and
            // creation by password.
            params.put("isQuery", isQuery);

            // The response is parsed into a MucRoomBean.
            HttpUtil.get().url(CoreManager.getConfig().ROOM_LOCATION_QUERY)
                    .params(params)
                    .build().execute(new BaseCallback<MucRoomBean>(MucRoomBean.class) {

                @Override
                public void onResponse(ObjectResult<MucRoomBean> result) {
                    emitter.a(result);
                    emitter.E_();
                }

                @Override
                public void onError(Call call, Exception e) {
                    emitter.a(new Throwable());
                }
            });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 退出面对面房间
     */
    public static z<ObjectResult<Void>> exitRoomByFace(String roomJid) {
        return z.a((ac<ObjectResult<Void>>) emitter -> {
            LogUtil.i("开始网络请求：exitRoomByFace()");
            Map<String, String> params = new HashMap<>();
            // This path uses requireSelfStatus and requireConfig with a context, where the other
            // methods use getSelfStatus and getConfig.
            params.put("access_token", CoreManager.requireSelfStatus(ModuleBase.getContext()).accessToken);
            // The room is identified by its jid here, not by roomId.
            params.put("jid", roomJid);

            // The endpoint comes from the config returned by requireConfig.
            HttpUtil.get().url(CoreManager.requireConfig(ModuleBase.getContext()).ROOM_LOCATION_EXIT)
                    .params(params)
                    .build().execute(new BaseCallback<Void>(Void.class) {

                @Override
                public void onResponse(ObjectResult<Void> result) {
                    emitter.a(result);
                    emitter.E_();
                }

                @Override
                public void onError(Call call, Exception e) {
                    emitter.a(new Throwable());
                }
            });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 删除群公告
     */
    public static z<ObjectResult<Void>> deleteRoomNotice(String roomId, String noticeId) {
        return z.a((ac<ObjectResult<Void>>) emitter -> {
            LogUtil.i("开始网络请求：deleteRoomNotice()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("roomId", roomId);
            // Only the notice named by noticeId in this room is removed.
            params.put("noticeId", noticeId);

            // Uses GET with the notice id as a query parameter.
            HttpUtil.get().url(CoreManager.getConfig().ROOM_DELETE_NOTICE)
                    .params(params)
                    .build().execute(new BaseCallback<Void>(Void.class) {

                @Override
                public void onResponse(ObjectResult<Void> result) {
                    emitter.a(result);
                    emitter.E_();
                }

                @Override
                public void onError(Call call, Exception e) {
                    emitter.a(new Throwable());
                }
            });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 设置群消息屏蔽
     */
    public static z<ObjectResult<Void>> setRoomShieldMessage(String roomId, String isClose) {
        return z.a((ac<ObjectResult<Void>>) emitter -> {
            LogUtil.i("开始网络请求：setRoomShieldMessage()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("roomId", roomId);
            // isClose is sent as shieldMsg.
            params.put("shieldMsg", isClose);

            // The request goes to ROOM_SHIELD_MSG with the room and flag only.
            HttpUtil.get().url(CoreManager.getConfig().ROOM_SHIELD_MSG)
                    .params(params)
                    .build().execute(new BaseCallback<Void>(Void.class) {

                @Override
                public void onResponse(ObjectResult<Void> result) {
                    emitter.a(result);
                    emitter.E_();
                }

                @Override
                public void onError(Call call, Exception e) {
                    emitter.a(new Throwable());
                }
            });
        }).c(b_2.b()).a(a_2.a());
    }
}
