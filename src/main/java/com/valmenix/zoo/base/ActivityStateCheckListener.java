package com.valmenix.zoo.base;

/**
 * 用户控制页面原始状态是否允许继续生效
 */
public interface ActivityStateCheckListener {

    /**
     * 是否状态可以执行
     */
    boolean check();
}
