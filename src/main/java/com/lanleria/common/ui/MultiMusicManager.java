/*
 * Declares an empty public class with no fields or methods.
 */
package com.lanleria.common.ui;

public class MultiMusicManager {
}
