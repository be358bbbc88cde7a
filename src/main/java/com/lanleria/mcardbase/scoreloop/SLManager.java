/*
 * Declares an empty class with no members.
 */
package com.lanleria.mcardbase.scoreloop;

public class SLManager {
}
