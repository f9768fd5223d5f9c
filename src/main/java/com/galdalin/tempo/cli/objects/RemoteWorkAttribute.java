/*
 * Models a work attribute read from JSON, together with its nested type, and writes it as a CSV
 * row or as labelled text lines. The constructor always builds a RemoteWorkAttributeType from the
 * nested "type" object, so type is null only after setType(null). The CSV header and each row
 * follow the same order: the inherited columns first, then the three type columns, then URL,
 * Required and Sequence.
 */
package com.galdalin.tempo.cli.objects;

import org.json.simple.JSONObject;
import org.swift.common.cli.CliUtils;
import org.swift.common.cli.JsonUtils;
import org.swift.common.cli.PrettyUtils;

/**
 * Remote Work attribute.
 *
 */
public class RemoteWorkAttribute extends IdNameKeyEntity {

    protected String externalUrl;

    protected boolean required;

    protected int sequence;

    protected RemoteWorkAttributeType type;

    public RemoteWorkAttribute(JSONObject json) {
        super(json);

        type = new RemoteWorkAttributeType(JsonUtils.getJson(json, "type"));
        externalUrl = JsonUtils.getString(json, "externalUrl");
        required = JsonUtils.getBoolean(json, "required");
        sequence = JsonUtils.getInteger(json, "sequence");
    }

    public static void appendCsvHeader(StringBuilder sb) {
        IdNameKeyEntity.appendCsvHeader(sb);
        sb.append(',');
        RemoteWorkAttributeType.appendCsvHeader(sb); // Type
        sb.append(',');
        sb.append("\"URL\",\"Required\",\"Sequence\"");
    }

    @Override
    public void appendCsv(StringBuilder sb) {
        super.appendCsv(sb);
        // A missing type must still fill its three columns, or URL, Required and Sequence would
        // move under the wrong headers. appendEmptyFields covers that case instead of
        // type.appendCsv.
        if (type != null) {
            sb.append(',');
            type.appendCsv(sb);
        } else {
            RemoteWorkAttributeType.appendEmptyFields(sb);
        }
        // This comma separates the type columns from the URL, Required and Sequence columns.
        // Sequence is written last without a trailing comma.
        sb.append(',');

        CliUtils.appendDoubleQuoteStringWithComma(sb, getExternalUrl());
        CliUtils.appendDoubleQuoteStringWithComma(sb, isRequired());
        CliUtils.appendDoubleQuoteString(sb, getSequence());
    }

    @Override
    public void appendFormattedOutput(StringBuilder sb) {
        // The type lines come right after the inherited lines and are left out when no type is
        // set.
        super.appendFormattedOutput(sb);
        if (type != null) {
            type.appendFormattedOutput(sb);
        }
        PrettyUtils.appendLine(sb, "External URL", getExternalUrl());
        PrettyUtils.appendLine(sb, "Is required", isRequired());
        PrettyUtils.appendLine(sb, "Sequence", getSequence());
    }

    public String getExternalUrl() {
        return externalUrl;
    }

    public void setExternalUrl(String externalUrl) {
        this.externalUrl = externalUrl;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public RemoteWorkAttributeType getType() {
        return type;
    }

    public void setType(RemoteWorkAttributeType type) {
        this.type = type;
    }
}
