/*
 * An empty final class with no fields, methods or constructors declared.
 */
package com.belmero.keyboard;

public final class KeyboardConstants {}
