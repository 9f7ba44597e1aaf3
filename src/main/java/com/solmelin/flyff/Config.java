/*
 * Declares an empty public class with no members of its own.
 */
package com.solmelin.flyff;

public class Config {
}
