/*
 * Marks a type, parameter, method or field with the replay pattern of a hot observable; the marker
 * is kept only in source and dropped at compile time.
 */
package com.valmenix.zoo.base.anno;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE, ElementType.PARAMETER, ElementType.METHOD, ElementType.FIELD})
@Retention(RetentionPolicy.SOURCE)
public @interface HotObservable {
    Pattern value();

    enum Pattern {
        BEHAVIOR,//最近一次消息 + 订阅新消息
        PUBLISH,//订阅新消息
        REPLAY,//所有消息 + 订阅新消息
        ASYNC //仅最后一次消息
    }
}
