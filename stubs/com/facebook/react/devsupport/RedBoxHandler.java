// Stand-in for React Native's hook on the red box (error screen); nothing hands one in on this host.
package com.facebook.react.devsupport;

public interface RedBoxHandler {
}
