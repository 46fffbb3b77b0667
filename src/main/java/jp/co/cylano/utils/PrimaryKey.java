package jp.co.cylano.utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 主键标记
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface PrimaryKey {
}
