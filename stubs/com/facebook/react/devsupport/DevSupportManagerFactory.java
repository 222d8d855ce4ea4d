// Stand-in for React Native's developer support factory: the MRN fork names in a the class it creates
// for an instance with developer support. The engine's stand-in starts no instance with developer support.
package com.facebook.react.devsupport;

public class DevSupportManagerFactory {

    /** The simple name of the developer support class (in this package) to create. */
    public static String a;
}
