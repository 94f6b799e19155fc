package com.valmenix.zoo.module_template;

/**
 * A template request the server answered with an error: its code and message.
 */
public class TemplateException extends Exception {

    public final int code;
    public final String message;

    public TemplateException(int code, String message) {
        super(message);
        this.code = code;
        this.message = message;
    }
}
