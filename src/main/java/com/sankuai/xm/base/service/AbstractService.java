// The IM SDK's service base class.
package com.sankuai.xm.base.service;

public abstract class AbstractService implements IService {
}
