package com.mm.mediasdk.scope;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 美颜(磨皮)的类型
 */
@Retention(RetentionPolicy.SOURCE)
public @interface BuffingTypeScope {
}
