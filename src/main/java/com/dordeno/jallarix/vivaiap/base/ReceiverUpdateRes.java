package com.dordeno.jallarix.vivaiap.base;

import java.util.List;

/**
 * Receives the refresh callback
 */
public interface ReceiverUpdateRes<T> {

    void onUpdate(List<T> goodsOwnedList);

}
