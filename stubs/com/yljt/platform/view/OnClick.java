/* Stand-in for the app framework's (com.yljt.platform, not served by any registry) OnClick: marks a method that ViewUtils sets as click handler of the views with the given ids. */
package com.yljt.platform.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnClick {
    int[] value();
}
