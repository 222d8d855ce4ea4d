/*
 * Declares the test hook that INavigator.getNavigateTester returns. initialize takes a Context, a
 * mode string and a server environment string, and the nested interfaces hold string constants for
 * the annotations on those two parameters.
 */
package com.meituan.sankuai.navisdk.api.inside.interfaces;

import android.content.Context;

import com.meituan.sankuai.navisdk.infrastructure.request.URLProvider;

public interface INavigateTester {

    String MODE_DRIVING = "driving";

    String MODE_RIDING = "riding";

    String MODE_WALKING = "walking";

    String MODE_UNKNOWN = "unknown";

    interface ServerUrlEnv {

        String onlineEnv = "online";

        String testEnv = "test";

        /**
         * Unlike onlineEnv and testEnv, this is not a literal; it takes whatever
         * URLProvider.SERVER_ENV holds.
         */
        String baseUrl = URLProvider.SERVER_ENV;
    }

    /**
     * A bare marker with no members or meta-annotations, so the compiler checks no values against
     * it; ServerUrlModeDef is the same.
     */
    @interface ServerUrlEnvDef {
    }

    /**
     * Repeats the driving, riding and unknown strings of the MODE_ constants; walking has no
     * counterpart here.
     */
    interface ServerUrlMode {
        String drivingMode = "driving";
        String ridingMode = "riding";
        String unknownMode = "unknown";
    }

    @interface ServerUrlModeDef {
    }

    void initialize(Context ctx, @INavigateTester.ServerUrlModeDef String mode, @INavigateTester.ServerUrlEnvDef String ServiceUrlEnvDef);
}
