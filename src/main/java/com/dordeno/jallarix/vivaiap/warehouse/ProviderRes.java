/*
 * Contract for a store of products looked up by a string key, with single and bulk insertion,
 * removal by key, listing and clearing.
 */
package com.dordeno.jallarix.vivaiap.warehouse;

import java.util.List;

import product.Product;

/**
 * 资源提供者
 *
 * @see InformerProviderAction
 */
public interface ProviderRes<T extends Product> {

    void put2(T key);

    void putAll(List<T> list);

    T remove(String key);

    List<String> keys();

    void clear();

    List<T> getAll();

    T get2(String key);

    boolean isEmpty();

}
