package com.meituan.ssologin.entity.request;

import com.meituan.ssologin.entity.RiskRuleLoginContext;

/**
 * 关联帐号列表/切换帐号请求. The switch form carries the chosen account's sort sequence and password token.
 */
public class AccountListRequestDTO {

    /** 当前TGC */
    private String tgc;

    /** 目标帐号序号 */
    private String sortSeq;

    /** 切换凭证 */
    private String pwd;

    /** 查询参数 */
    private String pr;

    /** 风控上下文 */
    private RiskRuleLoginContext context;

    public AccountListRequestDTO(String tgc, String sortSeq, String pwd, RiskRuleLoginContext context) {
        this.tgc = tgc;
        this.sortSeq = sortSeq;
        this.pwd = pwd;
        this.context = context;
    }

    public AccountListRequestDTO(String tgc, String pr, RiskRuleLoginContext context) {
        this.tgc = tgc;
        this.pr = pr;
        this.context = context;
    }
}
