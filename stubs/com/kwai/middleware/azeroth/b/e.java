// Stand-in for the Kwai middleware Azeroth (config centre and app-info host of the player kit's engine): a config change listener.
package com.kwai.middleware.azeroth.b;

public interface e {
    void a(String newConfig);
}
