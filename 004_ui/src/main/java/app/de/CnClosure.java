/*
 * Declares an empty final class with no fields or methods.
 */
package app.de;

public final class CnClosure {}
