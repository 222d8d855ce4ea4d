/*
 * Tests reachability by running the system ping binary once and treating exit code 0 as success;
 * bad input, an I/O failure or an interrupt all yield false.
 */
package com.sankuai.erp.print.v2;

import com.sankuai.erp.core.net.ICMP;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.io.IOException;

public class AndroidICMP implements ICMP {

    private static final Logger pingLogger = LoggerFactory.getLogger(AndroidICMP.class.getSimpleName());

    @Override
    public boolean ping(String ip) {
        // A leading "-" would be read by ping as an option, so such input is refused.
        if (ip == null || ip.trim().isEmpty() || ip.trim().startsWith("-")) {
            return false;
        }
        Runtime runtime = Runtime.getRuntime();
        Process process = null;
        try {
            // The array form runs ping without a shell, "-c 1" sends a single request, and waitFor
            // blocks until the process exits.
            process = runtime.exec(new String[]{"/system/bin/ping", "-c", "1", ip.trim()});
            int exitCode = process.waitFor();
            return exitCode == 0;
        } catch (InterruptedException | IOException e) {
            return false;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }
}
