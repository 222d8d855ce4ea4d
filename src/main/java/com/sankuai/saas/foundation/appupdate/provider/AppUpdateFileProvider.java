/*
 * Empty FileProvider subclass that gives the update module its own provider class.
 */
package com.sankuai.saas.foundation.appupdate.provider;

import androidx.core.content.FileProvider;

public final class AppUpdateFileProvider extends FileProvider {
}
