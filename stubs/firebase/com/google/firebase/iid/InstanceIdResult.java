/*
 * Stand-in for Firebase's InstanceIdResult (stubs/, not the real library): the result of
 * FirebaseInstanceId.getInstanceId().
 */
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
