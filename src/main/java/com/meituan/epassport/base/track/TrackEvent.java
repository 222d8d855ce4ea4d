/*
 * Holds analytics identifier strings grouped by screen in nested interfaces, whose fields are
 * implicitly public static final. Each group gives page ids, cid values and bid element ids.
 * Numbered suffixes such as _2 and _3 add further pages or elements within the same flow.
 */
package com.meituan.epassport.base.track;

public interface TrackEvent {


    /**
     * Three pages, each with its own PAGE_ID and CID suffix; only the first page has a BID.
     */
    interface CustomerManager {
        /**
         * 注销
         */
        String PAGE_ID = "42229656";
        String CID = "c_merchant_j97e6vks";
        String BID = "b_merchant_ak1tkx7y_mc";
        /**
         * 注销提醒
         */
        String PAGE_ID_2 = "42163124";
        String CID_2 = "c_merchant_ubb2yxsy";
        /**
         * 注销进度
         */
        String PAGE_ID_3 = "42163125";
        String CID_3 = "c_merchant_51ow0umu";
    }


    /**
     * One page with a single cid and three element ids.
     */
    interface BindPhone {
        /**
         * 绑定手机号
         */
        String PAGE_ID = "42229329";
        String CID = "c_merchant_hdslfe9k";
        String BID = "b_merchant_wzgjb6dk_mc";
        String BID_2 = "b_merchant_b8uf4ep3_mc";
        String BID_3 = "b_merchant_ldjrloo2_mc";

    }

    /**
     * Same shape as ModifyForgotPassword minus BID_3, with different values throughout.
     */
    interface ModifyPassword {
        /**
         * 修改密码
         */
        String PAGE_ID = "42226642";
        String CID = "c_merchant_307vt7a7";
        String BID = "b_merchant_lrakhn64_mc";
        String BID_2 = "b_merchant_pgcoiv4d_mc";
    }


    interface ModifyForgotPassword {
        /**
         * 修改密码
         */
        String PAGE_ID = "42229325";
        String CID = "c_merchant_6opqtz8l";
        String BID = "b_merchant_yhgozvjx_mc";
        String BID_2 = "b_merchant_asfh307c_mc";
        String BID_3 = "b_merchant_ve91k4a3_mc";
    }

    /**
     * CID_2 holds the same value as CID, so events logged under either carry one cid.
     */
    interface Login {
        /**
         * 登录页
         */
        String PAGE_ID = "40629608";
        String CID = "c_zh5uep1k";
        String BID = "b_6ciybp5j";

        /**
         * 扫描
         */
        String CID_2 = "c_zh5uep1k";
        String BID_2 = "b_ne4kyo73";
    }

    /**
     * BID and BID_2 follow the first page, and BID_3 to BID_5 follow PAGE_ID_2, so bid numbering
     * runs across pages instead of restarting.
     */
    interface Register {
        /**
         * 填写业务信息页
         */
        String PAGE_ID = "40629386";
        String CID = "c_ixt46yhz";
        String BID = "b_ldu4k6qk";
        String BID_2 = "b_d4hfacso";
        /**
         * 填写账号信息页
         */
        String PAGE_ID_2 = "40629449";
        String CID_2 = "c_iydqno8j";
        String BID_3 = "b_dhj1scn4";
        String BID_4 = "b_o48097xs";
        String BID_5 = "b_tehpo78b";
    }

    /**
     * Two pages with their cids and no element ids.
     */
    interface ForgotBizNumber {
        /**
         * 找回商家编号
         */
        String PAGE_ID = "40629537";
        String CID = "c_30t2kapa";

        /**
         * 找回商家编号-填写信息页
         */
        String PAGE_ID_2 = "40629545";
        String CID_2 = "c_8ru3gypf";
    }

    /**
     * By declaration order, BID goes with PAGE_ID_2 and BID_2 with PAGE_ID_3; the first page has
     * none.
     */
    interface ForgotPassword {
        /**
         * 忘记密码页
         */
        String PAGE_ID = "40629561";
        String CID = "c_urq7mieh";

        /**
         * 忘记密码-填写信息页
         */
        String PAGE_ID_2 = "40629565";
        String CID_2 = "c_fas57u0t";
        String BID = "b_eco_e5cdrrmb_mc";

        /**
         * 忘记密码-重置密码页
         */
        String PAGE_ID_3 = "40629573";
        String CID_3 = "c_r9unl5q4";
        String BID_2 = "b_0kxsp3ib";
    }

    /**
     * BID follows the first page and BID_2 the third, while the middle page has only a cid.
     */
    interface ForgotAccountAndPassword {
        /**
         * 选择找回账号页
         */
        String PAGE_ID = "40629587";
        String CID = "c_zcfttpbk";
        String BID = "b_eco_9tffu3pf_mc";

        /**
         * 忘记账号页
         */
        String PAGE_ID_2 = "40629592";
        String CID_2 = "c_f67equv8";

        /**
         * 忘记密码页
         */
        String PAGE_ID_3 = "40629595";
        String CID_3 = "c_pgewb66i";
        String BID_2 = "b_pjocosgo";
    }
}
