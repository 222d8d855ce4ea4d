/*
 * An empty subclass of FileProvider; all behaviour is inherited unchanged.
 */
package com.sankuai.saas.foundation.appevent.component;

import androidx.core.content.FileProvider;

public class AppFileProvider extends FileProvider {
}
