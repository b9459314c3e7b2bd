package com.mm.mediasdk.scope;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 美型的大眼与瘦脸的类型
 */
@Retention(RetentionPolicy.SOURCE)
public @interface BigEyeThinFaceTypeScope {
}
