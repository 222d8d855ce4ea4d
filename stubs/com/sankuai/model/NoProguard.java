// Stand-in for the model library's keep marker: classes it marks are kept as they are by the shrinker (there is none in this build).
package com.sankuai.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface NoProguard {
}
