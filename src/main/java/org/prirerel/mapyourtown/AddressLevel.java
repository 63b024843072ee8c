/*
 * Package-private enum of three address levels, declared in the order City, Street, House.
 */
package org.prirerel.mapyourtown;

enum AddressLevel {
	City,
    Street,
    House
}
