// Stand-in for ObjectBox (io.objectbox): the @Internal hint on members meant for the store and generated code only.
package io.objectbox.annotation.apihint;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks classes and members that the store and the generated entity classes use between
 * themselves; app code should not call them.
 */
@Retention(RetentionPolicy.CLASS)
public @interface Internal {
}
