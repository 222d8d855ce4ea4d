// Stand-in for the web container base SDK's config manager type.
package com.sankuai.base.iservices;

public interface IConfigManager {
}
