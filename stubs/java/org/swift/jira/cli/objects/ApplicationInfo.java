/*
 * Stand-in for the Jira CLI's ApplicationInfo, which no package registry serves. Written from its
 * callers in this program: the server's application settings.
 */
package org.swift.jira.cli.objects;

public class ApplicationInfo {

  protected String pickerDateTimeFormat;

  public ApplicationInfo(String pickerDateTimeFormat) {
    this.pickerDateTimeFormat = pickerDateTimeFormat;
  }

  /**
   * The Java date format of the server's date-time picker.
   */
  public String getPickerDateTimeFormat() {
    return pickerDateTimeFormat;
  }
}
