package com.sankuai.xm.group;

import androidx.annotation.NonNull;

import com.sankuai.xm.base.callback.Callback;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.im.vcard.db.VCard;
import com.sankuai.xm.imui.controller.group.OnGroupAnnouncementChangeListener;
import com.sankuai.xm.imui.controller.group.OnGroupMemberChangeListener;
import com.sankuai.xm.imui.controller.group.OnGroupPermitsChangeListener;
import com.sankuai.xm.imui.controller.group.OnGroupStatusChangeListener;
import com.sankuai.xm.imui.controller.group.OnGroupVCardChangeListener;
import com.sankuai.xm.imui.controller.group.bean.CreateGroupReq;
import com.sankuai.xm.imui.controller.group.bean.CreateGroupRes;
import com.sankuai.xm.imui.controller.group.bean.GroupAnnouncement;
import com.sankuai.xm.imui.controller.group.bean.GroupMember;
import com.sankuai.xm.imui.controller.group.bean.GroupPermit;
import com.sankuai.xm.imui.controller.group.bean.MemberChangeReq;
import com.sankuai.xm.imui.controller.group.bean.MemberChangeRes;
import com.sankuai.xm.imui.controller.group.bean.ModifyGroupPermitsReq;

import java.util.List;

/**
 * Group operations that report their results through Callback. Listener methods are keyed by
 * sType, the business line. VCard, member and status listeners stay registered until the matching
 * remove call, which takes the same sType and listener. With mustSync true, a method always
 * fetches from the server. With false, it may answer without doing so. MemberChangeReq maps role
 * to uid. addMembers needs a role from GroupConst.MemberRole, and removeMembers may leave the role
 * empty. createGroup needs a type from GroupConst.GroupType and returns the group id only on
 * success. updateGroupStatus takes the session id as a raw long, unlike the methods that take
 * SessionId. updateAnnouncement has no callback, so its caller gets no result. Announcements
 * passed in may hold any values in notifyData, siblingId, isDefault, displayType and localVer, but
 * none of them may be null.
 */
public interface GroupService {
    /**
     * 获取群内成员列表
     * @param sessionId 会话id
     * @param mustSync  是否一定从服务器拉取
     * @param callback  回调
     */
    void getGroupMembers(SessionId sessionId, boolean mustSync, Callback<List<GroupMember>> callback);

    /**
     * 通过uids从服务端增量获取指定的群成员
     * @param sessionId 会话id
     * @param mustSync  是否一定从服务器拉取
     * @param uids     群成员的uid
     * @param callback  回调
     */
    void getMembersByIds(SessionId sessionId, boolean mustSync, List<String> uids, Callback<List<GroupMember>> callback);

    /**
     * 更新群内成员昵称
     * @param sessionId 会话id
     * @param nickname 若指定则通过nickname修改，否则nickname为null或者""
     * @param callback 回调
     */
    void setMemberNickname(SessionId sessionId, String nickname, Callback<Void> callback);

    /**
     * 更新群成员信息
     * @param sType 业务线
     * @param member 群成员
     * @param callback 回调
     */
    void updateGroupMember(short sType, GroupMember member, Callback<Void> callback);

    /**
     * 添加成员
     * @param req  req的Key为role，角色请满足GroupConst#MemberRole中的规则
     *             req的value为uid
     * @param callback 回调
     */
    void addMembers(@NonNull MemberChangeReq req, Callback<MemberChangeRes> callback);

    /**
     * 删除成员
     * @param req  req的Key为role可不填写，req的value为uid
     * @param callback 回调
     */
    void removeMembers(@NonNull MemberChangeReq req, Callback<MemberChangeRes> callback);


    /***
     * 创建群
     * @param req 创建群需要的信息，其中groupMember可不填写，
     *            需要填写type字段，参见GroupConst#GroupType
     * @param callback 群id，只有在创建成功时存在
     */
    void createGroup(@NonNull CreateGroupReq req, Callback<CreateGroupRes> callback);


    /**
     * 解散群
     * @param groupId 群id
     * @param type 群type
     * @param callback 回调
     */
    void deleteGroup(long groupId, short type, Callback<Void> callback);

    /**
     * 退出群
     * @param groupId 群id
     * @param type 群type
     * @param callback 回调
     */
    void leaveGroup(long groupId, short type, Callback<Void> callback);

    /**
     * 更新群信息
     * @param sessionId 会话id
     * @param title 标题
     * @param desc 描述
     * @param callback 回调
     */
    void updateGroupInfo(SessionId sessionId, String title, String desc, Callback<Void> callback);


    /**
     * 获取群权限内容信息
     * @param sessionId 会话id
     * @param mustSync 是否一定从服务器拉取
     * @param callback 回调
     */
    void getGroupPermits(SessionId sessionId, boolean mustSync, Callback<List<GroupPermit>> callback);

    /**
     * 修改群权限内容信息
     */
    void modifyGroupPermits(@NonNull ModifyGroupPermitsReq req, Callback<Void> callback);

    /**
     * 判断当前用户是否在会话中
     * @param sessionId 会话id
     * @param callback 回调
     */
    void isGroupMember(SessionId sessionId, Callback<Boolean> callback);


    /**
     * 获取当前会话的群公告
     * @param sessionId 会话id
     * @param mustSync 是否一定从服务器拉取
     * @param callback 回调
     */
    void getAnnouncement(SessionId sessionId, boolean mustSync, Callback<GroupAnnouncement> callback);

    /**
     * 更新群公告内容
     * @param sessionId 会话id
     * @param groupAnnouncement 群公告内容，其中notifyData、siblingId、isDefault、displayType、localVer可以填写任意值，但是不能为null
     * @param callback 回调
     */
    void addAnnouncement(SessionId sessionId, GroupAnnouncement groupAnnouncement, Callback<List<Long>> callback);

    /**
     * 删除群公告内容
     * @param sessionId 会话id
     * @param id 公告id
     * @param callback 回调
     */
    void removeAnnouncement(SessionId sessionId, long id, Callback<Void> callback);


    /**
     *  更新群描述
     * @param sessionId 会话id
     * @param groupAnnouncement 群公告内容，其中notifyData、siblingId、isDefault、displayType、localVer可以填写任意值，但是不能为null
     */
    void updateAnnouncement(SessionId sessionId, GroupAnnouncement groupAnnouncement);

    /**
     * 操作group的基础信息
     * @param vCard 群名称和群头像等信息,vCard 为默认的详细信息，如果是Vcard属于GroupUiVCard，那么就一定是组装好ui等相关字段后传递进来
     * @param callback 回调
     */
    void updateVCard(short sType, VCard vCard, Callback<Void> callback);

    /**
     * 更新群状态，仅在外层定时需要多群状态时使用
     * @param sessionId 会话id
     * @param cmd    消息的状态
     * @param callback 回调
     */
    void updateGroupStatus(short sType, long sessionId, long cmd, Callback<Void> callback);

    /**
     * 群权限发生变化时的回调
     * @param sType 业务线
     * @param listener sType撞到后，群权限发生变化的回调
     */
    void addPermitsChangeListener(short sType, OnGroupPermitsChangeListener listener);

    /**
     * 群权限发生变化移除对应的回调监听
     * @param sType 业务线
     * @param listener sType撞到后，群权限发生变化的回调
     */
    void removePermitsChangeListener(short sType, OnGroupPermitsChangeListener listener);
    /**
     * 邀请用户进群
     * @param sessionId 会话id
     * @param groupId 群id
     * @param uids 需要邀请的用户id列表
     * @param skipConfirm 是否跳过好友校验，true跳过，false不跳过
     * @param callback 返回是否成功，true 成功，false 失败
     */
    void inviteMembers(SessionId sessionId, long groupId, List<String> uids, boolean skipConfirm, Callback<Boolean> callback);

    /**
     * 当群数据发生变化时的回调
     * 不调用removeVCardChangeListener不会注销
     * @param sType 业务线
     * @param listener sType撞到后，群数据发生变化的回调
     */
    void addVCardChangeListener(short sType, OnGroupVCardChangeListener listener);

    /**
     * 当群成员发生变化时的回调
     * 不调用removeMemberChangeListener不会注销
     * @param sType 业务线
     * @param listener sType撞到后，群成员发生变化的回调
     */
    void addMemberChangeListener(short sType, OnGroupMemberChangeListener listener);

    /**
     * 当群状态改变时的回调
     * 不调用removeStatusChangeListener不会注销
     * @param sType 业务线
     * @param listener sType撞到后，群状态改变的回调
     */
    void addStatusChangeListener(short sType, OnGroupStatusChangeListener listener);

    /**
     *  当群公告发生变化时的回调
     * @param sType 业务线
     * @param listener sType撞到后，群公告发生变化的回调
     */
    void addAnnouncementChangeListener(short sType, OnGroupAnnouncementChangeListener listener);

    /**
     * 移除群数据发生变化时的注册回调
     * @param sType 业务线
     * @param listener  sType撞到后，群数据发生变化的回调
     */
    void removeVCardChangeListener(short sType, OnGroupVCardChangeListener listener);

    /**
     * 移除群成员发生变化时的注册回调
     * @param sType 业务线
     * @param listener  sType撞到后，群成员发生变化的回调
     */
    void removeMemberChangeListener(short sType, OnGroupMemberChangeListener listener);


    /**
     * 移除群状态改变时的注册回调
     * @param sType 业务线
     * @param listener  sType撞到后，群状态改变的回调
     */
    void removeStatusChangeListener(short sType, OnGroupStatusChangeListener listener);

    /**
     * 移除群公告发生变化时的注册回调
     * @param sType 业务线
     * @param listener  sType撞到后，群公告发生变化的回调
     */
    void removeAnnouncementChangeListener(short sType, OnGroupAnnouncementChangeListener listener);
}
