// Stand-in for the Kwai middleware Azeroth (config centre and app-info host of the player kit's engine): the app info's base class.
package com.kwai.middleware.azeroth.b;

public abstract class a_2 extends c_2 {
}
