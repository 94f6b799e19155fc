/*
 * Two argument-free callbacks that signal bare failure or success, with no detail.
 */
package com.dordeno.jallarix.vivaiap.base;

public interface CofferMessage{
    void onFailure();

    void onSuccess();
}
