/*
 * Empty abstract class; it declares no members and can only be used through subclasses.
 */
package org.prirerel.mapyourtown.util;

public abstract class Base {
}
