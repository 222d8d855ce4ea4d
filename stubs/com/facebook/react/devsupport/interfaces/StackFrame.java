// Stand-in for React Native's JS stack frame, as the MRN fork names its members.
package com.facebook.react.devsupport.interfaces;

public interface StackFrame {

    /** The file. */
    String a();

    /** The method. */
    String b();

    /** The line. */
    int c();

    /** The column. */
    int d();
}
