// Stand-in for the Kwai middleware Azeroth (config centre and app-info host of the player kit's engine): the provider of app info, config interval and network settings.
package com.kwai.middleware.azeroth.b;

public interface d {
    c_2 a();

    long b();

    com.kwai.middleware.azeroth.g.m c();
}
