// Stand-in for the Kwai middleware Azeroth (config centre and app-info host of the player kit's engine): the app info the kit hands in.
package com.kwai.middleware.azeroth.b;

import android.app.Application;

public abstract class c_2 {
    public abstract Application m();
    public abstract String n();
    public abstract String o();
    public abstract String p();
    public abstract String q();
    public abstract String r();
    public abstract String s();
    public abstract String t();
    public abstract String u();
    public abstract String v();

    /** Test environment: no. */
    public boolean l() {
        return false;
    }
}
