/*
 * Immutable record handed to a Reporter: a type (one of the three constants), a name, content,
 * optional extra text, an environment, a source and a code. The shorter constructors chain to the
 * full one, leaving extra null, code -1 and source "". The environment getters return "" when no
 * environment was given.
 */
package com.meituan.snare;

import androidx.annotation.Nullable;

@Deprecated
public class ReportData {

    public final static int TYPE_PRIMARY = 1;

    public final static int TYPE_SECONDARY = 2;

    public final static int TYPE_TERTIARY = 3;

    private final int type;

    private final String name;

    private final String content;

    private final String extra;

    private final EnvironmentData environment;

    private final String source;

    private final int code;

    /**
     * Chains with extra null, which then takes code -1 and source "".
     */
    public ReportData(int type, String name, String content, EnvironmentData environment) {
        this(type, name, content, environment, null);
    }

    public String getEnvironmentId() {
        if (environment == null) {
            return "";
        }
        return environment.getId();
    }

    public String getEnvironmentName() {
        if (environment == null) {
            return "";
        }
        return environment.getName();
    }

    public ReportData(int type, String name, String content, EnvironmentData environment, String extra) {
        this(type, name, content, environment, extra, -1, "");
    }

    /**
     * Full constructor; every field is final, so the object cannot change after it is built.
     */
    public ReportData(int type, String name, String content, EnvironmentData environment, String extra, int code, String source) {
        this.type = type;
        this.name = name;
        this.content = content;
        this.environment = environment;
        this.extra = extra;
        this.source = source;
        this.code = code;
    }

    public String getContent() {
        return content;
    }

    /**
     * Null when the object was built with the four-argument constructor.
     */
    @Nullable
    public String getExtra() {
        return extra;
    }

    public String getName() {
        return name;
    }

    public int getCode() {
        return code;
    }

    public String getSource() {
        return source;
    }

    public int getType() {
        return type;
    }
}
