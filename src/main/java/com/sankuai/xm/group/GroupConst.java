/*
 * Holds the group module's shared constants: relative API paths for group and announcement
 * requests, which buildUrl prefixes with the current host, and nested holders of codes for
 * mentions, notices, member roles, group types, permission values, permission keys and mention
 * message keys. buildUrl reads the host from HostManager on every call, so a host change takes
 * effect on the next URL built. The nested constants are compile-time statics, read as
 * GroupConst.AtType.TYPE_AT_ME without any instance.
 */
package com.sankuai.xm.group;

import com.sankuai.xm.network.setting.HostManager;

public class GroupConst {

    /**
     * Joins the host and the path with no separator added, so api must bring its own leading
     * slash, as every path constant here does.
     */
    public static String buildUrl(String api) {
        return HostManager.getInstance().getHostSetting().getHost(false) + api;
    }

    /**
     * The paths are relative and need buildUrl's host prefix to form a full URL. Paths under
     * /ginfo cover members and group settings, and the /mtinfo paths from ANNOUNCEMENT_PATH down
     * cover announcements.
     */
    public static final String MEMBERS_PATH = "/ginfo/api/v2/occupant/members"; //获取群成员
    public static final String REG_PATH = "/ginfo/api/v1/reg"; //创建群聊
    public static final String SET_PATH = "/ginfo/api/v1/set"; //修改群信息
    public static final String DEL_PATH = "/ginfo/api/v1/del"; //解散群

    public static final String OCCUPANT_EXIT_PATH = "/ginfo/api/v1/occupant/exit"; //退出群聊
    public static final String OCCUPANT_SET_PERM_PATH = "/ginfo/api/v1/occupant/setperm"; //设置权限
    public static final String OCCUPANT_GET_PERM_PATH = "/ginfo/api/v1/occupant/getperm"; //获取权限
    public static final String OCCUPANT_SET_OWNER_PATH = "/ginfo/api/v1/occupant/setowner";  //设置群主
    public static final String OCCUPANT_REMOVE_PATH = "/ginfo/api/v1/occupant/remove"; // 踢除群成员
    public static final String OCCUPANT_ADD_PATH = "/ginfo/api/v1/occupant/add"; //邀请群成员
    public static final String OCCUPANT_SET_ROLE_PATH = "/ginfo/api/v1/occupant/setrole"; //设置群成员的角色

    public static final String ANNOUNCEMENT_PATH = "/mtinfo/api/v1/groupAnnouncement"; // 获取群公告，xm
    public static final String ANNOUNCEMENT_GET_INDEX_PATH = "/mtinfo/api/v1/groupAnnouncement/getIndex"; // 获取群公告
    public static final String ANNOUNCEMENT_READ_PATH = "/mtinfo/api/v1/groupAnnouncement/read"; // 设置群公告已读
    public static final String ANNOUNCEMENT_REMOVE_PATH = "/mtinfo/api/v1/groupAnnouncement/remove"; // 移除群公告
    public static final String ANNOUNCEMENT_ADD_PATH = "/mtinfo/api/v1/groupAnnouncement/add"; // 新增群公告
    public static final String ANNOUNCEMENT_CAN_DO_AUTH_BAT_PATH = "/mtinfo/api/v1/groupAnnouncement/canDoAuthBat"; // 有权限新增
    public static final String ANNOUNCEMENT_UNREAD_USER_LIST_PATH = "/mtinfo/api/v1/groupAnnouncement/getUnreadUserList"; // 获取群公告未读成员信息
    public static final String ANNOUNCEMENT_GROUP_NOTIFY_PATH = "/mtinfo/api/v1/groupAnnouncement/groupNotify"; // 对群公告未读，发送通知

    /**
     * Mention kinds are bit flags, so they combine with OR and are tested with AND. For example,
     * at-me plus at-all is 1 | 2 = 3, and 3 & TYPE_AT_OTHER is 0. TYPE_NONE has no bit set.
     * TYPE_UNKNOWN (-1) has every bit set, so it is checked with == because a mask test would
     * match every flag.
     */
    public class AtType {
        public static final int TYPE_UNKNOWN = -1;
        public static final int TYPE_NONE = 0;
        public static final int TYPE_AT_ME = 1 << 0;
        public static final int TYPE_AT_ALL = 1 << 1;
        public static final int TYPE_AT_OTHER = 1 << 2;
    }

    /**
     * Notice codes are plain values compared for equality, not flags. The numbering jumps from 6
     * to 13, and the constants are named by number rather than by meaning.
     */
    public class NoticeType{
        public static final int NOTICE_TYPE_1 = 1;  //群成员增加
        public static final int NOTICE_TYPE_2 = 2;  //群成员移除
        public static final int NOTICE_TYPE_3 = 3;  //hornor增加(弱通知)
        public static final int NOTICE_TYPE_4 = 4;  //hornor减少(弱通知)
        public static final int NOTICE_TYPE_5 = 5;  //群成员退出
        public static final int NOTICE_TYPE_6 = 6;  //群主受转让
        public static final int NOTICE_TYPE_14 = 14; //群名修改
        public static final int NOTICE_TYPE_13 = 13; //群公告
        public static final int NOTICE_TYPE_18 = 18;
        public static final int NOTICE_TYPE_19 = 19;
        public static final int NOTICE_TYPE_20 = 20;
    }

    /**
     * GroupService's addMembers doc says the keys of a MemberChangeReq must be one of these role
     * strings.
     */
    public class MemberRole {
        public static final String MODERATOR = "moderator";  //群主
        public static final String ADMINISTRATOR = "administrator";  //管理员
        public static final String PARTICIPANT = "participant";  //参与者
        public static final String EMPLOYEE = "employee";  //员工
    }

    /**
     * Group type codes run from 1 to 5, and GroupService's createGroup doc requires one of them in
     * the request's type field.
     */
    public class GroupType {
        public static final int TYPE_ONE = 1; //员工群
        public static final int TYPE_TWO = 2; //采购客户群
        public static final int TYPE_THREE = 3; //供应商群
        public static final int TYPE_FOUR = 4; //采购客户户群
        public static final int TYPE_FIVE = 5; //供应商群
    }

    /**
     * The numeric setting of a single permission: 0 denies it and 1 allows it.
     */
    public class PermitValue {
        public static final int DENY = 0;
        public static final int ALLOW = 1;
    }

    /**
     * String keys that identify individual group permissions, for example am for mentioning
     * everyone and fb for viewing mute and removal records.
     */
    public class PermitDefaultType {
        public static final String AM_PERMIT = "am"; //@全员
        public static final String AT_ALL_PERMIT = "atAll"; //>10W人下@所有人
        public static final String READ_RECEIPT_PERMIT = "readReceipt";//已读人数
        public static final String PP_PERMIT = "pp";  //浏览群成员
        public static final String UN_PERMIT = "un";  //修改群名称
        public static final String UI_PERMIT = "ui";  //修改群头像
        public static final String OWNER_TRANSFER_PERMIT = "ownerTransfer";  //转让群主
        public static final String APPOINT_ADMIN_PERMIT = "appointAdmin";  //任命群管理
        public static final String QC_PERMIT = "qc";  //查看二维码
        public static final String REMOVE_MEMBER_PERMIT = "removeMember";  //开除成员
        public static final String FB_PERMIT = "fb"; //查看禁言、开除、撤销等记录
    }
    /**
     * Keys under which a message records a mention (at and xm_at), and the values stored under
     * them. AT_VALUE_NONE (-1) stands for no mention.
     */
    public class AtMeMsg {
        public static final String AT_KEY = "at";
        public static final String XM_AT_KEY = "xm_at";
        public static final int AT_VALUE_NONE = -1;
        public static final int AT_VALUE_ONE = 1;
        public static final int AT_VALUE_TWO = 2;
    }
}
