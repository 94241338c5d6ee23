// Stand-in for Firebase (not served by the registry): only the members this app calls.
package com.google.firebase.iid;

/**
 * Firebase's interface also has getId.
 */
public interface InstanceIdResult {

    String getToken();
}
