// Stand-in for the Kwai middleware Azeroth (config centre and app-info host of the player kit's engine): the network settings (hosts, https, params).
package com.kwai.middleware.azeroth.g;

import java.util.List;

public interface m {
    List<String> a();

    boolean b();

    boolean c();

    j d();
}
