// Stand-in for React Native's UI operation queue: its custom view command operation, which the UI thread runs; this host runs no UI manager queue, so an operation runs only where its owner executes it.
package com.facebook.react.uimanager;

public class UIViewOperationQueue {

    /** A view command queued for the UI thread. */
    public abstract static class DispatchCustomCommandOperation {

        /** Runs the command as a retry after the view was not there yet. */
        public abstract void c();

        /** Runs the command. */
        public abstract void execute();
    }
}
