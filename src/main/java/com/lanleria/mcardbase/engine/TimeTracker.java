/*
 * Declares an empty class with no fields or methods.
 */
package com.lanleria.mcardbase.engine;

public class TimeTracker {
}
