/*
 * Keeps the local group table in step with server room data, through a lazily built singleton that
 * holds one ORMLite Dao for Group rows keyed by String. Reads filter rows by status, jId, roomId
 * or the offline-push flag, and single-field writes all go through updateColumnValue. The
 * createOrUpdate paths turn a MucRoomBean into a Group by loading the stored row by jId, or making
 * a new one. They overlay the server fields and also write per-room flags to shared preferences
 * via SPUtils and ModuleBase.saveGroupPartStatus. Most SQLExceptions are printed and swallowed, so
 * callers see an empty list, null, false or no change rather than an exception.
 */
package com.evrinia.yueliao.module_base.base.db.dao;

import android.text.TextUtils;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.Dao.CreateOrUpdateStatus;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.PreparedUpdate;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.DatabaseConnection;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.base.crash.ReportUtil;
import com.evrinia.yueliao.module_base.base.db.bean.Group;
import com.evrinia.yueliao.module_base.base.db.bean.RoomMember;
import com.evrinia.yueliao.module_base.base.db.helper.SQLiteHelper;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.util.sp.SPUtils;
import com.evrinia.yueliao.module_base.base.util.tools.TimeUtil;
import com.evrinia.yueliao.module_base.funtion.message.bean.MucRoomBean;
import com.evrinia.yueliao.module_base.funtion.message.bean.MucRoomMembereBean;

import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.ArrayList;
import java.util.List;

public class GroupDao {
    /**
     * Volatile, so the double-checked locking in getInstance never hands another thread a
     * half-built instance; resetDao sets it back to null.
     */
    private static volatile GroupDao mInstance;

    /**
     * Stays null if getDao throws in the constructor, because that exception is only printed.
     */
    private Dao<Group, String> mGroupDao;

    private GroupDao() {
        try {
            mGroupDao = SQLiteHelper.getDatabaseHelper().getDao(Group.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The first null check avoids taking the lock once the instance exists, and the second stops
     * two threads that both saw null from each building a Dao.
     */
    public static final GroupDao getInstance() {
        if (mInstance == null) {
            synchronized (GroupDao.class) {
                if (mInstance == null) {
                    mInstance = new GroupDao();
                }
            }
        }
        return mInstance;
    }

    /**
     * The next getInstance call builds a new GroupDao and fetches a fresh Dao from SQLiteHelper.
     * Instances already handed out keep their old Dao.
     */
    public static final void resetDao() {
        mInstance = null;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        OpenHelperManager.releaseHelper();
    }

    /**
     * Wraps the keyword in % on both sides, so "abc" matches any roomName containing abc; % or _
     * typed in the keyword also act as LIKE wildcards. A null keyword becomes the literal text
     * null, through string concatenation. Only rows with status 0 are searched.
     */
    public List<Group> getRoomsByRoomName(String keyword) {
        List<Group> groups = new ArrayList<>();
        try {
            Where<Group, String> where = mGroupDao.queryBuilder().where()
                    .eq("status", 0).and()
                    .like("roomName", "%" + keyword + "%");
            PreparedQuery<Group> preparedQuery = where.prepare();
            groups = mGroupDao.query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return groups;
    }

    /**
     * Same query shape as getAllRooms, but it also accepts status 3. On a query error the empty
     * list created first is returned.
     */
    public List<Group> getAvailableRooms() {
        List<Group> groups = new ArrayList<>();
        try {
            Where<Group, String> where = mGroupDao.queryBuilder().where()
                    .eq("status", 0).or()
                    .eq("status", 3);
            PreparedQuery<Group> preparedQuery = where.prepare();
            groups = mGroupDao.query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return groups;
    }

    /**
     * Despite the method name, it saves a Group row. Returns true when ORMLite reports the row as
     * inserted or updated, and false when neither happened or a SQLException was thrown.
     */
    public boolean createOrUpdateFriend(Group group) {
        boolean isSucceed = false;
        try {
            CreateOrUpdateStatus createOrUpdateStatus = mGroupDao.createOrUpdate(group);
            if (createOrUpdateStatus.isCreated() || createOrUpdateStatus.isUpdated()) {
                isSucceed = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            isSucceed = false;
        }
        return isSucceed;
    }

    /**
     * Looks up by the jId column. queryForFirst yields null when no row matches, and a query error
     * also leaves the result null, so callers can't tell the two apart.
     */
    public Group getGroup(String jid) {
        Group group = null;
        try {
            Where<Group, String> where = mGroupDao.queryBuilder().where().eq("jId", jid);
            PreparedQuery<Group> preparedQuery = where.prepare();
            group = mGroupDao.queryForFirst(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return group;
    }

    /**
     * 通过roomId查询数据库
     */
    public Group getRoomIdToGroup(String roomId) {
        Group group = null;
        try {
            // Same pattern as getGroup, but it matches the roomId column, which
            // createOrUpdateGroup fills from MucRoomBean.getId rather than from the jid.
            Where<Group, String> where = mGroupDao.queryBuilder().where().eq("roomId", roomId);
            PreparedQuery<Group> preparedQuery = where.prepare();
            group = mGroupDao.queryForFirst(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return group;
    }

    /**
     * Get all offline no pushMsg groups.
     */
    public List<Group> getAllOfflineNoPushMsgGroups() {
        List<Group> groupList = new ArrayList<>();
        try {
            // Selects rows whose offlineNoPushMsg is exactly 1, the value
            // updateOfflineNoPushMsgStatus or the createOrUpdate paths store from the member data.
            Where<Group, String> where = mGroupDao.queryBuilder().where().eq("offlineNoPushMsg", 1);
            PreparedQuery<Group> preparedQuery = where.prepare();
            groupList = mGroupDao.query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return groupList;
    }

    /**
     * Deletes every row whose jId equals the argument. If no row matches, nothing is removed, and
     * errors are only printed.
     */
    public void deleteGroup(String jid) {
        try {
            DeleteBuilder<Group, String> deleteBuilder = mGroupDao.deleteBuilder();
            deleteBuilder.where().eq("jId", jid);
            PreparedDelete<Group> preparedStmt = deleteBuilder.prepare();
            mGroupDao.delete(preparedStmt);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<Group> getAllRooms() {
        List<Group> groups = new ArrayList<>();
        try {
            // Only status 0 rows are returned. getAvailableRooms is the variant that also includes
            // status 3.
            Where<Group, String> where = mGroupDao.queryBuilder().where()
                    .eq("status", 0);
            PreparedQuery<Group> preparedQuery = where.prepare();
            groups = mGroupDao.query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return groups;
    }

    /**
     * Each update* wrapper from here down is a one-line call into updateColumnValue, so its roomId
     * argument is matched against the jId column, not the roomId column.
     */
    public void updateGroupNoticeTime(String roomId, long noticeTime) {
        updateColumnValue(roomId, "noticeTime", noticeTime);
    }

    public void updateGroupNotice(String roomId, String notice) {
        updateColumnValue(roomId, "notice", notice);
    }

    public void updateRoomMyNickName(String roomId, String nickName) {
        updateColumnValue(roomId, "roomMyNickName", nickName);
    }

    public void updateGroupStatus(String roomId, int status) {
        updateColumnValue(roomId, "status", status);
    }

    public void updateRoomName(String roomId, String roomName) {
        updateColumnValue(roomId, "roomName", roomName);
    }

    public void updateAtMeStatus(String roomId, int isAtMe) {
        updateColumnValue(roomId, "isAtMe", isAtMe);
    }

    public void updateGroupMemberNum(String roomId, int groupMemberNum) {
        updateColumnValue(roomId, "groupMemberNum", groupMemberNum);
    }

    public void updateRoomTalkTime(String roomId, long roomTalkTime) {
        updateColumnValue(roomId, "roomTalkTime", roomTalkTime);
    }

    public void updateAllowUploadFile(String roomId, int allowUploadFile) {
        updateColumnValue(roomId, "allowUploadFile", allowUploadFile);
    }

    public void updateDraftContent(String roomId, String draftContent) {
        updateColumnValue(roomId, "draftContent", draftContent);
    }

    /**
     * 创建者Id
     */
    public void updateRoomCreateUserId(String roomId, String createUserId) {
        updateColumnValue(roomId, "createUserId", createUserId);
    }

    /**
     * Stores the current TimeUtil.sk_time_current_time() value, and resetTopTime stores 0 in the same column.
     */
    public void updateTopTime(String roomId) {
        updateColumnValue(roomId, "topTime", TimeUtil.sk_time_current_time());
    }

    public void resetTopTime(String roomId) {
        updateColumnValue(roomId, "topTime", 0);
    }

    /**
     * 更新 该群是否离线不接受通知
     */
    public void updateOfflineNoPushMsgStatus(String roomId, int offlineNoPushMsg) {
        updateColumnValue(roomId, "offlineNoPushMsg", offlineNoPushMsg);
    }

    /**
     * 更新数据库中某字段
     *
     * @param columnName  字段名
     * @param columnValue 字段值
     */
    private void updateColumnValue(String roomId, String columnName, Object columnValue) {
        // The builder is created outside the try, so it is obtained even when preparing the
        // statement fails. The catch only covers building and running the update.
        UpdateBuilder<Group, String> updateBuilder = mGroupDao.updateBuilder();
        try {
            updateBuilder.updateColumnValue(columnName, columnValue);
            // Filters on jId with the value passed in as roomId. If no row has that jId, the
            // update touches zero rows and reports nothing.
            updateBuilder.where().eq("jId", roomId);
            PreparedUpdate<Group> preparedStmt = updateBuilder.prepare();
            mGroupDao.update(preparedStmt);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void createOrUpdateGroup(MucRoomBean mucRoom) {
        Group group = null;
        // A query failure is printed and leaves group null, so the code below then builds a fresh
        // Group, and createOrUpdate treats that like a new row.
        QueryBuilder<Group, String> queryBuilder = mGroupDao.queryBuilder();
        try {
            queryBuilder.where().eq("jId", mucRoom.getJid());
            PreparedQuery<Group> preparedQuery = queryBuilder.prepare();
            group = mGroupDao.queryForFirst(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // A new Group carries only the jId plus the fields set below. Columns not assigned here
        // keep Group's default values when it is saved.
        if (group == null) {
            group = new Group();
            group.setjId(mucRoom.getJid());
        }

        // The group settings and preferences are written before the database save, so they are updated
        // even if createOrUpdate fails.
        ModuleBase.saveGroupPartStatus(mucRoom.getJid(),
                mucRoom.getShowRead(),
                mucRoom.getAllowSendCard(),
                mucRoom.getAllowConference(),
                mucRoom.getAllowSpeakCourse(),
                mucRoom.getTalkTime());

        // The shield preference key joins the jid and the current user's id, so each account on
        // the device keeps its own flag. Any nonzero shieldMsg is stored as true.
        if (mucRoom.getMember() != null) {
            SPUtils.putBoolean(ModuleBase.getContext(), "shield_group_msg"
                    + mucRoom.getJid() + CoreManager.getSelf(ModuleBase.getContext()).getUserId(), mucRoom.getMember().getShieldMsg() != 0);
        } else {
            // 没有自己的成员信息时, 状态设为1
            group.setStatus(1);
        }
        SPUtils.putBoolean(ModuleBase.getContext(), "is_allow_normal_send_upload" +
                mucRoom.getJid(), mucRoom.getAllowUploadFile() == 1);
        SPUtils.putBoolean(ModuleBase.getContext(), "is_need_owner_allow_normal_invite_friend" +
                mucRoom.getJid(), mucRoom.getIsNeedVerify() == 1);
        group.setShowRead(mucRoom.getShowRead());
        group.setAllowSendCard(mucRoom.getAllowSendCard());
        // This room-wide talk time is overwritten further down when member data is present. For
        // example, room talkTime 100 with member talkTime 0 ends up stored as 0.
        group.setRoomTalkTime(mucRoom.getTalkTime());  // 整场禁言
        group.setJoinGroup(mucRoom.getIsNeedVerify());  // 是否需要群主同意加群
        group.setAllowUploadFile(mucRoom.getAllowUploadFile());  // 是否允许成员上传文件(群文件)
        group.setRoomName(mucRoom.getName());
        group.setDescribe(mucRoom.getDesc());
        group.setHeadImg(mucRoom.getoGroupHeads());
        group.setRoomType(mucRoom.getIsLook());
        group.setGroupMemberNum(mucRoom.getUserSize());
        // roomId gets the server id, while jId keeps the jid. getRoomIdToGroup searches by the
        // first, and the update and delete helpers search by the second.
        group.setRoomId(mucRoom.getId());
        group.setCreateUserId(mucRoom.getUserId());
        group.setChatRecordTimeOut(mucRoom.getChatRecordTimeOut());
        MucRoomMembereBean mucRoomMember = mucRoom.getMember();
        if (mucRoomMember != null) {
            group.setRoomMyNickName(mucRoomMember.getNickName());
            group.setRoomTalkTime(mucRoomMember.getTalkTime());  // 个人禁言
            group.setOfflineNoPushMsg(mucRoomMember.getOfflineNoPushMsg());
            group.setShieldGroup(mucRoomMember.getShieldMsg());
        }

        // The result of createOrUpdate is ignored, so callers get no signal that the save failed.
        // The preferences written above stay in place either way.
        try {
            mGroupDao.createOrUpdate(group);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 把群列表批量保存到数据库中
     */
    public boolean createOrUpdateGroupList(List<MucRoomBean> mucRoomList) {
        // Only true after every row is written and the savepoint is committed. An empty list
        // commits nothing and still returns true.
        boolean ret = false;
        LogUtil.i("loadRoomList=======" + "获取群列表数据loadRoomList()开始保存群组1" + Thread.currentThread() + "时间：" + System.currentTimeMillis());
        // Builds all merged rows before the transaction opens, so the per-room lookups and the
        // preference writes happen outside it and are not undone by a rollback. The list must not
        // be null, because getGroupList iterates it directly.
        List<Group> groupList = getGroupList(mucRoomList);
        LogUtil.i("loadRoomList=======" + "获取群列表数据loadRoomList()开始保存群组2" + Thread.currentThread() + "时间：" + System.currentTimeMillis());
        try {
            // startThreadConnection binds one connection to this thread, so every createOrUpdate
            // in the loop runs inside the same savepoint. endThreadConnection in the finally block
            // releases it on both success and failure.
            DatabaseConnection conn = mGroupDao.startThreadConnection();
            Savepoint savepoint = conn.setSavePoint(null);
            try {
                for (Group group : groupList) {
                    mGroupDao.createOrUpdate(group);
                }
                conn.commit(savepoint);
            } catch (SQLException e) {
                // Rolling back discards rows already written in this batch, so the table is left
                // as it was before the call. The exception is then rethrown, so the outer catch
                // reports it and ret stays false.
                conn.rollback(savepoint);
                throw e;
            } finally {
                mGroupDao.endThreadConnection(conn);
            }
            ret = true;
            LogUtil.i("loadRoomList=======" + "获取群列表数据loadRoomList()开始保存群组3" + Thread.currentThread() + "时间：" + System.currentTimeMillis());
        } catch (SQLException e) {
            e.printStackTrace();
            ReportUtil.post("数据库批量保存群组列表错误:" + e.getMessage());
        }
        return ret;
    }

    /**
     * 把MucRoomList转成Group List
     */
    public List<Group> getGroups(List<MucRoomBean> mucRoomList) {
        List<Group> groups = new ArrayList<>();
        if (mucRoomList != null && mucRoomList.size() > 0) {
            for (int i = 0; i < mucRoomList.size(); i++) {
                MucRoomBean mucRoom = mucRoomList.get(i);
                if (mucRoom != null) {
                    Group group = new Group();
                    group.setRoomName(mucRoom.getName());
                    group.setjId(mucRoom.getJid());
                    group.setDescribe(mucRoom.getDesc());
                    group.setHeadImg(mucRoom.getoGroupHeads());
                    group.setRoomType(mucRoom.getIsLook());
                    group.setGroupMemberNum(mucRoom.getUserSize());
                    group.setRoomId(mucRoom.getId());
                    group.setCreateUserId(mucRoom.getUserId());
                    group.setChatRecordTimeOut(mucRoom.getChatRecordTimeOut());
                    MucRoomMembereBean mucRoomMember = mucRoom.getMember();
                    if (mucRoomMember != null) {
                        group.setRoomMyNickName(mucRoomMember.getNickName());  // 自己的名片
                        group.setRoomTalkTime(mucRoomMember.getTalkTime());  // 个人禁言
                        group.setOfflineNoPushMsg(mucRoomMember.getOfflineNoPushMsg());
                    }
                    groups.add(group);
                }
            }
        }
        return groups;
    }

    /**
     * Performs the same per-room merge as createOrUpdateGroup, except that it also copies the last
     * notice text. When member data is absent, it leaves status as loaded instead of setting it to
     * 1.
     */
    private List<Group> getGroupList(List<MucRoomBean> mucRoomList) {
        List<Group> groups = new ArrayList<>();
        for (MucRoomBean mucRoom : mucRoomList) {
            if (mucRoom == null) {
                continue;
            }
            Group group = null;
            QueryBuilder<Group, String> queryBuilder = mGroupDao.queryBuilder();
            try {
                queryBuilder.where().eq("jId", mucRoom.getJid());
                PreparedQuery<Group> preparedQuery = queryBuilder.prepare();
                // A lookup error is only printed and falls through to a new Group, so that room's
                // stored columns not set here are replaced by defaults when the batch saves.
                group = mGroupDao.queryForFirst(preparedQuery);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            if (group == null) {
                group = new Group();
                group.setjId(mucRoom.getJid());
            }

            ModuleBase.saveGroupPartStatus(mucRoom.getJid(),
                    mucRoom.getShowRead(),
                    mucRoom.getAllowSendCard(),
                    mucRoom.getAllowConference(),
                    mucRoom.getAllowSpeakCourse(),
                    mucRoom.getTalkTime());

            if (mucRoom.getMember() != null) {
                SPUtils.putBoolean(ModuleBase.getContext(), "shield_group_msg" + mucRoom.getJid() +
                        CoreManager.getSelf(ModuleBase.getContext()).getUserId(), mucRoom.getMember().getShieldMsg() != 0);
            }
            SPUtils.putBoolean(ModuleBase.getContext(),
                    "is_allow_normal_send_upload" + mucRoom.getJid(),
                    mucRoom.getAllowUploadFile() == 1);
            //  这里也要判断群主是不是让全体群成员拥有邀请朋友进群功能啊
            SPUtils.putBoolean(ModuleBase.getContext(),
                    "is_need_owner_allow_normal_invite_friend" + mucRoom.getJid(),
                    mucRoom.getIsNeedVerify() == 1);
            group.setShowRead(mucRoom.getShowRead());
            group.setAllowSendCard(mucRoom.getAllowSendCard());
            group.setRoomTalkTime(mucRoom.getTalkTime());  // 整场禁言
            group.setJoinGroup(mucRoom.getIsNeedVerify());  // 是否需要群主同意加群
            group.setAllowUploadFile(mucRoom.getAllowUploadFile());  // 是否允许成员上传文件(群文件)
            group.setRoomName(mucRoom.getName());
            group.setDescribe(mucRoom.getDesc());
            group.setHeadImg(mucRoom.getoGroupHeads());
            group.setRoomType(mucRoom.getIsLook());
            group.setGroupMemberNum(mucRoom.getUserSize());
            group.setRoomId(mucRoom.getId());
            group.setCreateUserId(mucRoom.getUserId());

            // 获取群公告
            MucRoomBean.Notice lastNotice = mucRoom.getLastNotice();
            // The notice is only overwritten when the server sends one. Otherwise a notice already
            // stored on the loaded row is kept.
            if (lastNotice != null) {
                group.setNotice(lastNotice.getText());
            }
            group.setChatRecordTimeOut(mucRoom.getChatRecordTimeOut());
            MucRoomMembereBean mucRoomMember = mucRoom.getMember();
            if (mucRoomMember != null) {
                group.setRoomMyNickName(mucRoomMember.getNickName());  // 自己的名片
                group.setRoomTalkTime(mucRoomMember.getTalkTime());  // 个人禁言
                group.setOfflineNoPushMsg(mucRoomMember.getOfflineNoPushMsg());
                group.setShieldGroup(mucRoomMember.getShieldMsg());
            }
            // Logs once per room, so a list of N rooms writes N such lines between the second and
            // third batch log lines.
            LogUtil.i("loadRoomList=======" + "获取群列表数据loadRoomList()开始保存群组114" + Thread.currentThread() + "时间：" + System.currentTimeMillis());
            groups.add(group);
        }
        return groups;
    }

    /**
     * 保存一个群聊的所有群成员信息
     */
    private void updateRoomMember(final MucRoomBean mucRoom) {
        ModuleBase.saveGroupPartStatus(mucRoom.getJid(),
                mucRoom.getShowRead(),
                mucRoom.getAllowSendCard(),
                mucRoom.getAllowConference(),
                mucRoom.getAllowSpeakCourse(),
                mucRoom.getTalkTime());
        //  这里也要判断群主是不是让全体群成员拥有邀请朋友进群功能啊
        SPUtils.putBoolean(ModuleBase.getContext(), "is_need_owner_allow_normal_invite_friend" +
                mucRoom.getJid(), mucRoom.getIsNeedVerify() == 1);
        SPUtils.putBoolean(ModuleBase.getContext(), "is_allow_normal_send_upload" +
                mucRoom.getJid(), mucRoom.getAllowUploadFile() == 1);

        final List<RoomMember> list = new ArrayList<>();
        if (mucRoom.getMembers() != null) {
            if (mucRoom.getMember() != null) {
                SPUtils.putBoolean(ModuleBase.getContext(),
                        "shield_group_msg" + mucRoom.getJid() +
                                CoreManager.getSelf(ModuleBase.getContext()).getUserId(),
                        mucRoom.getMember().getShieldMsg() == 0 ? false : true);
            }
            for (int j = 0; j < mucRoom.getMembers().size(); j++) {
                RoomMember member = new RoomMember();
                member.setRoomId(mucRoom.getId());
                member.setUserId(mucRoom.getMembers().get(j).getUserId());
                member.setUserName(mucRoom.getMembers().get(j).getNickName());
                String remarkName = mucRoom.getMembers().get(j).getRemarkName();
                // TextUtils.isEmpty is true for both null and "", so a member without a remark
                // gets their nick name as card name.
                if (TextUtils.isEmpty(remarkName)) {
                    //更新userCard
                    member.setCardName(mucRoom.getMembers().get(j).getNickName());
                } else {
                    member.setCardName(mucRoom.getMembers().get(j).getRemarkName());
                }
                member.setRole(mucRoom.getMembers().get(j).getRole());
                member.setCreateTime(mucRoom.getMembers().get(j).getCreateTime());
                list.add(member);
            }
        }
        // Member rows are saved one by one on a new background thread, so this method returns
        // before they reach the database, and nothing reports when the saves finish or fail. The
        // list is fully built before the thread starts and is not changed afterwards.
        new Thread(() -> {
            for (int i = 0; i < list.size(); i++) {
                RoomMemberDao.getInstance().saveSingleRoomMember(mucRoom.getId(), list.get(i));
            }
        }).start();
    }

    /**
     * Writes every column of the given object to the row with the same id. If the object's id
     * matches no row, nothing changes, and errors are only printed.
     */
    public void update(Group group) {
        try {
            mGroupDao.update(group);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
