/*
 * Decides which login display type to use by combining the first app-provided
 * IAppDisplayTypeProvider with PassportConfig flags.
 */
package com.meituan.passport.utils;

import com.meituan.passport.PassportConfig;
import com.sankuai.common.utils.CollectionUtils;
import com.sankuai.meituan.library.IAppDisplayTypeProvider;
import com.sankuai.meituan.serviceloader.ServiceLoader;

import java.util.List;

public class PassportDisplayUtils {

    /**
     * Precedence: a provider value of 1 is returned at once. Otherwise the special flag returns 2,
     * then the operator flag gives 3, and failing both the provider's value or 0 is returned.
     * Example: the provider returns 5, operator is on and special is off, which gives 3. With both
     * flags off the result is 5, and with no provider it is 0.
     */
    public static int getDisplayType() {
        int displayType = 0;

        // Services are created anew on every call, and only the first one in the list is
        // consulted.
        List<IAppDisplayTypeProvider> appDisplayTypeProviders = ServiceLoader.createServices(IAppDisplayTypeProvider.class,
                "app_display_type_provider");

        if (!CollectionUtils.isEmpty(appDisplayTypeProviders) && appDisplayTypeProviders.size() > 0) {
            IAppDisplayTypeProvider displayTypeProvider = appDisplayTypeProviders.get(0);
            if (displayTypeProvider != null) {
                displayType = displayTypeProvider.getDisplayType();
                if (displayType == 1) {
                    return displayType;
                }
            }
        }

        if (PassportConfig.isOperatorDisplay()) {
            displayType = PassportConstants.DISPLAY_TYPE_OPERATOR;
        }

        if (PassportConfig.isSpecialDisplay()) {
            return PassportConstants.DISPLAY_TYPE_SPECIAL;
        }

        return displayType;
    }
}
