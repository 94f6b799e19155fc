/*
 * Supplies a request parameter set for a given base URL.
 */
package com.dordeno.mobile.platform.httpcore.provider;

public interface HttpClientProvider
{
    HttpParams getRequestParams(String baseUrl);
}
