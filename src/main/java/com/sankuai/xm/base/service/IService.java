// The IM SDK's service marker: what the service manager hands out.
package com.sankuai.xm.base.service;

public interface IService {
}
