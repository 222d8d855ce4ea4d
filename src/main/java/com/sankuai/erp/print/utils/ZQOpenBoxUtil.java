/*
 * Toggles GPIO 29 through the Linux sysfs files using root shell commands. setGpioDirection
 * prepares the pin, and writeGpioValue then sets its level. Every step goes through
 * runRootCommands, which starts a new su process for each batch, feeds the commands to its stdin
 * and logs what the shell prints. Failures are printed and swallowed, so pulseGpio29 gives the
 * caller no sign of whether the pin changed.
 */
package com.sankuai.erp.print.utils;

import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 通过 GPIO 打开钱箱的工具
 */

public class ZQOpenBoxUtil {

    public static final String NEWLINE = "\n";
    public static final String EXIT_COMMAND = "exit\n";

    private static final Logger logger = LoggerFactory.getLogger("ZQOpenBoxUtil");

    /**
     * 执行shell指令，必须为root权限
     */

    private static synchronized void runRootCommands(String[] cmds) {
        Process process = null;
        DataOutputStream os = null;
        BufferedReader successReader = null;
        BufferedReader errorReader = null;
        StringBuilder successMsg = null;
        StringBuilder errorMsg = new StringBuilder();
        try {
            process = Runtime.getRuntime().exec("su");
            os = new DataOutputStream(process.getOutputStream());
            for (String command : cmds) {
                if (command == null) {
                    continue;
                }
                os.write(command.getBytes());
                os.writeBytes(NEWLINE);
                os.flush();
            }
            // exit ends the root shell, which closes its output so the readLine loops below reach
            // end of stream.
            os.writeBytes(EXIT_COMMAND);
            os.flush();

            successMsg = new StringBuilder();
            errorMsg = new StringBuilder();

            successReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            errorReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));

            String line;
            while ((line = successReader.readLine()) != null) {
                successMsg.append(line);
            }
            logger.trace("successMsg: {}", successMsg.toString());
            while ((line = errorReader.readLine()) != null) {
                errorMsg.append(line);
            }
            logger.trace("errorMsg: {}", errorMsg.toString());
        } catch (Exception e) {
            // Any failure, including su being unavailable, is only printed and is not reported to
            // the caller.
            e.printStackTrace();
        } finally {
            try {
                if (successReader != null) {
                    successReader.close();
                }
                if (errorReader != null) {
                    errorReader.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (process != null) {
                process.destroy();
            }
        }
    }

    /**
     * 设置输出input指定gpio口为input/output
     */
    private static void setGpioDirection(Boolean io, String gpioNumber) {
        String cmd1 = "echo " + gpioNumber + " > /sys/class/gpio/export";
        String cmd2 = "";
        if (io) {
            cmd2 = "echo in >  /sys/class/gpio/gpio" + gpioNumber + "/direction";
        } else {
            cmd2 = "echo out >  /sys/class/gpio/gpio" + gpioNumber + "/direction";
        }
        String cmd3 = "chmod 0777 /sys/class/gpio/gpio" + gpioNumber + "/value";
        String[] cmds = {cmd1, cmd2, cmd3};
        runRootCommands(cmds);
    }

    public static void pulseGpio29() {
        //先将gpio29设置output，然后输出 低电平，延迟500ms，输出高电平
        setGpioDirection(false, "29");
        try {
            writeGpioValue("29", 0);
            Thread.sleep(500);
            writeGpioValue("29", 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置指定gpio口输出值
     */

    private static void writeGpioValue(String gpioNumber, int value) {
        // value is written in decimal, so 0 and 1 reach the file as the characters 0 and 1.
        String cmd1 = "echo " + value + " > /sys/class/gpio/gpio" + gpioNumber + "/value";
        String[] cmds = {cmd1};
        runRootCommands(cmds);
    }
}
