// Stand-in for Fast Android Networking's com.androidnetworking.common.Priority: requests of a
// higher priority leave the queue first.
package com.androidnetworking.common;

public enum Priority {
    LOW, MEDIUM, HIGH, IMMEDIATE
}
