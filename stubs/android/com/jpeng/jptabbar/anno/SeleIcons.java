package com.jpeng.jptabbar.anno;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for JPTabBar's {@code @SeleIcons}, written for this project: marks the hosting Activity's
 * field that holds the selected-state icons (an int[] of drawable or mipmap ids); JPTabBar reads it by reflection.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SeleIcons {
}
