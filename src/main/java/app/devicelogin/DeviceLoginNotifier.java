/*
 * Broadcasts a device-login event, carrying an integer device type, to every observer in the
 * public list, in list order.
 */
package app.devicelogin;

import com.valmenix.module_device.login.DeviceLoginObserver;

import java.util.concurrent.CopyOnWriteArrayList;

public class DeviceLoginNotifier {
    /**
     * 设备登录事件监听器集合
     */
    public CopyOnWriteArrayList<DeviceLoginObserver> observers = new CopyOnWriteArrayList<>();


    public void notifyLogin(int deviceType) {
        for (DeviceLoginObserver observer : observers) {
            observer.onDeviceLogin(deviceType);
        }
    }

}
