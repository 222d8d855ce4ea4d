// Stand-in for the Play services task failure callback.
package com.google.android.gms.tasks;

public interface OnFailureListener {

    void onFailure(Exception e);
}
