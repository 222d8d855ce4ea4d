// Stand-in for the web container base SDK's config manager.
package com.sankuai.base.impl;

import com.sankuai.base.iservices.IConfigManager;

public class ConfigManager implements IConfigManager {
}
