package com.mm.mediasdk.scope;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 美颜(美白)的类型
 */
@Retention(RetentionPolicy.SOURCE)
public @interface WhiteningTypeScope {
}
