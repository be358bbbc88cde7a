/*
 * Declares an empty final class with no members.
 */
package com.lanleria.mcardbase.push;

public final class CommonUtilities {
}
