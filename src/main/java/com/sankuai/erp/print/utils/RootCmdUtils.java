/*
 * Runs one shell command through su by writing it to the su process's input and waiting for that
 * process to exit; synchronized, so only one such command runs at a time.
 */
package com.sankuai.erp.print.utils;

import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.io.DataOutputStream;

/**
 * 以 root 权限执行 shell 指令（设备需已 root）
 */
public class RootCmdUtils {

    private static final Logger logger = LoggerFactory.getLogger("RootCmdUtils");

    private RootCmdUtils() {
    }

    /**
     * 通过 su 执行一条指令并等待结束；失败只记录日志
     *
     * @return 进程退出码，无法执行时为 -1
     */
    public static synchronized int runCommand(String command) {
        Process process = null;
        DataOutputStream os = null;
        try {
            process = Runtime.getRuntime().exec("su");
            os = new DataOutputStream(process.getOutputStream());
            os.writeBytes(command);
            // The command is followed by ZQOpenBoxUtil's NEWLINE and EXIT_COMMAND before the
            // flush; waitFor returns only once the su process ends.
            os.writeBytes(ZQOpenBoxUtil.NEWLINE);
            os.writeBytes(ZQOpenBoxUtil.EXIT_COMMAND);
            os.flush();
            return process.waitFor();
        } catch (Exception e) {
            logger.exception("runCommand() -> " + command, e);
            return -1;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (Exception ignored) {
                    // 关闭失败不影响结果
                }
            }
            if (process != null) {
                // The process is destroyed after a normal exit and after a failure, so no su
                // process stays running past this call.
                process.destroy();
            }
        }
    }
}
