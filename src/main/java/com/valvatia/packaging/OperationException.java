/*
 * Carries no message or cause.
 */
package com.valvatia.packaging;

public class OperationException extends Exception {
}
