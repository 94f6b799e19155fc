package com.dordeno.jallarix.common.userbehaviorutils;

/**
 * The Firebase side of the behaviour log: the app-instance id that order reports carry (empty
 * until the Firebase log has one).
 */
public class FireBaseUserBehaviorLog {

    public static volatile String firebaseAppInstanceId = "";
}
