/*
 * Marker annotation kept at run time so reflection can detect it.
 */
package jp.co.cylano.utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Ignore {}
