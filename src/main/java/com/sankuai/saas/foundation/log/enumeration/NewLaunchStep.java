/*
 * Source-only annotation grouping string keys for a finer set of launch steps: application attach,
 * create start and finish, base and bundle init, the splash lifecycle and the route to the home
 * page. Three of its values, splash_created, splash_started and splash_resumed, are the same
 * strings as in LaunchStep.
 */
package com.sankuai.saas.foundation.log.enumeration;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface NewLaunchStep {
    String APPLICATION_ATTACH = "application_attach";

    String APPLICATION_CREATED_START = "application_created_start";

    String APPLICATION_CREATED_FINISH = "application_created_finish";

    String APPLICATION_BASE_INIT_FINISHED = "application_base_init_finished";

    String APPLICATION_BUNDLE_INIT_FINISHED = "application_bundle_init_finished";

    String SPLASH_CREATED = "splash_created";

    String SPLASH_STARTED = "splash_started";

    String SPLASH_RESUMED = "splash_resumed";

    String ROUTE_TO_HOME_PAGE = "route_to_home_page";
}
