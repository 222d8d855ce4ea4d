/*
 * Declares host-name sets as public static constants, each filled once at class load from a string
 * array turned into a list and copied into a HashSet for fast membership checks. The sets are
 * ordinary mutable HashSets, so a host added or removed by any caller is seen by every reader.
 */
package com.sankuai.xm.file.proxy;

import com.sankuai.xm.base.util.CollectionUtils;

import java.util.HashSet;
import java.util.Set;

public class FileWhiteListConst {
    public static final Set<String> whiteListHosts = new HashSet<>(CollectionUtils.asList(new String[]{
            "files.corp-one.example",
            "files.corp-two.example",
            "files-premium.corp-one.example",
            "drive.corp-one.example",
            "files2.corp-two.example",
            "gateway.corp-one.example",
            "web.corp-two.example",
            "files-staging.corp-one.example",
            "mailbox.chat.staging.corp-two.example",
            "gateway.staging.corp-one.example",
            "gateway.chat.staging.corp-two.example"}));
    /**
     * Same eleven hosts as whiteListHosts, but a separate set, so changing one leaves the other as
     * it is.
     */
    public static final Set<String> whiteListHostsSecondary = new HashSet<>(CollectionUtils.asList(new String[]{
            "files.corp-one.example",
            "files.corp-two.example",
            "files-premium.corp-one.example",
            "drive.corp-one.example",
            "files2.corp-two.example",
            "gateway.corp-one.example",
            "web.corp-two.example",
            "files-staging.corp-one.example",
            "mailbox.chat.staging.corp-two.example",
            "gateway.staging.corp-one.example",
            "gateway.chat.staging.corp-two.example"}));
    /**
     * Each of the last two sets holds a single host.
     */
    public static final Set<String> testWhiteListHosts = new HashSet<>(CollectionUtils.asList(new String[]{"gateway.chat.test.corp-two.example"}));
    public static final Set<String> devWhiteListHosts = new HashSet<>(CollectionUtils.asList(new String[]{"gateway.chat.dev.corp-two.example"}));
}
