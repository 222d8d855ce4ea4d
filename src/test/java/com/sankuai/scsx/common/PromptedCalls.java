package com.sankuai.scsx.common;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Page calls that ask for runtime permissions, made as the start makes them: on the page shown after
 * the agreement (the login page) or on a link's page, the system's prompts answered by the clicks given.
 */
final class PromptedCalls {

    final AppHost host = new AppHost(new File("screens-test"));
    final Activity page;

    /** {@code uri}: a link's page, or null for the page shown after the agreement; answers: the clicks left. */
    PromptedCalls(String uri, String... answers) {
        List<String> clicks = new ArrayList<>(Arrays.asList("同意", "忽略"));
        if (uri != null) {
            new AppHost(new File("screens-test")).run(null, clicks, 8);
            clicks.clear();
        }
        clicks.addAll(Arrays.asList(answers));
        List<AppHost.Screen> screens = host.run(uri, clicks, 8);
        page = screens.get(screens.size() - 1).activity;
    }

    /** What the start prints for {@code calls} from the page, with the screens they start. */
    String printed(String... calls) {
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true));
        try {
            for (String call : calls) {
                new PageCalls(page).call(call, () -> host.afterCall(page));
                host.goOn(4);
            }
        } finally {
            System.setOut(out);
        }
        return bytes.toString();
    }
}
