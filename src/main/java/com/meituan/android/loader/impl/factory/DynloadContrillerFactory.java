/*
 * Maps a mode to a controller singleton: MODE_DIFF (0) gives DiffPathControllerImp, and
 * MODE_GENERAL (1) or any other value gives GeneralControllerImp.
 */
package com.meituan.android.loader.impl.factory;

public class DynloadContrillerFactory {

    public static final int MODE_DIFF = 0;

    public static final int MODE_GENERAL = 1;

    public static DynloaderControllerABS getController(int mode) {
        switch (mode){
            case MODE_DIFF:
                return DiffPathControllerImp.getInstance();
            case MODE_GENERAL:
                return GeneralControllerImp.getInstance();
            default:
                return GeneralControllerImp.getInstance();
        }

    }
}
