/*
 * Keeps red packet notice rows for the logged-in user in an ORMLite table. Writes stamp each
 * bean's toUserId with the current login id. Every query, and the bulk read update, filters on
 * that same column, so rows stored for other accounts are not returned or changed. Queries sort by
 * timeSend with the newest first. Failures are printed or logged and swallowed; list queries then
 * return an empty list.
 */
package com.sk.weichat.yuewansdk.db.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.sk.weichat.MyApplication;
import com.sk.weichat.bean.redpacket.RedPacketNoticeBean;
import com.sk.weichat.ui.base.LoginUserHelper;
import com.sk.weichat.util.LogUtils;
import com.sk.weichat.yuewansdk.db.helper.SQLiteHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 提醒用户红包消息的bean的数据库操作
 */
public class RedPacketNoticeDao {
    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built instance.
     * resetDao sets it to null, so the next call builds a new one and fetches the Dao again.
     */
    private static volatile RedPacketNoticeDao instance;
    private Dao<RedPacketNoticeBean, Integer> dao;

    private RedPacketNoticeDao() {
        try {
            dao = SQLiteHelper.getDatabaseHelper().getDao(RedPacketNoticeBean.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    public static RedPacketNoticeDao getInstance() {
        RedPacketNoticeDao result = instance;
        if (result == null) {
            synchronized (RedPacketNoticeDao.class) {
                result = instance;
                if (result == null) {
                    result = new RedPacketNoticeDao();
                    instance = result;
                }
            }

        }
        return result;
    }

    public static final void resetDao() {
        instance = null;
    }

    public void insert(RedPacketNoticeBean bean) {
        try {
            // Whatever toUserId the caller set is replaced by the current login id before the row
            // is created or overwritten.
            bean.setToUserId(LoginUserHelper.getSelf(MyApplication.getInstance()).getUserId());
            dao.createOrUpdate(bean);
        } catch (SQLException e) {
            LogUtils.error("lzs", "insert 红包消息 error:" + e.getSQLState());
            e.printStackTrace();
        }
    }

    public List<RedPacketNoticeBean> queryAll() {
        List<RedPacketNoticeBean> list = new ArrayList<>();
        try {
            String loginId = LoginUserHelper.getSelf(MyApplication.getInstance()).getUserId();
            // Passing false to orderBy sorts descending, so the newest notice comes first.
            List<RedPacketNoticeBean> resultList = dao.queryBuilder().orderBy("timeSend", false)
                    .where().eq("toUserId", loginId).query();
            if (resultList != null) {
                list.addAll(resultList);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return list;
        }
        return list;
    }

    public void update(RedPacketNoticeBean bean) {
        try {
            bean.setToUserId(LoginUserHelper.getSelf(MyApplication.getInstance()).getUserId());
            dao.update(bean);
        } catch (Exception e) {
            LogUtils.error("lzs", "查询所有未读红包通知 Exception:" + e.getMessage());
        }
    }

    public List<RedPacketNoticeBean> queryUnRead() {
        List<RedPacketNoticeBean> list = new ArrayList<>();
        try {
            String loginId = LoginUserHelper.getSelf(MyApplication.getInstance()).getUserId();
            List<RedPacketNoticeBean> resultList = dao.queryBuilder().orderBy("timeSend", false)
                    .where().eq("isRead", 0).and().eq("toUserId", loginId)
                    .query();
            if (resultList != null) {
                list.addAll(resultList);
            }
        } catch (SQLException e) {
            LogUtils.error("lzs", "查询所有未读红包通知 SQLException:" + e.getErrorCode());
            e.printStackTrace();
            return list;
        }
        return list;
    }

    public void updateAllRePacketRead() {
        String loginId = LoginUserHelper.getSelf(MyApplication.getInstance()).getUserId();
        UpdateBuilder<RedPacketNoticeBean, Integer> updateBuilder = dao.updateBuilder();
        try {
            // This issues a single UPDATE that sets isRead to 1 on this user's rows that are still
            // 0. For example, three unread notices all become read in one call, and queryUnRead
            // then returns an empty list.
            updateBuilder.updateColumnValue("isRead", 1);
            updateBuilder.where().eq("toUserId", loginId).and().eq("isRead", 0);
            dao.update(updateBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
