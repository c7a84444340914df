/*
 * Declares Slot, an empty final class with no fields or methods.
 */
package com.drarolix.AwBG;

final class Slot {}
