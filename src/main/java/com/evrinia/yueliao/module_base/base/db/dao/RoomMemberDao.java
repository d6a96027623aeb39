/*
 * Stores group members in one ORMLite table whose rows are matched by roomId and userId; the
 * tableName parameters are used as the roomId value. Server room data comes in through
 * updateRoomMemberList, which maps members into RoomMember rows and upserts them under one
 * savepoint while keeping each stored row's id and role. Queries look up one member, a room's
 * members, or up to five userIds. Two filters drop sessions or groups by the user's membership and
 * role, the room's talk time, its all-mute flag and its status. Most errors are printed and turn
 * into null, false or an unchanged list.
 */
package com.evrinia.yueliao.module_base.base.db.dao;

import android.text.TextUtils;

import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.base.db.bean.Group;
import com.evrinia.yueliao.module_base.base.db.bean.RoomMember;
import com.evrinia.yueliao.module_base.base.db.bean.Session;
import com.evrinia.yueliao.module_base.base.db.helper.SQLiteHelper;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.util.sp.SPUtils;
import com.evrinia.yueliao.module_base.funtion.message.bean.MucRoomBean;
import com.evrinia.yueliao.module_base.funtion.message.bean.MucRoomMembereBean;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.DatabaseConnection;

import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 群成员表
 */
public class RoomMemberDao {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile RoomMemberDao instance = null;

    /**
     * Public, so other code can query the table directly; it stays null if getDao failed in the
     * constructor.
     */
    public Dao<RoomMember, Integer> MemberDao;

    public static final RoomMemberDao getInstance() {
        if (instance == null) {
            synchronized (RoomMemberDao.class) {
                if (instance == null) {
                    instance = new RoomMemberDao();
                }
            }
        }
        return instance;
    }

    public static final void resetDao() {
        instance = null;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Releases the ORMLite helper when this instance is garbage collected.
        OpenHelperManager.releaseHelper();
    }

    private RoomMemberDao() {
        try {
            SQLiteHelper helper = SQLiteHelper.getDatabaseHelper();
            MemberDao = (Dao<RoomMember, Integer>) helper.getDao(RoomMember.class);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
    }

    public void updateRoomMemberList(MucRoomBean mucRoomBeans) {
        List<RoomMember> roomMemberList = new ArrayList<>();
        // The single member and each entry of the members list are mapped the same way into rows
        // for this room.
        if (mucRoomBeans.getMember() != null) {
            RoomMember roomMember = new RoomMember();
            roomMember.setRoomId(mucRoomBeans.getId());
            roomMember.setUserId(mucRoomBeans.getMember().getUserId());
            roomMember.setUserName(mucRoomBeans.getMember().getNickName());
            // cardName falls back to the nickname when the remark is empty, e.g. remark "" and
            // nickname "Ann" give cardName "Ann".
            if (TextUtils.isEmpty(mucRoomBeans.getMember().getRemarkName())) {
                roomMember.setCardName(mucRoomBeans.getMember().getNickName());
            } else {
                roomMember.setCardName(mucRoomBeans.getMember().getRemarkName());
            }
            roomMember.setRole(mucRoomBeans.getMember().getRole());
            roomMember.setCreateTime(mucRoomBeans.getMember().getCreateTime());
            roomMemberList.add(roomMember);
        }
        if (mucRoomBeans.getMembers() != null) {
            for (int i = 0; i < mucRoomBeans.getMembers().size(); i++) {
                RoomMember room_member = new RoomMember();
                room_member.setRoomId(mucRoomBeans.getId());
                room_member.setUserId(mucRoomBeans.getMembers().get(i).getUserId());
                room_member.setUserName(mucRoomBeans.getMembers().get(i).getNickName());
                if (TextUtils.isEmpty(mucRoomBeans.getMembers().get(i).getRemarkName())) {
                    room_member.setCardName(mucRoomBeans.getMembers().get(i).getNickName());
                } else {
                    room_member.setCardName(mucRoomBeans.getMembers().get(i).getRemarkName());
                }
                room_member.setRole(mucRoomBeans.getMembers().get(i).getRole());
                room_member.setCreateTime(mucRoomBeans.getMembers().get(i).getCreateTime());
                roomMemberList.add(room_member);

                // 保存该群成员拥有的头像信息
                UserHeadImageDao.getInstance().saveUserAvatar(mucRoomBeans.getMembers().get(i).getUserId(), mucRoomBeans.getMembers().get(i).getHeadImgUrl(), mucRoomBeans.getMembers().get(i).gettHeadImgUrl());
            }
        }

        // Skips the transaction entirely when the room carried no members.
        if (roomMemberList.size() > 0) {
            saveSingleRoomMemberList(roomMemberList);
        }
    }

    /**
     * 保存或更新单个群成员
     *
     * @param roomMember
     */
    public void saveSingleRoomMember(String tableName, RoomMember roomMember) {
        try {
            // An existing row keeps its _id and stored role, so the incoming role is discarded and
            // role changes reach the table only through updateRoomMemberRole; a new member is
            // created as given.
            RoomMember mRoomMember = getSingleRoomMember(tableName, roomMember.getUserId());
            if (mRoomMember != null) {
                roomMember.set_id(mRoomMember.get_id());
                roomMember.setRole(mRoomMember.getRole());
                MemberDao.update(roomMember);
            } else {
                MemberDao.create(roomMember);
            }
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存或更新单个群成员列表
     *
     * @param roomMemberList
     */
    public void saveSingleRoomMemberList(List<RoomMember> roomMemberList) {
        DatabaseConnection conn = null;
        Savepoint savepoint = null;
        try {
            // 从连接池里拿出一个连接
            conn = MemberDao.startThreadConnection();
            savepoint = conn.setSavePoint(null);
            for (RoomMember roomMember : roomMemberList) {
                // Same upsert rule as saveSingleRoomMember: the stored _id and role override the
                // incoming ones.
                RoomMember mRoomMembers = getSingleRoomMember(roomMember.getRoomId(), roomMember.getUserId());
                if (mRoomMembers != null) {
                    roomMember.set_id(mRoomMembers.get_id());
                    roomMember.setRole(mRoomMembers.getRole());
                    MemberDao.update(roomMember);
                } else {
                    MemberDao.create(roomMember);
                }
            }
            conn.commit(savepoint);
            // Cleared after commit so the rollback branch only runs for an uncommitted savepoint.
            savepoint = null;
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
            if (conn != null && savepoint != null) {
                try {
                    conn.rollback(savepoint);
                } catch (java.sql.SQLException re) {
                    re.printStackTrace();
                }
            }
        } finally {
            if (conn != null) {
                try {
                    // Runs on success and failure alike, so the thread connection is always
                    // released once obtained.
                    MemberDao.endThreadConnection(conn);
                } catch (java.sql.SQLException ee) {
                    ee.printStackTrace();
                }
            }
        }
    }


    /**
     * 删除群成员
     *
     * @param tableName
     * @param userId
     * @return
     */
    public boolean deleteRoomMember(String tableName, String userId) {
        try {
            QueryBuilder<RoomMember, Integer> builder = MemberDao.queryBuilder();
            // Deletes every row matching both room and user; returns true if at least one was
            // deleted, false for none or on error.
            builder.where().eq("roomId", tableName).and().eq("userId", userId);
            List<RoomMember> list = MemberDao.query(builder.prepare());
            if (list != null && list.size() > 0) {
                MemberDao.delete(list);
                return true;
            }
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 删除群成员,并且更新该群对应的头像保存时间
     *
     * @param tableName
     */
    public void deleteRoomMemberTable(String tableName) {
        try {
            List<RoomMember> list = MemberDao.queryForEq("roomId", tableName);
            if (list != null && list.size() > 0) {
                MemberDao.delete(list);
            }
            // The avatar update time is saved even when the room had no stored members.
            UserAvatarDao.getInstance().saveUpdateTime(tableName);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据表名和id查询对应数据并修改它的role
     *
     * @param tableName
     * @param userId
     * @param role
     */
    public void updateRoomMemberRole(String tableName, String userId, int role) {
        UpdateBuilder<RoomMember, Integer> roomMemberIntegerUpdateBuilder = MemberDao.updateBuilder();
        try {
            LogUtil.i("更改表：member_" + tableName);
            // One UPDATE statement; no error is raised when no row matches.
            roomMemberIntegerUpdateBuilder.updateColumnValue("role", role);
            roomMemberIntegerUpdateBuilder.where().eq("roomId", tableName).and().eq("userId", userId);
            MemberDao.update(roomMemberIntegerUpdateBuilder.prepare());
            LogUtil.i("更新完成");
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
    }

    public void updateRoomMemberCardName(String tableName, String userId, String cardName) {
        UpdateBuilder<RoomMember, Integer> roomMemberIntegerUpdateBuilder = MemberDao.updateBuilder();
        try {
            LogUtil.i("更改表：member_" + tableName);
            // Same single-statement update as the role change, applied to cardName.
            roomMemberIntegerUpdateBuilder.updateColumnValue("cardName", cardName);
            roomMemberIntegerUpdateBuilder.where().eq("roomId", tableName).and().eq("userId", userId);
            MemberDao.update(roomMemberIntegerUpdateBuilder.prepare());
            LogUtil.i("更新完成");
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
    }

    public boolean isUpdateRoomMemberCardName(String tableName, String userId, String cardName) {
        UpdateBuilder<RoomMember, Integer> roomMemberIntegerUpdateBuilder = MemberDao.updateBuilder();
        try {
            LogUtil.i("更改表：member_" + tableName);
            roomMemberIntegerUpdateBuilder.updateColumnValue("cardName", cardName);
            roomMemberIntegerUpdateBuilder.where().eq("roomId", tableName).and().eq("userId", userId);
            MemberDao.update(roomMemberIntegerUpdateBuilder.prepare());
            LogUtil.i("更新完成");
            // True means the statement ran without an SQLException, not that a row changed,
            // because the update count is ignored.
            return true;
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 过滤已删除的群、聊天中已不存在的群、群已被禁言无法发言的群
     *
     * @param datas
     * @param userId
     * @return
     */
    public List<Session> filtrationRoomMember(List<Session> datas, String userId) {
        // Removes entries in place through the iterator and returns the same list that was passed
        // in.
        Iterator<Session> iterator = datas.iterator();
        while (iterator.hasNext()) {
            Session session = iterator.next();
            // Only sessions of type 1 are checked; every other session is kept.
            if (session.getSessionType() == 1) {
                try {
                    // A missing group makes room.getRoomId() throw, which the catch below turns
                    // into removing the session.
                    Group room = BaseHttpManager.getDBDao(GroupDao.class).getGroup(session.getSessionId());
                    RoomMember roomMember = getSingleRoomMember(room.getRoomId(), userId);
                    if (roomMember == null) {
                        iterator.remove();
                        continue;
                    }
                    // The all-mute flag is read through SPUtils under "group_all_shut_up" plus the
                    // room's jId, defaulting to false.
                    boolean isAllShutUp = SPUtils.getBoolean(ModuleBase.getContext(), "group_all_shut_up" + room.getjId(), false);
                    // roomTalkTime is compared in seconds, e.g. with now at 1700000000 a talk time
                    // of 1700000600 removes the session.
                    if (room.getRoomTalkTime() > System.currentTimeMillis() / 1000) {
                        iterator.remove();
                    } else if (room.getRoomTalkTime() > 0 && isAllShutUp && roomMember.getRole() == 3) {
                        iterator.remove();
                    } else {
                        // Role 4 is always removed; otherwise status 1, 2 or 3 removes the session
                        // and any other status keeps it.
                        if (roomMember.getRole() == 4) {
                            iterator.remove();
                        } else {
                            if (room.getStatus() == 1) {
                                iterator.remove();
                            } else if (room.getStatus() == 2) {

                                iterator.remove();
                            } else if (room.getStatus() == 3) {
                                iterator.remove();
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure while checking a group session removes it rather than keeping
                    // it.
                    iterator.remove();
                }

            }
        }
        return datas;
    }

    /**
     * 过滤群
     *
     * @param datas
     * @param userId
     * @return
     */
    public List<Group> filtrationGroup(List<Group> datas, String userId) {
        // Applies the same checks to groups directly, but without a catch, so a database or lookup
        // error propagates to the caller.
        Iterator<Group> iterator = datas.iterator();
        while (iterator.hasNext()) {
            Group group = iterator.next();
            RoomMember roomMember = getSingleRoomMember(group.getRoomId(), userId);
            if (roomMember == null) {
                iterator.remove();
                continue;
            }
            boolean isAllShutUp = SPUtils.getBoolean(ModuleBase.getContext(), "group_all_shut_up" + group.getjId(), false);
            // With all-mute on, a role 3 member's group is removed whatever its talk time.
            if (isAllShutUp && roomMember.getRole() == 3) {
                iterator.remove();
                continue;
            }

            if (group.getRoomTalkTime() > System.currentTimeMillis() / 1000) {
                iterator.remove();
                continue;
            }
            if (group.getRoomTalkTime() > 0 && isAllShutUp && roomMember.getRole() == 3) {
                iterator.remove();
                continue;
            }
            if (roomMember.getRole() == 4) {
                iterator.remove();
                continue;
            }
            if (group.getStatus() == 1) {
                iterator.remove();
                continue;
            }
            if (group.getStatus() == 2) {
                iterator.remove();
                continue;
            }
            if (group.getStatus() == 3) {
                iterator.remove();
            }
        }

        return datas;
    }

    public RoomMember getSingleRoomMember(String tableName, String userId) {
        QueryBuilder<RoomMember, Integer> builder = MemberDao.queryBuilder();
        RoomMember member = null;
        try {
            // With an empty userId no where clause is added, so the first row of the whole table
            // is returned regardless of room.
            if (!TextUtils.isEmpty(userId)) {
                builder.where().eq("roomId", tableName).and().eq("userId", userId);
            }
            member = MemberDao.queryForFirst(builder.prepare());
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return member;
    }

    // 调用查询
    public List<RoomMember> getRoomMember(String tableName) {
        List<RoomMember> list = new ArrayList<>();
        try {
            // On error the empty list created above is returned instead of null.
            list = MemberDao.queryForEq("roomId", tableName);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    public List<RoomMember> getRoomMemberForTransfer(String tableName, String ownerId) throws SQLException {
        QueryBuilder<RoomMember, Integer> builder = MemberDao.queryBuilder();
        // Returns every member of the room except ownerId and lets SQLException reach the caller.
        builder.where().eq("roomId", tableName).and().ne("userId", ownerId);
        return builder.query();
    }

    /**
     * 获取前5个userId
     *
     * @param roomId
     * @param userId
     * @return userId list
     */
    public List<String> getRoomMemberForAvatar(String roomId, String userId) throws SQLException {
        // Null ids return an empty list without querying; userId is only checked here and plays no
        // part in the query.
        if (roomId == null || userId == null) {
            return new ArrayList<>();
        }
        // Selects only the userId column, capped at 5 rows; with no ordering, which five depends
        // on the database.
        QueryBuilder<RoomMember, Integer> avatarBuilder = MemberDao.queryBuilder().selectColumns("userId");
        avatarBuilder.where().eq("roomId", roomId);
        avatarBuilder.limit(5L);
        // ORMLite passes column names first and row values second, so the second lambda argument
        // holds the values and each row maps to its userId.
        GenericRawResults<String> results = MemberDao.queryRaw(avatarBuilder.prepareStatementString(), (rawRow, columnNames) -> columnNames[0], new String[0]);
        return results.getResults();
    }

    public String getRoomRemarkName(String groupId, String userId) {
        Group room = BaseHttpManager.getDBDao(GroupDao.class).getGroup(groupId);
        if (room != null) {
            // Returns the target member's card name only when the current user has role 1 in that
            // group.
            RoomMember myRoomMember = getSingleRoomMember(room.getRoomId(), CoreManager.requireSelf(ModuleBase.getContext()).getUserId());
            if (myRoomMember != null && myRoomMember.getRole() == 1) {
                RoomMember userRoomMember = getSingleRoomMember(room.getRoomId(), userId);
                // Returns null when the card name equals the user name; TextUtils.equals also
                // treats two nulls as equal.
                if (userRoomMember != null && !TextUtils.equals(userRoomMember.getUserName(), userRoomMember.getCardName())) {
                    return userRoomMember.getCardName();
                }
            }
        }
        return null;
    }
}
