package com.ralnonor.util.config;

/**
 * Marks an object that can both save and restore its state.
 */
public interface Persistent extends Saver, Restorer {
}
