/*
 * Stand-in for the CLI framework's ServerInfo, which no package registry serves. This program
 * only names it as a field type.
 */
package org.swift.common.cli;

public class ServerInfo {
}
