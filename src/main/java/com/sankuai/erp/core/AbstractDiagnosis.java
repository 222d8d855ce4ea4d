/*
 * Runs a device diagnosis as a template behind Diagnosticable. A caller registers a
 * DiagnosisCallback and calls startDiagnosis, which then calls the subclass's runDiagnosis;
 * cancelDiagnosis may arrive meanwhile. Status and callback changes happen under one lock. status
 * is volatile, so reads made outside the lock see the latest value. Every callback receives this
 * instance's random deviceId.
 */
package com.sankuai.erp.core;

import com.sankuai.diagnosis.support.DeviceItemVO;
import com.sankuai.diagnosis.support.DiagnosisCallback;
import com.sankuai.diagnosis.support.DiagnosisStatus;
import com.sankuai.diagnosis.support.Diagnosticable;
import com.sankuai.erp.core.bean.ConnectStatus;
import com.sankuai.erp.core.bean.DiagnosisItemInfo;
import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.utils.DiagnosisUtil;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 诊断模板，所有诊断都必须实现runDiagnosis()
 *
 */
public abstract class AbstractDiagnosis implements Diagnosticable {
  private final static Logger logger = LoggerFactory.getLogger("AbstractDiagnosis");

  protected final Driver driver;
  protected final DeviceItemVO deviceItem;
  protected final String[] diagnosisItems;
  protected final DiagnosisItemInfo itemInfo;
  protected final List<String> resultList;
  protected final String deviceId;
  protected volatile DiagnosisStatus status;
  protected DiagnosisCallback callback;
  /**
   * Guards status changes and callback notifications in start, cancel, stopIfCancelled, reset and
   * device-info building.
   */
  private final Object lock = new Object();

  protected final int diagnosisCount;
  private final List<String> diagnosisInfo;

  /**
   * itemInfo must be set before diagnosisCount and diagnosisItems are derived from it.
   * createItemInfo runs inside this superclass constructor, before any subclass field
   * initializers, so it must not rely on subclass instance fields.
   */
  public AbstractDiagnosis(Driver driver) {
    this.driver = driver;
    this.status = DiagnosisStatus.DIAGNOSIS_INIT;
    this.deviceItem = new DeviceItemVO();
    this.resultList = new ArrayList<>();
    this.diagnosisInfo = new ArrayList<>();
    this.itemInfo = createItemInfo();
    this.diagnosisCount = itemInfo.getDiagnosisCount();
    this.diagnosisItems = DiagnosisItemInfo.getDiagnosisItem(itemInfo);
    this.deviceId = UUID.randomUUID().toString();
  }

  protected abstract DiagnosisItemInfo createItemInfo();

  /**
   * Updates and returns the same deviceItem each time, and reuses the one diagnosisInfo list,
   * which is why entries go through DiagnosisUtil.addIfAbsent. connect is true only when the
   * driver status equals DriverStatus.OK.
   */
  private DeviceItemVO buildDeviceInfo() {
    deviceItem.setConnect(driver.getStatus() == DriverStatus.OK);
    deviceItem.setDeviceId(deviceId);
    deviceItem.setConfigId(itemInfo.getId());
    DiagnosisUtil.addIfAbsent(diagnosisInfo, driver.getBrand().getBrand());
    DiagnosisUtil.addIfAbsent(diagnosisInfo, itemInfo.getType() + " " + driver.getPuid());
    if (deviceItem.isConnect()) {
      deviceItem.setConnectStatus(ConnectStatus.CONNECT.getStatus());
    } else {
      deviceItem.setConnectStatus(ConnectStatus.NO_CONNECT.getStatus());
    }
    deviceItem.setDiagnosisInfo(diagnosisInfo);
    return deviceItem;
  }

  /**
   * 获取诊断项
   *
   * @param index 诊断项索引
   * @return 诊断项名称
   */
  protected String getDiagnosisItem(int index) {
    // An index at or past the end yields "" instead of throwing; with 3 items, index 3 returns "".
    if (index >= diagnosisItems.length) {
      return "";
    }
    return diagnosisItems[index];
  }

  @Override
  public void cancelDiagnosis() {
    synchronized (lock) {
      // A running diagnosis is only marked CANCEL and notified with onCancel, and the stop comes
      // later through stopIfCancelled. Any other state except CANCEL, including null after reset,
      // moves straight to STOP.
      if (status == DiagnosisStatus.DIAGNOSIS_ING || status == DiagnosisStatus.DIAGNOSIS_START) {
        status = DiagnosisStatus.DIAGNOSIS_CANCEL;
        if (callback != null) {
          callback.onCancel(deviceId);
        }
      } else if (status != DiagnosisStatus.DIAGNOSIS_CANCEL) {
        status = DiagnosisStatus.DIAGNOSIS_STOP;
        if (callback != null) {
          callback.onStop(deviceId);
        }
      }
    }
  }

  /**
   * Returns true once, moving CANCEL to STOP and firing onStop; later calls see STOP and return
   * false.
   */
  protected boolean stopIfCancelled() {
    synchronized (lock) {
      if (status == DiagnosisStatus.DIAGNOSIS_CANCEL) {
        status = DiagnosisStatus.DIAGNOSIS_STOP;
        callback.onStop(deviceId);
        return true;
      }
      return false;
    }
  }

  @Override
  public String getDiagnosisVersion() {
    return "1.0";
  }

  @Override
  public DeviceItemVO getDeviceInfo() {
    synchronized (lock) {
      return buildDeviceInfo();
    }
  }

  @Override
  public void registerDiagnosisCallback(DiagnosisCallback callback) {
    this.callback = callback;
  }

  @Override
  public void reset() {
    synchronized (lock) {
      // After a reset, a new callback must be registered, because startDiagnosis returns early
      // when callback is null.
      this.status = null;
      this.callback = null;
    }
  }

  @Override
  public void startDiagnosis() {
    synchronized (lock) {
      // Without a callback, the status stays unchanged and runDiagnosis is never called.
      if (callback == null) {
        logger.error("startDiagnosis() -> callback is null");
        return;
      }

      status = DiagnosisStatus.DIAGNOSIS_START;
      callback.onStart(deviceId);

      buildDeviceInfo();
    }
    // runDiagnosis() runs on the calling thread after the lock is released.
    runDiagnosis();
  }

  /**
   * 计算百分比
   *
   * @param index 当前诊断项索引
   * @param count 诊断项数量
   * @return 百分比
   */
  protected int percent(int index, int count) {
    // The division is done in double and then truncated, so percent(2, 3) is 66. With a count of
    // 0, index 0 gives 0 and any positive index gives Integer.MAX_VALUE.
    double per = (double) index / count;
    return (int) (per * 100);
  }

  /**
   * 开始诊断
   */
  protected abstract void runDiagnosis();
}
