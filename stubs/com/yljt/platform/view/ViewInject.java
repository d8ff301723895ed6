/* Stand-in for the app framework's (com.yljt.platform, not served by any registry) ViewInject: marks a field that ViewUtils fills with the view of the given id. */
package com.yljt.platform.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
    int value();
}
