/* Stand-in for Realm 0.88's io.realm.annotations.RealmClass: a marker, every model is stored. */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
public @interface RealmClass {
}
