package com.meituan.sankuai.navisdk_ui.guide.loading;

/**
 * Implementations get type, state and message changes through separate calls, one aspect per
 * method.
 */
public interface ILoadingChangeListener {

  /**
   * 正在加载的Type发生变更
   *
   * @param pLoadingType 在 {@link MTNaviLoadingDispatchAgent} 中定义的加载类型
   */
  void onLoadingTypeChanged(int pLoadingType);

  /**
   * 加载的状态发生变更
   *
   * @param pLoadingState 加载状态
   */
  void onLoadingStateChanged(int pLoadingState);

  /**
   * 加载状态发生变更后关联的消息
   *
   * @param pMsg        消息内容
   * @param pErrorType  错误码
   */
  void onLoadingMessageChanged(String pMsg, int pErrorType);
}
