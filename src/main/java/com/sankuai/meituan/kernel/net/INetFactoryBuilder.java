/*
 * Mutable holder for the Application and IAnalyseInfor that are handed to INetFactory.configure.
 */
package com.sankuai.meituan.kernel.net;

import android.app.Application;
import android.os.Bundle;

public class INetFactoryBuilder {

  private Application application;
  private IAnalyseInfor analyseInfor;
  private Bundle bundle;

  public INetFactoryBuilder() {
  }

  public Application getApplication() {
    return application;
  }

  public IAnalyseInfor getAnalyseInfor() {
    return analyseInfor;
  }

  /**
   * Returns this so that calls can be chained, for example new
   * INetFactoryBuilder().setApplication(app).setAnalyseInfor(info).
   */
  public INetFactoryBuilder setApplication(Application application) {
    this.application = application;
    return this;
  }

  public INetFactoryBuilder setAnalyseInfor(IAnalyseInfor analyseInfor) {
    this.analyseInfor = analyseInfor;
    return this;
  }

}
