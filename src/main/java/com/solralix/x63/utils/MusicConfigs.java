package com.solralix.x63.utils;

/**
 * Declares a class with no fields, methods or state of its own.
 */
public class MusicConfigs {
}
