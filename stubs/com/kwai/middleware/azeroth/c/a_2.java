// Stand-in for the Kwai middleware Azeroth (config centre and app-info host of the player kit's engine): a value supplier.
package com.kwai.middleware.azeroth.c;

public interface a_2 {
    Object get();
}
