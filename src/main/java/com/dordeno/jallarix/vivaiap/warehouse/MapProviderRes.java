/*
 * Stores products in a concurrent map keyed by their id and reports each single add or remove to
 * the informer given at construction.
 */
package com.dordeno.jallarix.vivaiap.warehouse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import product.Product;

/**
 * 一个简单的 {@link ProviderRes} 实现，使用 {@link Map} 存储数据。
 *
 * @see ProviderRes
 */
public class MapProviderRes<T extends Product> implements ProviderRes<T> {

    public final Map<String, T> entries = new ConcurrentHashMap<>();
    public final InformerProviderAction<T> informer;

    public MapProviderRes(InformerProviderAction<T> informer) {
        this.informer = informer;
    }

    @Override
    public void put2(T entry) {
        // Null entries are ignored; putting an id that is already present replaces the entry and
        // still reports ACTION_ADD.
        if (entry == null) return;
        entries.put(entry.getId(), entry);
        informer.notifyChange(
                WarehouseDispatcher.ProviderAction.ACTION_ADD,
                entry
        );
    }

    @Override
    public void putAll(List<T> list) {
        // Each entry goes through put2, so a subclass override of put2 runs for every item and
        // each one is reported.
        if (list == null || list.isEmpty()) return;
        for (T t : list) {
            put2(t);
        }
    }

    @Override
    public T remove(String key) {
        T t = entries.remove(key);
        // A report is sent only when something was actually removed; an unknown key just returns
        // null.
        if (t != null) informer.notifyChange(
                WarehouseDispatcher.ProviderAction.ACTION_REMOVE,
                t
        );
        return t;
    }

    @Override
    public List<String> keys() {
        // A new list is built, so later changes to the store do not show in it.
        return new ArrayList<>(entries.keySet());
    }

    @Override
    public void clear() {
        // No notifications are sent for the dropped entries.
        entries.clear();
    }

    @Override
    public List<T> getAll() {
        return new ArrayList<>(entries.values());
    }

    @Override
    public T get2(String key) {
        return entries.get(key);
    }

    @Override
    public boolean isEmpty() {
        return entries.isEmpty();
    }
}
