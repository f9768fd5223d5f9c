/*
 * Tests the client's customer and account helpers against a fresh server per test. Each wrapper
 * parses a new client from its arguments and passes the parsed options to the helper, so options
 * never carry over between calls while server data does. The tests check exact result messages and
 * CSV lists, and show how --continue and --replace turn failures on an existing or missing key
 * into an ignored message or an update. Ids count from 100 on each fresh server, which is why the
 * messages expect 100 and 101.
 */
package com.galdalin.tempo.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.swift.common.cli.CliClient.RemoteRestException;

/**
 * Customers and accounts, behind the license check.
 */
public class AccountTest extends StandInTest {

  String addCustomer(String... args) throws Exception {
    TempoClient c = client(args);
    // The replace and continue options are passed as whether the user gave the flag at all, not as
    // values.
    return c.getCustomerHelper().addCustomer(c.getString("customer"), c.getString("name"), c.getJsapResult().userSpecified("replace"), c.getJsapResult().userSpecified("continue"));
  }

  String updateCustomer(String... args) throws Exception {
    TempoClient c = client(args);
    // The id may be null, and the customer is then found by its key: updating with only --customer
    // ACME changes customer 100.
    return c.getCustomerHelper().updateCustomer(c.getLongOrNull("id"), c.getString("customer"), c.getString("name"));
  }

  String removeCustomer(String... args) throws Exception {
    TempoClient c = client(args);
    return c.getCustomerHelper().removeCustomer(c.getLongOrNull("id"), c.getString("customer"), c.getJsapResult().userSpecified("continue"));
  }

  String getCustomerList() throws Exception {
    TempoClient c = client();
    // With no arguments, limit and regex keep their defaults, so the whole list comes back.
    return c.getCustomerHelper().getCustomerList(c.getInteger("limit"), c.getRegexPattern());
  }

  String addAccount(String... args) throws Exception {
    TempoClient c = client(args);
    // Only the lead is required, and customer, contact and category may all be null.
    return c.getAccountHelper().addAccount(c.getString("account"), c.getString("name"), c.getRequiredString("lead"), c.getString("customer"), c.getString("contact"), c.getString("category"), c.getJsapResult().userSpecified("continue"));
  }

  String removeAccount(String... args) throws Exception {
    TempoClient c = client(args);
    return c.getAccountHelper().removeAccount(c.getRequiredString("account"), c.getJsapResult().userSpecified("continue"));
  }

  String getAccountList() throws Exception {
    TempoClient c = client();
    return c.getAccountHelper().getAccountList(c.getInteger("limit"), c.getRegexPattern());
  }

  @Test
  public void customersAreAddedListedUpdatedAndRemoved() throws Exception {
    assertEquals("Customer 'ACME' added with id 100 and name 'Acme Corporation'.", addCustomer("--customer", "ACME", "--name", "Acme Corporation"));
    // A customer added without --customer takes its name as its key, which gives the row
    // "101","Globex","Globex".
    addCustomer("--name", "Globex");
    assertEquals("2 customers in list\n\"Id\",\"Key\",\"Name\"\n\"100\",\"ACME\",\"Acme Corporation\"\n\"101\",\"Globex\",\"Globex\"", getCustomerList());

    assertEquals("Customer with id 100 updated with key 'ACME' and name 'Acme Inc'.", updateCustomer("--customer", "ACME", "--name", "Acme Inc"));
    // When the id is given the key itself can change, so ACME becomes ACM.
    assertEquals("Customer with id 100 updated with key 'ACM' and name 'Acme'.", updateCustomer("--id", "100", "--customer", "ACM", "--name", "Acme"));
    // Renaming a customer to a key another customer holds fails instead of merging them.
    assertFails("Customer with key 'Globex' already exists.", () -> updateCustomer("--id", "100", "--customer", "Globex"));

    assertEquals("Customer 'ACM' removed.", removeCustomer("--id", "100"));
    assertEquals("Customer 'Globex' removed.", removeCustomer("--customer", "Globex"));
    assertEquals("0 customers in list", getCustomerList());
  }

  @Test
  public void addingACustomerKeyAlreadyStored() throws Exception {
    addCustomer("--customer", "ACME", "--name", "Acme");
    try {
      // Without --continue the server's own error surfaces as RemoteRestException, whose message
      // has no closing period.
      addCustomer("--customer", "ACME", "--name", "Other");
      fail();
    } catch (RemoteRestException exception) {
      assertEquals("Customer with key 'ACME' already exists", exception.getMessage());
    }
    assertEquals("Customer with key 'ACME' already exists. Ignore.", addCustomer("--customer", "ACME", "--continue"));
    // With --replace, adding an existing key updates customer 100 in place instead of failing.
    assertEquals("Customer with id 100 updated with key 'ACME' and name 'Other'.", addCustomer("--customer", "ACME", "--name", "Other", "--replace"));
  }

  @Test
  public void removingAMissingCustomer() throws Exception {
    assertFails("Customer 'NONE' was not found.", () -> removeCustomer("--customer", "NONE"));
    // Removing a key that does not exist fails, and --continue turns that into an ignored message.
    assertEquals("Customer 'NONE' was not found. Ignore.", removeCustomer("--customer", "NONE", "--continue"));
  }

  @Test
  public void accountsAreAddedListedAndRemoved() throws Exception {
    addCustomer("--customer", "ACME", "--name", "Acme");
    assertEquals("Account 'ACC1' added with name 'Support'.",
        addAccount("--account", "ACC1", "--name", "Support", "--lead", "jsmith", "--customer", "ACME", "--contact", "mjones", "--category", "BILLABLE"));
    // This account has no --account key, so its name Internal also becomes its key, as the next
    // row shows.
    addAccount("--name", "Internal", "--lead", "admin");
    String list = getAccountList();
    // Each referenced user appears as two name fields followed by the display name, and the
    // category key BILLABLE comes back with id 1 and name Billable.
    assertTrue(list, list.contains("\"ACC1\",\"Support\",\"jsmith\",\"jsmith\",\"John Smith\",\"100\",\"ACME\",\"Acme\",\"mjones\",\"mjones\",\"Mary Jones\",\"1\",\"Billable\",\"BILLABLE\",\"OPEN\",\"false\""));
    // A missing customer, contact and category each leave their columns as empty quoted fields
    // instead of dropping them.
    assertTrue(list, list.contains("\"Internal\",\"Internal\",\"admin\",\"admin\",\"Administrator\",\"\",\"\",\"\",\"\",\"\",\"\",\"\",\"\",\"\",\"OPEN\",\"false\""));
    // Both rows must have the header's column count, so an omitted empty field shows up here.
    assertColumnsMatch(list, 2);

    // An existing key with --continue is ignored even though the lead differs from the stored one.
    assertEquals("Account with key 'ACC1' already exists. Ignore.", addAccount("--account", "ACC1", "--lead", "admin", "--continue"));
    // An unknown lead stops the add before any account is created.
    assertFails("User 'ghost' not found.", () -> addAccount("--account", "ACC2", "--lead", "ghost"));

    // The removal message names the account by its name Support, not by its key ACC1.
    assertEquals("Account 'Support' removed.", removeAccount("--account", "ACC1"));
    assertFails("Account 'ACC1' not found.", () -> removeAccount("--account", "ACC1"));
    assertEquals("Account 'ACC1' not found. Ignore.", removeAccount("--account", "ACC1", "--continue"));
  }
}
