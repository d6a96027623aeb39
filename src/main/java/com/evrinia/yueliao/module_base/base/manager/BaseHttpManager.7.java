package com.evrinia.yueliao.module_base.base.manager;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.LogUtils;
import com.evrinia.yueliao.module_base.BaseApplication;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.base.db.bean.Label;
import com.evrinia.yueliao.module_base.base.okhttp.callback.BaseCallback;
import com.evrinia.yueliao.module_base.base.okhttp.callback.ListCallback;
import com.evrinia.yueliao.module_base.base.okhttp.result.ArrayResult;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.base.okhttp.utils.HttpUtil;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.funtion.collection.CollectiionBean;
import com.evrinia.yueliao.module_base.funtion.game.GameBean;
import com.evrinia.yueliao.module_base.funtion.game.GameDataResult;
import com.evrinia.yueliao.module_base.funtion.game.GameFightBean;
import com.evrinia.yueliao.module_base.funtion.game.GameVerifyResult;
import com.evrinia.yueliao.module_base.funtion.game.download.DownloadManager;
import com.evrinia.yueliao.module_base.funtion.game.download.FileUtils;
import com.evrinia.yueliao.module_base.funtion.game.download.ZipUtils;
import io.reactivex.ac;
import io.reactivex.android.b.a_2;
import io.reactivex.b.g;
import io.reactivex.e.b_2;
import io.reactivex.z;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class BaseHttpManager {

    /**
     * Callback order in loadGame: when the server reports no update, only onLoadEnd runs.
     * Otherwise onLoadStart runs, then onLoadProgress values, then either onLoadCompleted followed
     * by onLoadEnd, or onLoadError. onLoadError never comes together with onLoadEnd, and its
     * argument may be null.
     */
    public interface LoadGameListener {
        void onLoadStart();//开始加载

        void onLoadProgress(int progress);//加载进度

        void onLoadCompleted(String gameId, String shareUrl);

        void onLoadError(Throwable e);

        void onLoadEnd();
    }

    /**
     * Checks the installed version against the server. When needed, it downloads the zip, checks
     * its MD5, saves the new version and unpacks it. The listener may be null, and every call to
     * it is guarded.
     */
    @SuppressLint("CheckResult")
    private static void loadGame(String gameId, String gameImgUrl, String shareUrl, String circleId, String isCompeteGame, String shikuRoomId, boolean isStart, final LoadGameListener loadGameListener) {
        //先判断是否安装游戏(version.json版本号判断)
        String versoinPath = DownloadManager.getGameFileDir() + File.separator + gameId + File.separator + "version.json";
        // An empty string here means version.json is missing or empty. The statistics step below
        // counts that case as a first download rather than an update.
        final String localVersion = getLocalVersion(versoinPath);
        getGameVerify(gameId, localVersion).b((g<ObjectResult<GameVerifyResult>>) result -> {
            if (result.getResultCode() == 1) {
                // Update flag 0 skips the download entirely, so onLoadStart is never called on
                // this path.
                if (result.getData().getUpdate() == 0) {//不用更新、直接到游戏首页
                    // With isStart false the caller only gets onLoadEnd, and nothing is opened.
                    if (isStart)
                        toGameWebActivity(gameId, gameImgUrl, shareUrl, circleId, isCompeteGame, shikuRoomId);
                    if (loadGameListener != null) {
                        loadGameListener.onLoadEnd();
                    }
                    LogUtil.i("download=========onLoadEnd...");
                    return;//没有版本更新信息
                } else {
                    //更新
                    if (loadGameListener != null) {
                        loadGameListener.onLoadStart();
                    }
                }
                final String fileUrl = result.getData().getFileUrl();
                // Without a file URL the listener sees onLoadError(null) right after onLoadStart.
                if (fileUrl == null) {
                    if (loadGameListener != null) {
                        loadGameListener.onLoadError(null);
                    }
                    return;//没有下载地址
                }
                //开始下载游戏内容
                DownloadManager.instance().startSingle(gameId, fileUrl, new DownloadManager.FileDownLoaderCallBack() {
                    @Override
                    public void downLoadProgress(com.liulishuo.filedownloader.a_2 task, int soFarBytesInt, int totalBytesInt) {
                        String fileName = task.r();
                        // Float math keeps int division from truncating to 0. For example, 512 of
                        // 2048 bytes gives 25.0, and 999 of 1000 gives 99.9, which the cast
                        // reports as 99. A total of 0 gives NaN or Infinity, which the cast turns
                        // into 0 or Integer.MAX_VALUE.
                        float percent = (soFarBytesInt / (float) totalBytesInt * 100);
                        LogUtil.i("download========" + fileName + "..." + soFarBytesInt + "/" + totalBytesInt + "..." + (int) percent);
                        if (loadGameListener != null) {
                            loadGameListener.onLoadProgress((int) percent);
                        }
                    }

                    @Override
                    public void downLoadCompleted(com.liulishuo.filedownloader.a_2 task) {
                        String fileName = task.r();
                        String path = task.p();
                        LogUtil.i("download=======" + fileName + ".." + path + "...downLoadCompleted:" + System.currentTimeMillis());
                        try {
                            if (loadGameListener != null) {
                                // This is sent before the hash check, so the bar reaches 100 even
                                // when the last progress value was truncated below it. A later MD5
                                // mismatch still ends in onLoadError.
                                loadGameListener.onLoadProgress(100);
                            }
                            // The zip is looked up by its file name inside the game folder, the
                            // same folder it is unpacked into below.
                            String zipPath = DownloadManager.getGameFileDir() + File.separator + gameId + File.separator + fileName;
                            // Despite the name, this is the hash of the downloaded local file. The
                            // server's value comes from getFileMd5().
                            String md5_server = FileUtils.getFileMD5(new File(zipPath));
                            LogUtil.i("download======" + md5_server + "..=.." + result.getData().getFileMd5());
                            // Both sides are lowercased so hex case alone cannot fail the match. A
                            // null hash on either side throws a NullPointerException, which the
                            // catch below reports through onLoadError(e).
                            String fileMD5 = md5_server.toLowerCase();
                            String serverMD5 = result.getData().getFileMd5().toLowerCase();//小写
                            if (TextUtils.equals(fileMD5, serverMD5)) {
                                //version.json 保存新版本号，解压覆盖旧文件
                                JSONObject object = new JSONObject();
                                // The saved version is what later checks read back through
                                // getLocalVersion and send to getGameVerify.
                                object.a("version", result.getData().getVersion());
                                FileUtils.saveFlieJson(object.toString(), versoinPath);
                                ZipUtils.UnZipFolder(zipPath, DownloadManager.getGameFileDir() + File.separator + gameId);
                                if (loadGameListener != null) {
                                    loadGameListener.onLoadCompleted(gameId, shareUrl);
                                    loadGameListener.onLoadEnd();
                                }
                            } else {
                                // A hash mismatch reports an error with no exception object.
                                // Nothing here deletes the zip or touches version.json.
                                if (loadGameListener != null) {
                                    loadGameListener.onLoadError(null);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtil.e("e.getMessage():" + e.getMessage());
                            if (loadGameListener != null) {
                                loadGameListener.onLoadError(e);
                            }
                        }
                        // This runs after every completed download, whether the hash matched,
                        // mismatched or threw. An empty local version logs a download event, and
                        // any other value logs an update event.
                        if (TextUtils.isEmpty(localVersion)) {
                            BaseApplication.getDao().addData("data_statistcal_tb", "Event_DownLoadGame", "39", gameId, "0", "0", "0", "0");
                        } else {
                            BaseApplication.getDao().addData("data_statistcal_tb", "Event_UpdateGame", "40", gameId, "0", "0", "0", "0");
                        }
                    }

                    @Override
                    public void downLoadError(com.liulishuo.filedownloader.a_2 task, Throwable e) {
                        // The error path records no statistics and never calls onLoadEnd.
                        LogUtil.i("download========downLoadError..." + e.getMessage());
                        if (loadGameListener != null) {
                            loadGameListener.onLoadError(e);
                        }
                    }
                });
            } else {
                // A result code other than 1 shows the server's message and reports
                // onLoadError(null).
                ToastUtil.showToast(ModuleBase.getContext(), result.getResultMsg());
                if (loadGameListener != null) {
                    loadGameListener.onLoadError(null);
                }
            }
        }, (g<Throwable>) throwable -> {
            // Any failure of the check itself shows a generic network toast. The throwable is not
            // passed on to the listener.
            ToastUtil.showErrorNet(ModuleBase.getContext());
            if (loadGameListener != null) {
                loadGameListener.onLoadError(null);
            }
        });
    }

    /**
     * 游戏大厅首页数据
     */
    public static z<ObjectResult<GameDataResult>> loadGameData(int pageIndex, int pageSize, String gameType) {
        // The request is built inside the lambda, so the access token and config URL are read each
        // time the lambda runs, not when this method is called. Every request method below has the
        // same shape: a response is passed to emitter.a and then E_() is called. An error is
        // rewrapped keeping only its message, so its type and stack trace are lost, and a null
        // message stays null.
        return z.a((ac<ObjectResult<GameDataResult>>) emitter -> {
            LogUtil.i("开始网络请求：loadGameData()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("pageIndex", String.valueOf(pageIndex));
            params.put("pageSize", String.valueOf(pageSize));
            // gameType travels under the parameter name gameId.
            params.put("gameId", gameType);
            HttpUtil.get().url(CoreManager.getConfig().GAME_QUERY_LIST)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<GameDataResult>(GameDataResult.class) {

                        @Override
                        public void onResponse(ObjectResult<GameDataResult> result) {
                            emitter.a(result);
                            emitter.E_();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.a(new Throwable(e.getMessage()));
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    public static void toGameWebActivity(String gameId, String gameImgUrl, String shareUrl, String circleId, String isCompeteGame, String shikuRoomId) {
        String gameUrl;
        // shareUrl is appended as given, with no URL encoding, so an & or # inside it changes how
        // the page splits its query.
        if (TextUtils.isEmpty(shareUrl)) {
            // Keep this in step with getGameUrl, which builds the same path without the share
            // parameter.
            gameUrl = "file:///" + DownloadManager.getGameFileDir() + File.separator + gameId + "/index.html";
        } else {//有邀请人
            gameUrl = "file:///" + DownloadManager.getGameFileDir() + File.separator + gameId + "/index.html?shareUrl=" + shareUrl;
        }
        LogUtils.c("toGameWebActivity---game---url----:" + gameUrl);
        com.alibaba.android.arouter.a.a_2.a().a("/game/GameWebActivity").withString("url", gameUrl).withString("gameId", gameId).withString("gameImgUrl", gameImgUrl).withString("circleId", circleId).withString("isCompeteGame", isCompeteGame).withString("shikuRoomId", shikuRoomId).navigation();
    }

    /**
     * Unlike toGameWebActivity, the page URL is used as passed rather than built from the local
     * game folder. messageId and the serialized game are added to the extras.
     */
    public static void toGameUrlWebActivity(GameBean game, String gameId, String gameImgUrl, String gameUrl, String circleId, String isCompeteGame, String shikuRoomId, String messageId) {
        LogUtils.c("toGameWebActivity---game---url----:" + gameUrl);
        com.alibaba.android.arouter.a.a_2.a().a("/game/GameWebActivity").withString("url", gameUrl).withString("gameId", gameId).withString("gameImgUrl", gameImgUrl).withString("circleId", circleId).withString("isCompeteGame", isCompeteGame).withString("shikuRoomId", shikuRoomId).withString("messageId", messageId).withSerializable("game", game).navigation();
    }

    /**
     * 校验游戏版本
     */
    public static z<ObjectResult<GameVerifyResult>> getGameVerify(String gameId, String localVersion) {
        return z.a((ac<ObjectResult<GameVerifyResult>>) emitter -> {
            LogUtil.i("开始网络请求：getGameVerify()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("gameId", gameId);
            // localVersion is an empty string when nothing is installed, and it is still sent.
            params.put("version", localVersion);
            HttpUtil.get().url(CoreManager.getConfig().GAME_VERIFY)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<GameVerifyResult>(GameVerifyResult.class) {

                        @Override
                        public void onResponse(ObjectResult<GameVerifyResult> result) {
                            emitter.a(result);
                            emitter.E_();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.a(new Throwable(e.getMessage()));
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 上传游戏对战结果
     */
    private z<ObjectResult<Void>> uploadGameInfo(String gameId, String winUserId, String loserUserId) {
        return z.a((ac<ObjectResult<Void>>) emitter -> {
            LogUtil.i("开始网络请求：uploadGameInfo()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("gameId", gameId);
            params.put("winUserId", winUserId);
            params.put("loserUserId", loserUserId);
            // This is the only request in the class sent as POST; all others are GET.
            HttpUtil.post().url(CoreManager.getConfig().GMAE_INFO_URL)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<Void>(Void.class) {

                        @Override
                        public void onResponse(ObjectResult<Void> result) {
                            emitter.a(result);
                            emitter.E_();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.a(new Throwable(e.getMessage()));
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 获取战绩
     */
    public static z<ArrayResult<GameFightBean>> getGameFightRecord() {
        return z.a((ac<ArrayResult<GameFightBean>>) emitter -> {
            LogUtil.i("开始网络请求：getGameFightRecord()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            HttpUtil.get().url(CoreManager.getConfig().GAME_FIGHT_RECORD)
                    .params(params)
                    .build()
                    .execute(new ListCallback<GameFightBean>(GameFightBean.class) {

                        @Override
                        public void onResponse(ArrayResult<GameFightBean> result) {
                            emitter.a(result);
                            emitter.E_();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.a(new Throwable(e.getMessage()));
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * This is the same path toGameWebActivity builds when there is no share URL.
     */
    public static String getGameUrl(String gameId) {
        return "file:///" + DownloadManager.getGameFileDir() + File.separator + gameId + "/index.html";
    }

    /**
     * Returns "" for an empty url and the url unchanged for an empty state. Otherwise state is
     * added under both state and roomId: "game/index.html" with "42" becomes
     * "game/index.html?state=42&roomId=42". Nothing is inserted before the new pair when a "?" is
     * present, so a url with a query must end in "?" or "&". For example, "a?x=1&" becomes
     * "a?x=1&state=42&roomId=42".
     */
    public static String getGameRoomUrL(String url, String state) {
        if (TextUtils.isEmpty(url)) {
            return "";
        } else {
            if (TextUtils.isEmpty(state)) {
                return url;
            }
            String url_state = "";
            if (url.contains("?")) {
                url_state = url + "state=" + state + "&roomId=" + state;
            } else {
                url_state = url + "?state=" + state + "&roomId=" + state;
            }
            return url_state;
        }
    }

    /**
     * Same rules as getGameRoomUrL, but only state is added: "game/index.html" with "42" gives
     * "game/index.html?state=42".
     */
    public static String getGameStateUrL(String url, String state) {
        if (TextUtils.isEmpty(url)) {
            return "";
        } else {
            if (TextUtils.isEmpty(state)) {
                return url;
            }
            String url_state = "";
            if (url.contains("?")) {
                url_state = url + "state=" + state;
            } else {
                url_state = url + "?state=" + state;
            }
            return url_state;
        }
    }

    /**
     * A missing or empty file gives "", which loadGame reads as a first install.
     */
    public static String getLocalVersion(String versoinPath) {
        String data = FileUtils.readFileJson(versoinPath);
        return !TextUtils.isEmpty(data)
                ? com.alibaba.fastjson.a_2.c(data).x("version")
                : "";
    }

    public static z<ObjectResult<CollectiionBean>> removeCollectiion(String emojiId) {
        return z.a((ac<ObjectResult<CollectiionBean>>) emitter -> {
            LogUtil.i("开始网络请求：removeCollectiion()");
            HashMap<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("emojiId", emojiId);
            // This request takes its URL from requireConfig with a context, unlike the label
            // requests, which use getConfig().
            HttpUtil.get().url(CoreManager.requireConfig(ModuleBase.getContext()).Collection_REMOVE)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<CollectiionBean>(CollectiionBean.class) {
                        @Override
                        public void onResponse(ObjectResult<CollectiionBean> result) {
                            emitter.a(result);
                            emitter.E_();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.a(new Throwable(e.getMessage()));
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    public static z<ObjectResult<Label>> addLabel(String labelName) {
        return z.a((ac<ObjectResult<Label>>) emitter -> {
            LogUtil.i("开始网络请求：addLabel()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            // The label name goes out under the key groupName.
            params.put("groupName", labelName);
            HttpUtil.get().url(CoreManager.getConfig().FRIENDGROUP_ADD)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<Label>(Label.class) {
                        @Override
                        public void onResponse(ObjectResult<Label> result) {
                            emitter.a(result);
                            emitter.E_();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.a(new Throwable(e.getMessage()));
                        }
                    });

        }).c(b_2.b()).a(a_2.a());
    }

    public static z<ObjectResult<Label>> updateLabelName(String lableId, String labelName) {
        return z.a((ac<ObjectResult<Label>>) emitter -> {
            LogUtil.i("开始网络请求：updateLabelName()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            // groupId carries the label id.
            params.put("groupId", lableId);
            params.put("groupName", labelName);
            HttpUtil.get().url(CoreManager.getConfig().FRIENDGROUP_UPDATE)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<Label>(Label.class) {

                        @Override
                        public void onResponse(ObjectResult<Label> result) {
                            emitter.a(result);
                            emitter.E_();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.a(new Throwable(e.getMessage()));
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 设置 labelId 标签下的用户列表
     *
     * @param labelId
     * @param userIdListStr
     */
    public static z<ObjectResult<Label>> updateUserListToLabel(String labelId, String userIdListStr) {
        return z.a((ac<ObjectResult<Label>>) emitter -> {
            LogUtil.i("开始网络请求：updateUserListToLabel()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("groupId", labelId);
            // userIdListStr is passed through as one string; this method does no splitting or
            // joining.
            params.put("userIdListStr", userIdListStr);
            HttpUtil.get().url(CoreManager.getConfig().FRIENDGROUP_UPDATEGROUPUSERLIST)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<Label>(Label.class) {

                        @Override
                        public void onResponse(ObjectResult<Label> result) {
                            emitter.a(result);
                            emitter.E_();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.a(new Throwable(e.getMessage()));
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * toUserId 从哪个标签移除，添加到 groupIdStr 标签
     *
     * @param toUserId
     */
    public static z<ObjectResult<Label>> updateAllLabelfromUserId(String toUserId, String groupIdStr) {
        return z.a((ac<ObjectResult<Label>>) emitter -> {
            LogUtil.i("开始网络请求：updateAllLabelfromUserId()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("toUserId", toUserId);
            params.put("groupIdStr", groupIdStr);
            HttpUtil.get().url(CoreManager.getConfig().FRIENDGROUP_UPDATEFRIEND)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<Label>(Label.class) {
                        @Override
                        public void onResponse(ObjectResult<Label> result) {
                            emitter.a(result);
                            emitter.E_();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.a(new Throwable(e.getMessage()));
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    public static z<ObjectResult<Void>> uploadVivoPushRegId(String pushRegId) {
        return z.a((ac<ObjectResult<Void>>) emitter -> {
            LogUtil.i("开始网络请求：uploadVivoPushRegId()");
            Map<String, String> params = new HashMap<>();
            // Each push ID upload sends its own fixed deviceId and its own key for the ID: pushId
            // here, and regId and token in the two methods below. Keep each pair together when
            // changing one.
            params.put("pushId", pushRegId);
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("deviceId", "5");

            HttpUtil.get().url(CoreManager.getConfig(ModuleBase.getContext()).configVi)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<Void>(Void.class) {

                        @Override
                        public void onResponse(ObjectResult<Void> result) {
                            emitter.a(result);
                            emitter.E_();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.a(new Throwable(e.getMessage()));
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 上传小米的推送ID
     *
     * @param xmPushRegId
     */
    public static z<ObjectResult<Void>> uploadMiPushRegId(String xmPushRegId) {
        return z.a((ac<ObjectResult<Void>>) emitter -> {
            LogUtil.i("开始网络请求：uploadMiPushRegId()");
            Map<String, String> params = new HashMap<>();
            params.put("regId", xmPushRegId);
            // Here and in the next method the token comes from requireSelfStatus, while the other
            // requests use getSelfStatus.
            params.put("access_token", CoreManager.requireSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("deviceId", "1");

            HttpUtil.get().url(CoreManager.getConfig(ModuleBase.getContext()).configMi)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<Void>(Void.class) {

                        @Override
                        public void onResponse(ObjectResult<Void> result) {
                            emitter.a(result);
                            emitter.E_();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.a(new Throwable(e.getMessage()));
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 上传华为的推送ID
     *
     * @param token
     */
    public static z<ObjectResult<Void>> uploadHuaweiPushRegId(String token, String adress) {
        return z.a((ac<ObjectResult<Void>>) emitter -> {
            LogUtil.i("开始网络请求：uploadHuaweiPushRegId()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.requireSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("token", token);
            // The key is spelled adress in the request, so renaming it changes what the server
            // receives.
            params.put("adress", adress);
            params.put("deviceId", "3");

            HttpUtil.get().url(CoreManager.getConfig(ModuleBase.getContext()).configHw)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<Void>(Void.class) {

                        @Override
                        public void onResponse(ObjectResult<Void> result) {
                            emitter.a(result);
                            emitter.E_();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.a(new Throwable(e.getMessage()));
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

}
