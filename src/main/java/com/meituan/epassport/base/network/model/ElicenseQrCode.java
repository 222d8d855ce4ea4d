/*
 * Serializable value object with three strings, sequence, miniProgramId and qrCodeStr, held by
 * DataBaseModel in its elicenseQrCode field. Each has a bare getter and setter, so all start null
 * and accept any value, including null or empty.
 */
package com.meituan.epassport.base.network.model;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class ElicenseQrCode implements Serializable {
    private String sequence;

    private String miniProgramId;

    private String qrCodeStr;

    public String getMiniProgramId() {
        return miniProgramId;
    }

    public void setMiniProgramId(String miniProgramId) {
        this.miniProgramId = miniProgramId;
    }

    public String getQrCodeStr() {
        return qrCodeStr;
    }

    public void setQrCodeStr(String qrCodeStr) {
        this.qrCodeStr = qrCodeStr;
    }

    public String getSequence() {
        return sequence;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }
}
