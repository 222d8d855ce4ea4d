// Stand-in for ObjectBox (io.objectbox): the @Id marker on an entity's long id field.
package io.objectbox.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the long field that holds an object's id: 0 before the first put, then the id the store
 * assigned (1, 2, 3, ... per entity).
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.FIELD)
public @interface Id {
}
