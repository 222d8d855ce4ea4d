// Stand-in for the React instance manager's side of developer support, as the MRN fork names it.
package com.facebook.react.devsupport;

public interface ReactInstanceManagerDevHelper {

    /** Turns the element inspector of the instance's views on or off, as the settings say. */
    void b();
}
