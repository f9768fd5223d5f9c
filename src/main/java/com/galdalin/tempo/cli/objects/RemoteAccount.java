/*
 * Parses an account record together with up to four nested parts: a lead and a contact as people,
 * a customer, and a category. It renders them as pretty lines or as one fixed-width CSV row. Each
 * nested part is built only when its JSON object is present, and both output methods check each
 * part for null. CSV output keeps the same columns whether or not a part exists, so rows always
 * line up under the header.
 */
package com.galdalin.tempo.cli.objects;

import org.json.simple.JSONObject;
import org.swift.common.cli.CliUtils;
import org.swift.common.cli.JsonUtils;
import org.swift.common.cli.PrettyUtils;

public class RemoteAccount extends IdNameKeyEntity {

  protected String status;
  protected Boolean global;
  /**
   * Lead, customer, contact and category stay null when the JSON lacks the matching object.
   */
  protected RemotePerson lead;
  protected RemoteCustomer customer;
  protected RemotePerson contact;
  protected RemoteCategory category;
  public RemoteAccount(JSONObject json) {
    super(json);
    this.status = JsonUtils.getString(json, "status");
    this.global = JsonUtils.getBooleanOrNull(json, "global");
    // The same local is reused for each nested lookup, and a part is built only if its object
    // exists, so an absent part leaves its field null.
    JSONObject jsonObject = JsonUtils.getJson(json, "lead");
    if (jsonObject != null) {
      this.lead = new RemotePerson(jsonObject);
    }
    jsonObject = JsonUtils.getJson(json, "customer");
    if (jsonObject != null) {
      this.customer = new RemoteCustomer(jsonObject);
    }
    jsonObject = JsonUtils.getJson(json, "contact");
    if (jsonObject != null) {
      this.contact = new RemotePerson(jsonObject);
    }
    jsonObject = JsonUtils.getJson(json, "category");
    if (jsonObject != null) {
      this.category = new RemoteCategory(jsonObject);
    }
  }

  /**
   * Writes 17 columns: Id, Key, Name, then three each for Lead, Customer, Contact and Category,
   * then Status and Global. appendCsv must keep exactly this order.
   */
  public static void appendCsvHeader(StringBuilder buffer) {
    // Key comes before Name here, unlike the Id, Name, Key order of the inherited header.
    buffer.append("\"Id\",\"Key\",\"Name\"");
    buffer.append(',');
    RemotePerson.appendCsvHeader(buffer, "Lead");
    buffer.append(',');
    RemoteCustomer.appendCsvHeader(buffer, "Customer");
    buffer.append(',');
    RemotePerson.appendCsvHeader(buffer, "Contact");
    buffer.append(',');
    RemoteCategory.appendCsvHeader(buffer, "Category");
    buffer.append(',');
    buffer.append("\"Status\",\"Global\"");
  }

  /**
   * Builds one row in header order: the account's own three fields, four nested blocks of three,
   * then Status and Global.
   */
  @Override
  public void appendCsv(StringBuilder buffer) {
    CliUtils.appendDoubleQuoteStringWithComma(buffer, this.getId()); //id
    CliUtils.appendDoubleQuoteStringWithComma(buffer, this.getKey()); //key
    CliUtils.appendDoubleQuoteString(buffer, this.getName()); //name
    // A present part gets a ',' and then its three fields. An absent part writes three blank
    // fields that carry their own separators, so either way the part takes three columns.
    if (lead != null) {
      buffer.append(',');
      lead.appendCsv(buffer); //lead
    } else {
      RemotePerson.appendEmptyFields(buffer);
    }
    if (customer != null) {
      buffer.append(',');
      customer.appendCsv(buffer); //customer
    } else {
      RemoteCustomer.appendEmptyFields(buffer);
    }
    if (contact != null) {
      buffer.append(',');
      contact.appendCsv(buffer); //contact
    } else {
      RemotePerson.appendEmptyFields(buffer);
    }
    if (category != null) {
      buffer.append(',');
      category.appendCsv(buffer); //category
    } else {
      RemoteCategory.appendEmptyFields(buffer);
    }
    // The category block ends without a trailing comma, so a separator is needed before Status.
    buffer.append(',');
    CliUtils.appendDoubleQuoteStringWithComma(buffer, this.getStatus()); //status
    CliUtils.appendDoubleQuoteString(buffer, this.isGlobal()); //global
  }

  @Override
  public void appendFormattedOutput(StringBuilder buffer) {
    // The inherited form prints Id, Name, Key, so pretty output keeps Name before Key while CSV
    // puts Key first.
    super.appendFormattedOutput(buffer);
    // Absent parts are skipped entirely here, unlike CSV, where they still leave blank columns.
    if (lead != null) {
      lead.appendFormattedOutput(buffer, "Lead");
    }
    if (customer != null) {
      customer.appendFormattedOutput(buffer, "Customer");
    }
    if (contact != null) {
      contact.appendFormattedOutput(buffer, "Contact");
    }
    if (category != null) {
      category.appendFormattedOutput(buffer, "Category");
    }
    PrettyUtils.appendLine(buffer, "Status", getStatus());
    PrettyUtils.appendLine(buffer, "Global", isGlobal());
  }

  public String getStatus() {
    return status;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public Boolean isGlobal() {
    return global;
  }

  public void setGlobal(Boolean global) {
    this.global = global;
  }

  public RemotePerson getLead() {
    return lead;
  }

  public void setLead(RemotePerson lead) {
    this.lead = lead;
  }

  public RemotePerson getContact() {
    return contact;
  }

  public void setContact(RemotePerson contact) {
    this.contact = contact;
  }

  public RemoteCustomer getCustomer() {
    return customer;
  }

  public void setCustomer(RemoteCustomer customer) {
    this.customer = customer;
  }

  public RemoteCategory getCategory() {
    return category;
  }

  public void setCategory(RemoteCategory category) {
    this.category = category;
  }

}
