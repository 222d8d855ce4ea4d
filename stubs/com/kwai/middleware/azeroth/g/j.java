// Stand-in for the Kwai middleware Azeroth (config centre and app-info host of the player kit's engine): the request params; the base adds none.
package com.kwai.middleware.azeroth.g;

import java.util.HashMap;
import java.util.Map;

public class j {
    public Map<String, String> getUrlParams() {
        return new HashMap<>();
    }
}
