/*
 * Callback that receives the package name of the app whose icon was tapped.
 */
package com.melsara.a.listener;

public interface AppClickListener {
    void onAppSelected(String packageName);
}
