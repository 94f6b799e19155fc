// Stand-in for Fast-Android-Networking's request priority (no registry serves the library).
package com.androidnetworking.common;

public enum Priority {
    LOW,
    MEDIUM,
    HIGH,
    IMMEDIATE
}
