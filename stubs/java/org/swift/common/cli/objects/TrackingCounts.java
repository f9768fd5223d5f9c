/*
 * Stand-in for the CLI framework's TrackingCounts, which no package registry serves. Written from
 * its callers in this program: counts of good, bad and other outcomes.
 */
package org.swift.common.cli.objects;

public class TrackingCounts {

  protected int good;
  protected int bad;
  protected int other;

  public void addGood() {
    good++;
  }

  public void addBad() {
    bad++;
  }

  public void addOther() {
    other++;
  }

  public int getGoodCount() {
    return good;
  }

  public int getBadCount() {
    return bad;
  }

  public int getOtherCount() {
    return other;
  }

  public boolean noBad() {
    return bad == 0;
  }
}
