/*
 * Holds one diagnosis configuration as a mutable data object: an id, raw photo bytes, display
 * switches, the items to check, a list of SOP texts and a default SOP tree. Each diagnosis item
 * carries its own list of SOP nodes under sopForFail, and SOP nodes nest through
 * DiagnosisSop.childSop. Sop entries pair an sopId with its text, while DiagnosisSop nodes carry
 * only sopIds and children. No setter validates its input, so any field or list may be null or
 * empty.
 */
package com.sankuai.diagnosis.support;

import java.util.List;
import java.util.Objects;

/**
 * VO对象，诊断配置
 *
 */
public class DiagnosisConfigVO {
  private String configId;
  /**
   * The setter stores the caller's array reference and the getter returns that same reference, so
   * no copy is made in either direction.
   */
  private byte[] photo;
  private ViewShowConfig viewShow;
  private List<DiagnosisItem> diagnosisItem;
  private List<Sop> sopList;
  /**
   * Top-level DiagnosisSop nodes, each of which may nest further nodes through childSop.
   */
  private List<DiagnosisSop> sopResultDefault;

  public String getConfigId() {
    return configId;
  }

  public List<DiagnosisItem> getDiagnosisItem() {
    return diagnosisItem;
  }

  public byte[] getPhoto() {
    return photo;
  }

  public List<Sop> getSopList() {
    return sopList;
  }

  public List<DiagnosisSop> getSopResultDefault() {
    return sopResultDefault;
  }

  public ViewShowConfig getViewShow() {
    return viewShow;
  }

  public void setConfigId(String configId) {
    this.configId = configId;
  }

  public void setDiagnosisItem(List<DiagnosisItem> diagnosisItem) {
    this.diagnosisItem = diagnosisItem;
  }

  public void setPhoto(byte[] photo) {
    this.photo = photo;
  }

  public void setSopList(List<Sop> sopList) {
    this.sopList = sopList;
  }

  public void setSopResultDefault(List<DiagnosisSop> sopResultDefault) {
    this.sopResultDefault = sopResultDefault;
  }

  public void setViewShow(ViewShowConfig viewShow) {
    this.viewShow = viewShow;
  }

  @Override
  public String toString() {
    // Nested lists print through their own toString, so SOP trees print recursively.
    return "DiagnosisConfigVO{" +
        "id='" + configId + '\'' +
        ", photo=" + photo +
        ", viewShow=" + viewShow +
        ", diagnosisItem=" + diagnosisItem +
        ", sopList=" + sopList +
        ", sopResultDefault=" + sopResultDefault +
        '}';
  }

  /**
   * One check within the configuration: an id, a value string, and the SOP nodes listed under
   * sopForFail.
   */
  public static class DiagnosisItem {
    private String diagnosisItemId;
    private String value;
    private List<DiagnosisSop> sopForFail;

    public String getDiagnosisItemId() {
      return diagnosisItemId;
    }

    public List<DiagnosisSop> getSopForFail() {
      return sopForFail;
    }

    public String getValue() {
      return value;
    }

    public void setDiagnosisItemId(String diagnosisItemId) {
      this.diagnosisItemId = diagnosisItemId;
    }

    public void setSopForFail(List<DiagnosisSop> sopForFail) {
      this.sopForFail = sopForFail;
    }

    public void setValue(String value) {
      this.value = value;
    }

    @Override
    public String toString() {
      return "DiagnosisItem{" +
          "diagnosisItemId='" + diagnosisItemId + '\'' +
          ", value='" + value + '\'' +
          ", sopForFail=" + sopForFail +
          '}';
    }
  }

  /**
   * Node of an SOP tree: an id plus optional child nodes, which may have children of their own to
   * any depth.
   */
  public static class DiagnosisSop {
    private String sopId;
    private List<DiagnosisSop> childSop;

    /**
     * Equality is structural over the whole subtree. List.equals compares childSop element by
     * element and calls this method on each child, so two trees match only if ids and nesting
     * agree at every level. A null id or a null list equals only another null.
     */
    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }

      if (o == null || getClass() != o.getClass()) {
        return false;
      }

      DiagnosisSop that = (DiagnosisSop) o;
      return Objects.equals(sopId, that.sopId) &&
          Objects.equals(childSop, that.childSop);
    }

    public List<DiagnosisSop> getChildSop() {
      return childSop;
    }

    public String getSopId() {
      return sopId;
    }

    /**
     * Hashes the id together with the child list, whose hash folds in each child's hashCode, so it
     * stays consistent with equals; the recursion goes one call deeper per tree level.
     */
    @Override
    public int hashCode() {
      return Objects.hash(sopId, childSop);
    }

    public void setChildSop(List<DiagnosisSop> childSop) {
      this.childSop = childSop;
    }

    public void setSopId(String sopId) {
      this.sopId = sopId;
    }

    @Override
    public String toString() {
      return "DiagnosisSop{" +
          "sopId='" + sopId + '\'' +
          ", childSop=" + childSop +
          '}';
    }
  }

  /**
   * SOP entry pairing an sopId with its text.
   */
  public static class Sop {
    private String sopId;
    private String sopValue;

    /**
     * getSop and setSop read and write the sopValue field, and toString reports that field under
     * the name sopValue.
     */
    public String getSop() {
      return sopValue;
    }

    public String getSopId() {
      return sopId;
    }

    public void setSop(String sop) {
      this.sopValue = sop;
    }

    public void setSopId(String sopId) {
      this.sopId = sopId;
    }

    @Override
    public String toString() {
      return "Sop{" +
          "sopId='" + sopId + '\'' +
          ", sopValue='" + sopValue + '\'' +
          '}';
    }
  }

  /**
   * Five int display switches; the class assigns no range or meaning to their values.
   */
  public static class ViewShowConfig {
    private int showPhoto;
    private int showName;
    private int showConnect;
    private int showCate;
    private int showDiagnosisInfo;

    public int getShowCate() {
      return showCate;
    }

    public int getShowConnect() {
      return showConnect;
    }

    public int getShowDiagnosisInfo() {
      return showDiagnosisInfo;
    }

    public int getShowName() {
      return showName;
    }

    public int getShowPhoto() {
      return showPhoto;
    }

    public void setShowCate(int showCate) {
      this.showCate = showCate;
    }

    public void setShowConnect(int showConnect) {
      this.showConnect = showConnect;
    }

    public void setShowDiagnosisInfo(int showDiagnosisInfo) {
      this.showDiagnosisInfo = showDiagnosisInfo;
    }

    public void setShowName(int showName) {
      this.showName = showName;
    }


    public void setShowPhoto(int showPhoto) {
      this.showPhoto = showPhoto;
    }

    @Override
    public String toString() {
      return "ViewShowConfig{" +
          "showPhoto=" + showPhoto +
          ", showName=" + showName +
          ", showConnect=" + showConnect +
          ", showCate=" + showCate +
          '}';
    }
  }
}
