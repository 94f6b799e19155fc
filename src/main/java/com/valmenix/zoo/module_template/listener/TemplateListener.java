package com.valmenix.zoo.module_template.listener;

/**
 * Result of a template query: the value and whether it came from the cache or the server, or an
 * error code and message.
 */
public interface TemplateListener<T> {

    enum ResultType {
        Cache,
        Http
    }

    void onSuccess(ResultType type, T value);

    void onError(int code, String msg);
}
