// Stand-in for the app platform library's display-type provider contract (a host app registers one under "app_display_type_provider").
package com.sankuai.meituan.library;

public interface IAppDisplayTypeProvider {
    /** How the host app shows its pages (0: normal). */
    int getDisplayType();
}
