/*
 * Holds an attribute type read from JSON: a name passed to NameEntity, a value code and a system
 * flag. It prints itself as three labelled lines or as three CSV fields. Its header and
 * appendEmptyFields also cover three columns, so RemoteWorkAttribute can keep its rows aligned
 * whether or not a type is present.
 */
package com.galdalin.tempo.cli.objects;

import org.json.simple.JSONObject;
import org.swift.common.cli.CliUtils;
import org.swift.common.cli.JsonUtils;
import org.swift.common.cli.PrettyUtils;
import org.swift.common.entities.NameEntity;

/**
 * Remote Work attributes types.
 *
 */
public class RemoteWorkAttributeType extends NameEntity {
    protected String value;
    protected boolean systemType;

    /**
     * This field is public and not final, so isAccountType compares against whatever it holds at
     * call time.
     */
    public static String TYPE_ACCOUNT = "ACCOUNT";

    public RemoteWorkAttributeType(JSONObject json) {
        super(JsonUtils.getString(json, "name"), "");
        value = JsonUtils.getString(json, "value");
        systemType = JsonUtils.getBoolean(json, "systemType");
    }

    public void appendFormattedOutput(StringBuilder sb) {
        PrettyUtils.appendLine(sb, "Type", getValue());
        PrettyUtils.appendLine(sb, "Type name", getName());
        PrettyUtils.appendLine(sb, "System type", isSystemType());
    }

    public static void appendCsvHeader(StringBuilder sb) {
        sb.append("\"Type\",\"Type Name\",\"System Type\"");
    }

    /**
     * Writes value, name and system flag in the same order as appendCsvHeader. The last field has
     * no trailing comma, so the caller adds any separator.
     */
    public void appendCsv(StringBuilder sb) {
        CliUtils.appendDoubleQuoteStringWithComma(sb, getValue());
        CliUtils.appendDoubleQuoteStringWithComma(sb, getName());
        CliUtils.appendDoubleQuoteString(sb, isSystemType());
    }

    public static void appendEmptyFields(StringBuilder sb) {
        CliUtils.appendEmptyFields(sb, 3);
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isSystemType() {
        return systemType;
    }

    public void setSystemType(boolean systemType) {
        this.systemType = systemType;
    }

    /**
     * Calling equals on the constant means a null value gives false instead of throwing.
     */
    public boolean isAccountType() {
        return TYPE_ACCOUNT.equals(getValue());
    }
}
