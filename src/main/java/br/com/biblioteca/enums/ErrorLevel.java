/*
 * Severity levels with two constants: ERROR and ALERT.
 */
package br.com.biblioteca.enums;

public enum ErrorLevel {
    ERROR,
    ALERT
}
