/*
 * Stores and reads dynamic-notification messages in a local SQLite table through an ORMLite Dao,
 * sharing one lazily built instance. Writes stamp the logged-in user's id (from CoreManager) into
 * toUserId, and every query plus the mark-all-read update filters on it. The two remove methods
 * instead filter on a caller-supplied user id. SQL errors are caught and printed, so list queries
 * return an empty list and single lookups return null rather than throwing. getReadData pages a
 * list already fetched by the query methods.
 */
package com.evrinia.yueliao.module_base.base.db.dao;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.base.db.bean.DynamicMessage;
import com.evrinia.yueliao.module_base.base.db.helper.SQLiteHelper;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * @function 动态消息提醒
 */
public class DynamicMessageDao {
    /**
     * ORMLite Dao for the DynamicMessage table, keyed by an Integer id, fetched once from the
     * shared database helper in the constructor.
     */
    private Dao<DynamicMessage, Integer> dao;

    // 实现单例模式
    private static volatile DynamicMessageDao instance;

    private DynamicMessageDao() {
        try {
            dao = SQLiteHelper.getDatabaseHelper().getDao(DynamicMessage.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 单例方法
     */
    public static DynamicMessageDao getInstance() {
        // Double-checked locking: the volatile read lets callers skip the lock once built, and the
        // second read inside the lock stops two threads from each creating an instance.
        DynamicMessageDao result = instance;
        if (result == null) {
            synchronized (RedPacketNoticeDao.class) {
                result = instance;
                if (result == null) {
                    result = new DynamicMessageDao();
                    instance = result;
                }
            }
        }
        return result;
    }

    /**
     * Clears the cached instance so the next getInstance call builds a new one and fetches the Dao
     * from the database helper again.
     */
    public static final void resetDao() {
        instance = null;
    }

    /**
     * 新增消息
     */
    public void insert(DynamicMessage dynamicMessage) {
        try {
            // 当前登录人的id
            String userId = CoreManager.getSelf(ModuleBase.getContext()).getUserId();
            // objectId holds a JSON object whose msgId becomes dynamicId, the key
            // getDynamicIdMessage filters on. Malformed JSON throws a fastjson exception, which
            // the SQLException catch below does not handle.
            if (!TextUtils.isEmpty(dynamicMessage.getObjectId())) {
                dynamicMessage.setDynamicId(JSONObject.parseObject(dynamicMessage.getObjectId()).getString("msgId"));
            }
            // Overwrites any existing toUserId, so the row belongs to whoever is logged in at
            // insert time. createOrUpdate then updates the row if its id already exists and
            // inserts it otherwise.
            dynamicMessage.setToUserId(userId);
            // 将动态消息插入或更新到本地数据库
            dao.createOrUpdate(dynamicMessage);
        } catch (SQLException e) {
            LogUtil.e("insert 动态消息 error:" + e.getSQLState());
            e.printStackTrace();
        }
    }

    /**
     * 按消息id查询当前用户的动态消息
     */
    public DynamicMessage getDynamicMessage(String messageId) {
        try {
            // 当前登录人的id
            String userId = CoreManager.getSelf(ModuleBase.getContext()).getUserId();
            PreparedQuery<DynamicMessage> prepare = dao.queryBuilder().where().eq("toUserId", userId).and().eq("messageId", messageId).prepare();
            // Returns the first match, or null when no row matches.
            DynamicMessage result = dao.queryForFirst(prepare);
            return result;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 查询所有的动态通知消息
     */
    public List<DynamicMessage> queryAll() {
        List<DynamicMessage> list = new ArrayList<DynamicMessage>();
        try {
            // 当前登录人的id
            String userId = CoreManager.getSelf(ModuleBase.getContext()).getUserId();
            // Passing false to orderBy sorts timeSend descending, so the newest messages come
            // first. The returned list is a fresh copy that stays empty on error.
            List<DynamicMessage> result = dao.queryBuilder().orderBy("timeSend", false).where().eq("toUserId", userId).query();
            if (result != null) {
                list.addAll(result);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    public void update(DynamicMessage dynamicMessage) {
        try {
            // 当前登录人的id
            String userId = CoreManager.getSelf(ModuleBase.getContext()).getUserId();
            // The update matches the row by its id, and toUserId is reset to the current user
            // first.
            dynamicMessage.setToUserId(userId);
            // 更新本地数据库中的动态消息
            dao.update(dynamicMessage);
        } catch (Exception e) {
            // The catch covers every Exception, so any failure here is only logged.
            LogUtil.e("查询所有动态通知消息 Exception:" + e.getMessage());
        }
    }

    /**
     * 删除用户的某条动态消息 （本地删除）
     *
     * @param messageId 要删除对象
     */
    public void removeDynamicMessage(String userId, String messageId) {
        try {

            DeleteBuilder<DynamicMessage, Integer> builder = dao.deleteBuilder();
            // Uses the given userId rather than the logged-in user, so rows of another account can
            // be removed.
            builder.where().eq("toUserId", userId).and().eq("messageId", messageId);
            dao.delete(builder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除用户的所有动态消息 （本地删除）
     */
    public void removeAllDynamicMessage(String userId) {
        try {

            DeleteBuilder<DynamicMessage, Integer> builder = dao.deleteBuilder();
            builder.where().eq("toUserId", userId);
            dao.delete(builder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询未读的消息
     */
    public List<DynamicMessage> queryUnRead() {
        List<DynamicMessage> list = new ArrayList<DynamicMessage>();
        try {
            // 当前登录人的id
            String userId = CoreManager.getSelf(ModuleBase.getContext()).getUserId();
            // Unread rows are stored with isRead = 0 and read rows with 1, matching the value
            // written by updateAllDynamicMessageRead.
            List<DynamicMessage> result = dao.queryBuilder().orderBy("timeSend", false).where().eq("isRead", 0).and().eq("toUserId", userId).query();
            if (result != null) {
                list.addAll(result);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 查询已读的消息
     */
    public List<DynamicMessage> queryAllRead() {
        List<DynamicMessage> list = new ArrayList<DynamicMessage>();
        try {
            // 当前登录人的id
            String userId = CoreManager.getSelf(ModuleBase.getContext()).getUserId();
            List<DynamicMessage> result = dao.queryBuilder().orderBy("timeSend", false).where().eq("isRead", 1).and().eq("toUserId", userId).query();
            if (result != null) {
                list.addAll(result);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 按动态id查询消息
     */
    public List<DynamicMessage> getDynamicIdMessage(String dynamicId) {
        List<DynamicMessage> list = new ArrayList<>();
        try {
            // 当前登录人的id
            String userId = CoreManager.getSelf(ModuleBase.getContext()).getUserId();
            List<DynamicMessage> result = dao.queryBuilder().orderBy("timeSend", false).where().eq("dynamicId", dynamicId).and().eq("toUserId", userId).query();
            if (result != null) {
                list.addAll(result);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 更改已读消息
     */
    public void updateAllDynamicMessageRead() {
        // This lookup runs outside the try, so a failure here propagates to the caller.
        String userId = CoreManager.getSelf(ModuleBase.getContext()).getUserId();
        UpdateBuilder<DynamicMessage, Integer> builder = dao.updateBuilder();
        try {
            builder.updateColumnValue("isRead", 1);
            // Issues one UPDATE statement that flips every unread row of the current user, rather
            // than loading and saving each message.
            builder.where().eq("toUserId", userId).and().eq("isRead", 0);
            dao.update(builder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param page  取得第几页的数据下标
     * @param count 每页数据条数
     * @param list  数据列表
     * @return 该页的数据，列表不足一页或页码非法时为null
     */
    public List<DynamicMessage> getReadData(int page, int count, List<DynamicMessage> list) {

        // Returns null when the whole list fits in a single page: for example, 10 items with count
        // 10 gives null.
        if (list.size() == 0 || list.size() <= count) {
            return null;
        } else {

            // num counts full pages and num2 the leftover items: 25 items with count 10 give num 2
            // and num2 5. A count of 0 with a non-empty list throws ArithmeticException here.
            int num = list.size() / count;   //商
            int num2 = list.size() % count;   //取余

            // Full page: page 1 of the 25-item example returns indexes 10 to 20. The result is a
            // subList view backed by the passed list.
            if (page < num) {
                int beginIndex = page * count;
                int endIndex = (page + 1) * count;
                if (endIndex >= list.size()) {
                    endIndex = list.size();
                }
                return list.subList(beginIndex, endIndex);
            } else {
                // The partial last page: page 2 of the example returns indexes 20 to 25. When
                // there is no remainder, no page with this index exists.
                if (page == num) {
                    if (num2 == 0) {
                        return null;
                    } else {
                        int beginIndex = page * count;
                        int endIndex = beginIndex + num2;
                        return list.subList(beginIndex, endIndex);
                    }
                } else {
                    // Any page past the last one, such as page 3 in the example, prints a message
                    // and returns null.
                    System.out.println("输入页面索引非法，列表最大页数为：" + num + "  输入的页面数为：" + page);
                    return null;
                }
            }
        }
    }


}
