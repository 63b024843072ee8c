/*
 * Package-private enum of three result-limit choices: First50, ByOneLetter and All.
 */
package org.prirerel.mapyourtown;

enum ResultLimit {
	First50,
    ByOneLetter,
    All
}
