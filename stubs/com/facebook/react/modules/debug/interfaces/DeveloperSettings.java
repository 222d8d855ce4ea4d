// Stand-in for React Native's developer settings as the MRN fork declares them (its members under
// short names; each named here by what its callers read from it).
package com.facebook.react.modules.debug.interfaces;

public interface DeveloperSettings {

    /** Whether the FPS overlay is on. */
    boolean b();

    /** Whether the element inspector is on. */
    boolean g();

    /** Whether JS is debugged remotely. */
    boolean i();
}
