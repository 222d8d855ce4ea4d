/*
 * Reads a GBK-encoded Print.ini as a config source at priority 4, exposing each line "Key = value"
 * as "print.tzx.Key". The init method runs at most once per process and, only on Windows, copies
 * the default ini to a relative print\Print.ini before registering the instance with ConfigCenter.
 * After that, each get re-parses the local copy whenever its modification time has advanced, and
 * it reports the parsed pairs to the printer monitor.
 */
package com.sankuai.peripheral.config;

import com.sankuai.erp.core.Environment;
import com.sankuai.erp.core.bean.PrinterConst;
import com.sankuai.erp.core.monitor.PrinterMonitorReporter;
import com.sankuai.erp.core.utils.StringUtil;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TzxConfigFile extends ConfigSource {
    private static final String keyPrefix = "print.tzx.";
    private static final String defaultConfigPath = "D:\\TZXSAAS\\SAASPRINT\\Data\\Print.ini";
    private static final String localConfigPath = "print\\Print.ini";
    private static final Logger log = LoggerFactory.getLogger("TzxConfigFile");
    /**
     * The key may contain only letters, digits and whitespace, so section headers like "[Print]"
     * and keys with other characters are skipped. For example, "Port Name = COM1" gives key
     * "print.tzx.Port Name" and value "COM1" after trimming.
     */
    private static final Pattern linePattern = Pattern.compile("^(?<key>[a-zA-Z\\d\\s]+)=(?<value>.*)$");
    public static final TzxConfigFile instance = new TzxConfigFile();
    private final int priority = 4;
    private Path configPath;
    private FileTime lastModifiedTime;
    /**
     * This flag is static and set before the platform check, so even a non-Windows call uses up
     * the one-time init.
     */
    private static AtomicBoolean initialized = new AtomicBoolean();

    private TzxConfigFile() {
    }

    /**
     * The copy is taken only when no local copy exists, so later edits to the default file do not
     * reach an existing copy.
     */
    private static void copyDefaultConfig() {
        // This relative path resolves against the process working directory.
        Path target = Paths.get(localConfigPath).toAbsolutePath();
        if (Files.exists(target)) {
            log.info("配置副本已存在");
            return;
        }
        Path origin = Paths.get(defaultConfigPath);
        if (Files.notExists(origin)) {
            log.info("天子星配置不存在");
            return;
        }
        try {
            Path parent = target.getParent();
            if (Files.notExists(parent)) {
                Files.createDirectories(parent);
            }
            Files.copy(origin, target);
            log.info("天子星配置已成功复制到" + target);
        } catch (IOException e) {
            log.error("复制天子星配置异常", e);
        }
    }

    /**
     * The path is resolved lazily on first use. The file is parsed only when its modification time
     * is newer than the last parsed one, or on the first read.
     */
    private void reloadIfModified() {
        if (configPath == null) {
            configPath = Paths.get(localConfigPath).toAbsolutePath();
        }
        if (Files.notExists(configPath)) {
            return;
        }
        try {
            FileTime fileTime = Files.getLastModifiedTime(configPath);
            if (lastModifiedTime == null || fileTime.compareTo(lastModifiedTime) > 0) {
                List<String> lines = Files.readAllLines(configPath, PrinterConst.GBK);
                // 更新最后修改时间
                lastModifiedTime = fileTime;
                // Old entries are cleared before parsing, so keys removed from the file also
                // disappear.
                clear();
                StringBuilder sb = new StringBuilder();
                for (int i = 0, size = lines.size(); i < size; i++) {
                    String line = lines.get(i);
                    log.debug("天子星配置文件: {}", line);
                    Matcher matcher = linePattern.matcher(line);
                    if (matcher.matches()) {
                        String key = keyPrefix + matcher.group("key").trim();
                        String value = matcher.group("value").trim();
                        // Keys whose value is blank after trimming are neither stored nor
                        // reported.
                        if (StringUtil.isNotEmpty(value)) {
                            store(new Config(key, priority, value), false);
                            sb.append(key).append("=").append(value).append(";");
                        }
                    }
                }
                // Sends the accumulated "key=value;" pairs, which is an empty string when no line
                // matched.
                PrinterMonitorReporter.getInstance().reportWqtzxConfig(sb.toString());
            }
        } catch (IOException e) {
            log.warn("天子星配置副本读取失败", e);
        }
    }

    @Override
    Config get(String key) {
        reloadIfModified();
        return super.get(key);
    }

    public void init() {
        // Only the first caller gets past this point; every later call returns at once.
        if (!initialized.compareAndSet(false, true)) {
            return;
        }
        if (!"windows".equals(Environment.getPlatform())) {
            return;
        }
        copyDefaultConfig();
        // Registration follows the copy, so the first get after this finds the local file if the
        // copy succeeded.
        ConfigCenter.registerSource(this);
    }
}
