/**
 * Marks the types in this package as restricted to the library group.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
package com.sankuai.saas.foundation.offline.workmanager.impl.utils.futures;

import androidx.annotation.RestrictTo;
