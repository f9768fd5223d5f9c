/*
 * Holds one account link read from a JSON object and renders it either as CSV or as labelled text
 * lines. The constructor fills the account id, the scope id (from the "scope" key), the scope
 * type, the link type and the default flag. The project key is filled only through its setter.
 * appendCsvHeader and appendCsv go together: the header names the Type, LinkType and Default
 * columns that appendCsv writes after the inherited ones. findByScopeId picks a link out of a list
 * by scope id.
 */
package com.galdalin.tempo.cli.objects;

import java.util.List;

import org.json.simple.JSONObject;
import org.swift.common.cli.CliUtils;
import org.swift.common.cli.JsonUtils;
import org.swift.common.cli.PrettyUtils;
import org.swift.common.entities.IdAndNameEntity;

/**
 * Remote Account Link.
 *
 */
public class RemoteAccountLink extends IdAndNameEntity {

    protected Long accountId;
    protected Long scopeId;
    protected String projectKey;
    protected String scopeType;
    protected String linkType;
    protected boolean defaultAccount;

    public RemoteAccountLink(JSONObject json) {
        super(json);

        accountId = JsonUtils.getLongOrNull(json, "accountId");
        // The scope id is read from the JSON key "scope", not "scopeId".
        scopeId = JsonUtils.getLongOrNull(json, "scope");
        scopeType = JsonUtils.getString(json, "scopeType");
        linkType = JsonUtils.getString(json, "linkType");
        defaultAccount = JsonUtils.getBoolean(json, "defaultAccount");
    }

    public static void appendCsvHeader(StringBuilder sb) {
        IdNameKeyEntity.appendCsvHeader(sb);
        sb.append(',');
        sb.append("\"Type\",\"LinkType\",\"Default\"");
    }

    @Override
    public void appendCsv(StringBuilder sb) {
        super.appendCsv(sb);
        // This comma separates the inherited columns from the three added ones. The last field is
        // written without a trailing comma, so the row ends on a value.
        sb.append(',');
        CliUtils.appendDoubleQuoteStringWithComma(sb, getScopeType());
        CliUtils.appendDoubleQuoteStringWithComma(sb, getLinkType());
        CliUtils.appendDoubleQuoteString(sb, isDefaultAccount());
    }

    @Override
    public void appendFormattedOutput(StringBuilder sb) {
        appendFormattedOutput(sb, 0);
    }

    @Override
    public void appendFormattedOutput(StringBuilder sb, int indent) {
        super.appendFormattedOutput(sb, 1);
        PrettyUtils.appendLine(sb, "Type", getScopeType(), indent);
        PrettyUtils.appendLine(sb, "Link type", getLinkType(), indent);
        // Project id and key lines appear only when the scope type is exactly "PROJECT". The key
        // uses appendLineNotNull because the constructor never sets it, so it stays null unless
        // setProjectKey was called.
        if (getScopeType().equals("PROJECT")) {
            PrettyUtils.appendLine(sb, "Project id", getScopeId(), indent);
            PrettyUtils.appendLineNotNull(sb, "Project key", getProjectKey(), indent);
        }
        PrettyUtils.appendLine(sb, "Default account", CliUtils.getYesNo(isDefaultAccount()), indent);
    }

    public Long getAccountId() {
        return accountId;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

    public String getScopeType() {
        return scopeType;
    }

    public void setScopeType(String scopeType) {
        this.scopeType = scopeType;
    }

    public Long getScopeId() {
        return scopeId;
    }

    public void setScopeId(Long scopeId) {
        this.scopeId = scopeId;
    }

    public String getProjectKey() {
        return projectKey;
    }

    public void setProjectKey(String projectKey) {
        this.projectKey = projectKey;
    }

    public String getLinkType() {
        return linkType;
    }

    public void setLinkType(String linkType) {
        this.linkType = linkType;
    }

    public boolean isDefaultAccount() {
        return defaultAccount;
    }

    public void setDefaultAccount(boolean defaultAccount) {
        this.defaultAccount = defaultAccount;
    }

    /**
     * Prefers the project key and falls back to the scope id. For example, link type "MANUAL", no
     * project key and scope id 42 give "MANUAL link type linking to 42.".
     */
    public String getDescriptiveMessage() {
        return getLinkType() + " link type linking to " + ((getProjectKey() != null) ? getProjectKey() : getScopeId()) + ".";
    }

    /**
     * Returns the first link, in list order, whose scope id equals the given one. Returns null
     * when either argument is null or when nothing matches. Links with a null scope id never
     * match, because equals is called on the argument.
     */
    public static RemoteAccountLink findByScopeId(Long scopeId, List<RemoteAccountLink> links) {
        if ((links != null) && (scopeId != null)) {
            for (RemoteAccountLink link : links) {
                if (scopeId.equals(link.getScopeId())) {
                    return link;
                }
            }
        }
        return null;
    }
}
