/*
 * Keeps group member rows (RoomMember) in an ORMLite table matched by roomId and userId, and uses
 * them to decide which groups and group sessions the current user still keeps. A room fetched as
 * MucRoom is turned into member rows and saved in one batch. Saving first looks up an existing row
 * by room and user, then reuses its key and role, so a refresh updates the row in place and saving
 * never changes a stored role. Other methods update the role or card name, delete rows, list
 * members or pick a remark name. The two filter methods combine these rows with GroupDao records
 * and a shared-preference flag.
 */
package com.sk.weichat.yuewansdk.db.dao;

import android.text.TextUtils;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.DatabaseConnection;
import com.sk.weichat.MyApplication;
import com.sk.weichat.bean.Group;
import com.sk.weichat.bean.RoomMember;
import com.sk.weichat.bean.Session;
import com.sk.weichat.bean.message.MucRoom;
import com.sk.weichat.ui.base.LoginUserHelper;
import com.sk.weichat.util.LogUtils;
import com.sk.weichat.util.PreferenceHelper;
import com.sk.weichat.yuewansdk.db.helper.SQLiteHelper;
import com.sk.weichat.yuewansdk.manager.YuewanSDK;

import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RoomMemberDao {


    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built instance.
     * resetDao sets it to null, so the next call builds a new instance with a freshly fetched Dao.
     */
    private static volatile RoomMemberDao instance;

    /**
     * Public and set once per instance in the constructor; it stays null if getDao throws.
     */
    public Dao<RoomMember, Integer> MemberDao;

    public static final RoomMemberDao getInstance() {
        RoomMemberDao result = instance;
        if (result == null) {
            synchronized (RoomMemberDao.class) {
                result = instance;
                if (result == null) {
                    result = new RoomMemberDao();
                    instance = result;
                }
            }
        }
        return result;
    }

    public static final void resetDao() {
        instance = null;
    }

    @Override
    protected void finalize() throws Throwable {
        // When the garbage collector finalizes this object, the OpenHelperManager helper is
        // released as well.
        super.finalize();
        OpenHelperManager.releaseHelper();
    }

    private RoomMemberDao() {
        try {
            MemberDao = SQLiteHelper.getDatabaseHelper().getDao(RoomMember.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds one RoomMember for the room's single member and one for each entry in its members
     * list, all with the room's id. Avatars are saved only for members-list entries, each as it is
     * read, before the whole batch is written. If neither source is present, nothing is saved.
     */
    public void updateRoomMemberList(MucRoom ownerOld) {
        List<RoomMember> list = new ArrayList<>();
        if (ownerOld.getMember() != null) {
            RoomMember roomMember = new RoomMember();
            roomMember.setRoomId(ownerOld.getId());
            roomMember.setUserId(ownerOld.getMember().getUserId());
            roomMember.setUserName(ownerOld.getMember().getNickName());
            // The card name falls back to the nickname: nickname A with an empty remark gives card
            // name A, while remark B gives B.
            if (TextUtils.isEmpty(ownerOld.getMember().getRemarkName())) {
                roomMember.setCardName(ownerOld.getMember().getNickName());
            } else {
                roomMember.setCardName(ownerOld.getMember().getRemarkName());
            }
            roomMember.setRole(ownerOld.getMember().getRole());
            roomMember.setCreateTime(ownerOld.getMember().getCreateTime());
            list.add(roomMember);
        }
        if (ownerOld.getMembers() != null) {
            for (int i = 0; i < ownerOld.getMembers().size(); i++) {
                RoomMember roomMember = new RoomMember();
                roomMember.setRoomId(ownerOld.getId());
                roomMember.setUserId(ownerOld.getMembers().get(i).getUserId());
                roomMember.setUserName(ownerOld.getMembers().get(i).getNickName());
                if (TextUtils.isEmpty(ownerOld.getMembers().get(i).getRemarkName())) {
                    roomMember.setCardName(ownerOld.getMembers().get(i).getNickName());
                } else {
                    roomMember.setCardName(ownerOld.getMembers().get(i).getRemarkName());
                }
                roomMember.setRole(ownerOld.getMembers().get(i).getRole());
                roomMember.setCreateTime(ownerOld.getMembers().get(i).getCreateTime());
                // 添加成员
                list.add(roomMember);
                // 添加头像到数据库
                UserHeadImageDao.getInstance().saveUserAvatar(ownerOld.getMembers().get(i).getUserId(), ownerOld.getMembers().get(i).getHeadImgUrl(), ownerOld.getMembers().get(i).gettHeadImgUrl());
            }
        }
        if (list.size() > 0) {
            saveSingleRoomMemberList(list);
        }
    }


    /**
     * 保存群成员信息
     *
     * @param groupId 群的roomId
     * @param member
     */
    public void saveSingleRoomMember(String groupId, RoomMember member) {
        // 存在则更新不存在则新建
        try {
            // The lookup uses the room id and the member's own userId. When a row is found, its
            // _id makes update target that row, and its stored role replaces the one on member, so
            // a role cannot be changed through this method.
            RoomMember roomMember = getSingleRoomMember(groupId, member.getUserId());
            if (roomMember != null) {
                member.set_id(roomMember.get_id());
                member.setRole(roomMember.getRole());
                MemberDao.update(member);
            } else {
                MemberDao.create(member);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * 保存群成员信息
     */
    public void saveSingleRoomMemberList(List<RoomMember> list) {
        // 存在则更新不存在则新建
        DatabaseConnection conn = null;
        Savepoint savepoint = null;
        try {
            // All rows are written under one savepoint and committed only after every one
            // succeeds. A failure rolls the savepoint back and is printed, and the thread
            // connection is always ended.
            conn = MemberDao.startThreadConnection();
            savepoint = conn.setSavePoint(null);
            for (RoomMember member : list) {
                // Applies the same upsert rule as saveSingleRoomMember to each row, using each
                // member's own roomId rather than a single group id.
                RoomMember roomMember = getSingleRoomMember(member.getRoomId(), member.getUserId());
                if (roomMember != null) {
                    member.set_id(roomMember.get_id());
                    member.setRole(roomMember.getRole());
                    MemberDao.update(member);
                } else {
                    MemberDao.create(member);
                }
            }
            conn.commit(savepoint);
        } catch (SQLException e) {
            e.printStackTrace();
            if (conn != null && savepoint != null) {
                try {
                    conn.rollback(savepoint);
                } catch (SQLException re) {
                    re.printStackTrace();
                }
            }
        } finally {
            if (conn != null) {
                try {
                    MemberDao.endThreadConnection(conn);
                } catch (SQLException ee) {
                    ee.printStackTrace();
                }
            }
        }
    }

    /**
     * 删除群成员
     *
     * @param roomId
     * @param userId
     */
    public boolean deleteRoomMember(String roomId, String userId) {
        try {
            QueryBuilder<RoomMember, Integer> queryBuilder = MemberDao.queryBuilder();
            // Deletes every row that matches the pair. It returns true if at least one row
            // existed, and false when none matched or when the query or delete threw.
            queryBuilder.where().eq("roomId", roomId).and().eq("userId", userId);
            List<RoomMember> members = MemberDao.query(queryBuilder.prepare());
            if (members != null && members.size() > 0) {
                MemberDao.delete(members);
                return true;
            } else {
                return false;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 删除该群的所有成员记录
     *
     * @param groupId
     */
    public void deleteRoomMemberTable(String groupId) {
        try {
            // Removes all member rows of the room. It then calls UserAvatarDao.saveUpdateTime with
            // the room id even when there were no rows, but not if the query or delete threw.
            List<RoomMember> members = MemberDao.queryForEq("roomId", groupId);
            if (members != null && members.size() > 0) {
                MemberDao.delete(members);
            }
            UserAvatarDao.getInstance().saveUpdateTime(groupId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新群成员权限
     *
     * @param roomId
     * @param userId
     * @param role
     */
    public void updateRoomMemberRole(String roomId, String userId, int role) {
        UpdateBuilder<RoomMember, Integer> updateBuilder = MemberDao.updateBuilder();
        try {
            LogUtils.info("zq", "更改表：" + "member_" + roomId);
            // One UPDATE over rows matching both roomId and userId; if no row matches, nothing
            // changes and no error is raised.
            updateBuilder.updateColumnValue("role", role);
            updateBuilder.where().eq("roomId", roomId).and().eq("userId", userId);
            MemberDao.update(updateBuilder.prepare());
            LogUtils.info("zq", "更新完成");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新群成员备注
     *
     * @param roomId
     * @param userId
     * @param cardName
     */
    public void updateRoomMemberCardName(String roomId, String userId, String cardName) {
        UpdateBuilder<RoomMember, Integer> updateBuilder = MemberDao.updateBuilder();
        try {
            LogUtils.info("zq", "更改表：" + "member_" + roomId);
            // Same single-statement update as the role change, writing cardName instead.
            updateBuilder.updateColumnValue("cardName", cardName);
            updateBuilder.where().eq("roomId", roomId).and().eq("userId", userId);
            MemberDao.update(updateBuilder.prepare());
            LogUtils.info("zq", "更新完成");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新群成员备注
     *
     * @param roomId
     * @param userId
     * @param cardName
     */
    public boolean isUpdateRoomMemberCardName(String roomId, String userId, String cardName) {
        UpdateBuilder<RoomMember, Integer> updateBuilder = MemberDao.updateBuilder();
        // Returns true once the statement runs, even if no row matched. It returns false only when
        // a SQLException is thrown.
        try {
            LogUtils.info("zq", "更改表：" + "member_" + roomId);
            updateBuilder.updateColumnValue("cardName", cardName);
            updateBuilder.where().eq("roomId", roomId).and().eq("userId", userId);
            MemberDao.update(updateBuilder.prepare());
            LogUtils.info("zq", "更新完成");
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 过滤掉当前用户不在其中、被禁言或状态异常的群会话
     *
     * @param sessionList
     * @param userId
     * @return
     */
    public List<Session> filtrationRoomMember(List<Session> sessionList, String userId) {
        Session session;
        Group group;
        RoomMember member;
        // Only sessions of type 1 are checked; all others stay. The list passed in is changed in
        // place through the iterator and then returned. A group session is removed when the user
        // has no member row, or when the group's talk time lies in the future. It is also removed
        // when talk time is set, the all-shut-up flag is on and the user's role is 3, when the
        // role is 4, or when the group status is 1, 2 or 3.
        for (Iterator<Session> iterator = sessionList.iterator(); iterator.hasNext(); ) {
            session = iterator.next();
            if (session.getSessionType() == 1) {// 群聊会话
                try {
                    group = YuewanSDK.getDBDao(GroupDao.class).getGroup(session.getSessionId());
                    member = getSingleRoomMember(group.getRoomId(), userId);
                    if (member == null) {
                        iterator.remove();
                        continue;
                    }

                    // The preference key is group_all_shut_up followed by the group's jid; a key
                    // that was never stored reads as false.
                    boolean disabled = PreferenceHelper.getBoolean(MyApplication.getContext(), "group_all_shut_up" + group.getjId(), false);

                    // Milliseconds are divided down to seconds to compare with roomTalkTime. A
                    // talk time 500 seconds after now drops the session; a talk time of 0 passes
                    // on to the role and status checks.
                    long serverTime = System.currentTimeMillis() / 1000;
                    if (group.getRoomTalkTime() > serverTime) {
                        iterator.remove();
                        continue;
                    } else if (group.getRoomTalkTime() > 0 && disabled == true && member.getRole() == 3) {
                        iterator.remove();
                        continue;
                    } else if (member.getRole() == 4) {
                        iterator.remove();
                        continue;
                    } else if (group.getStatus() == 1) {
                        iterator.remove();
                        continue;
                    } else if (group.getStatus() == 2) {
                        iterator.remove();
                        continue;
                    } else if (group.getStatus() == 3) {
                        iterator.remove();
                        continue;
                    }
                } catch (Exception e) {
                    // Any exception during the checks, including one from the group lookup, drops
                    // the session rather than keeping it.
                    iterator.remove();
                }

            }
        }
        return sessionList;
    }

    /**
     * 过滤掉当前用户不在其中、被禁言或状态异常的群
     *
     * @param dataSource
     * @param userId
     * @return
     */
    public List<Group> filtrationGroup(List<Group> dataSource, String userId) {
        Group group;
        RoomMember member;
        // Applies the removal rules of filtrationRoomMember to every group, with no session-type
        // check and no catch, so an exception here reaches the caller. The flag check before the
        // time test removes role-3 members whenever the flag is on, whatever roomTalkTime holds.
        for (Iterator<Group> iterator = dataSource.iterator(); iterator.hasNext(); ) {
            group = iterator.next();
            member = getSingleRoomMember(group.getRoomId(), userId );
            if (member == null) {
                iterator.remove();
                continue;
            }
            boolean disabled = PreferenceHelper.getBoolean(MyApplication.getContext(), "group_all_shut_up" + group.getjId(), false);

            if (disabled == true && member.getRole() == 3) {
                iterator.remove();
                continue;
            }

            long serverTime = System.currentTimeMillis() / 1000;
            if (group.getRoomTalkTime() > serverTime) {
                iterator.remove();
                continue;
            } else if (group.getRoomTalkTime() > 0 && disabled == true && member.getRole() == 3) {
                iterator.remove();
                continue;
            } else if (member.getRole() == 4) {
                iterator.remove();
                continue;
            } else if (group.getStatus() == 1) {
                iterator.remove();
                continue;
            } else if (group.getStatus() == 2) {
                iterator.remove();
                continue;
            } else if (group.getStatus() == 3) {
                iterator.remove();
            }
        }
        return dataSource;
    }

    /**
     * 获取群成员单独的个人消息
     */
    public RoomMember getSingleRoomMember(String roomId, String userId) {
        QueryBuilder<RoomMember, Integer> queryBuilder = MemberDao.queryBuilder();
        RoomMember authUser = null;
        try {
            if (!TextUtils.isEmpty(userId)) {
                queryBuilder.where().eq("roomId", roomId).and().eq("userId", userId);
            }
            // queryForFirst gives null when no row matches, and authUser also stays null when the
            // query throws, so a null result does not tell the two apart.
            authUser = (RoomMember) MemberDao.queryForFirst(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return authUser;
    }

    /**
     * 获取群所有成员
     */
    public List<RoomMember> getRoomMember(String roomId) {
        List<RoomMember> list = new ArrayList<>();
        try {
            // When queryForEq throws, the empty list created above is returned instead of null.
            list = MemberDao.queryForEq("roomId", roomId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }


    public List<RoomMember> getRoomMemberForTransfer(String roomId, String userId) throws SQLException {
        QueryBuilder<RoomMember, Integer> queryBuilder = MemberDao.queryBuilder();
        // Returns every member of the room except userId. Unlike most methods here, this one
        // throws SQLException to the caller.
        queryBuilder.where().eq("roomId", roomId).and().ne("userId", userId);
        return queryBuilder.query();
    }


    public List<String> getRoomMemberForAvatar(String roomId, String userId) throws SQLException {
        // A null roomId or userId returns an empty list without touching the database.
        if (roomId == null || userId == null) {
            return new ArrayList<>();
        }
        // Selects only the userId column for the room and caps the result at five rows. The
        // statement runs raw, so each row maps straight to its first column string.
        QueryBuilder<RoomMember, Integer> queryBuilder = MemberDao.queryBuilder().selectColumns("userId");
        queryBuilder.where().eq("roomId", roomId);
        queryBuilder.limit(5L);
        return MemberDao.queryRaw(queryBuilder.prepareStatementString(), (columnNames, resultColumns) -> resultColumns[0], new String[0]).getResults();
    }

    /**
     * Returns the other member's card name only when the logged-in user's role in that group is 1
     * and the card name differs from the user name. For example, userName A with cardName A gives
     * null, while cardName B gives B. Every other case, including an unknown group, returns null.
     */
    public String getRoomRemarkName(String roomJid, String userId) {
        Group group = YuewanSDK.getDBDao(GroupDao.class).getGroup(roomJid);
        if (group != null) {
            //查询本人
            RoomMember self = getSingleRoomMember(group.getRoomId(), LoginUserHelper.getLoginUser(MyApplication.getContext()).getUserId());
            if (self != null && self.getRole() == 1) {
                //查询对方
                RoomMember mine = getSingleRoomMember(group.getRoomId(), userId);
                if (mine != null) {
                    if (!TextUtils.equals(mine.getUserName(), mine.getCardName())) {
                        // userName群内昵称  cardName群备注
                        return mine.getCardName();
                    }
                }
            }
        }
        return null;
    }

}
