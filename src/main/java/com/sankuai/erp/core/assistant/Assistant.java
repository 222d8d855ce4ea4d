/*
 * Routes each submitted assistant task to the plugin whose runtime class equals the class the task
 * reports through getAssistantPluginTag. Plugins must be added with register before a matching
 * submit, otherwise submit throws ASSISTANT_NOT_SUPPORT.
 */
package com.sankuai.erp.core.assistant;

import com.sankuai.erp.core.PrinterException;
import com.sankuai.erp.core.driver.Channel;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Assistant over the world
 *
 */
public class Assistant {
    private static final Logger LOGGER = LoggerFactory.getLogger("Assistant");

    /**
     * Keyed by the plugin's concrete runtime class, so registering a second plugin of the same
     * class replaces the first.
     */
    private ConcurrentHashMap<Class, AssistantPlugin> plugins = new ConcurrentHashMap<>();

    /**
     * submit task to assistant
     *
     * @param task task
     * @return AssistantPlugin.Result
     * @throws PrinterException PrinterException
     */
    public AssistantPlugin.Result submit(AssistantPlugin.Task task, Channel channel) throws PrinterException {
        if (task.getAssistantPluginTag() == null) {
            LOGGER.error("submit task fail -> task.getAssistantPluginTag is null");
            throw new PrinterException(PrinterException.ErrorCode.PARAM_ERROR);
        }

        // The tag must equal the registered class exactly; a subclass or interface class finds
        // nothing.
        AssistantPlugin plugin = plugins.get(task.getAssistantPluginTag());
        if (plugin == null) {
            LOGGER.error("submit task fail -> plugin not find -> {}", task.getAssistantPluginTag());
            throw new PrinterException(PrinterException.ErrorCode.ASSISTANT_NOT_SUPPORT);
        }

        return plugin.execute(task, channel);
    }

    /**
     * inner register method, for inner plugins
     *
     * @param plugin plugin
     */
    public void register(AssistantPlugin plugin) {
        if (plugin == null) {
            return;
        }

        // A null plugin is ignored rather than stored.
        plugins.put(plugin.getClass(), plugin);
    }
}
