/*
 * The HTTP verbs GET and POST, matching those MediProxyApi declares.
 */
package com.dordeno.mobile.platform.api;

public enum MethodType {
    GET,
    POST
}
