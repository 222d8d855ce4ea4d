// Stand-in for ObjectBox (io.objectbox): the @Entity marker on classes that a store keeps.
package io.objectbox.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class whose objects a BoxStore keeps. The store learns the class's properties from its
 * generated EntityInfo (the X_ class), not from this marker.
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface Entity {
}
