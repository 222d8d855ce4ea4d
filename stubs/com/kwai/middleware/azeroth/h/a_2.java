// Stand-in for the Kwai middleware Azeroth (config centre and app-info host of the player kit's engine): its list helper.
package com.kwai.middleware.azeroth.h;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class a_2 {
    public static List<String> a(String[] items) {
        return new ArrayList<>(Arrays.asList(items));
    }
}
