/**
 * Restricts this utility package to use within the library group.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
package com.sankuai.saas.foundation.offline.workmanager.impl.utils;

import androidx.annotation.RestrictTo;
