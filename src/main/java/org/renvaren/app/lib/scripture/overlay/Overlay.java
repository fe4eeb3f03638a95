package org.renvaren.app.lib.scripture.overlay;

/**
 * A layer shown over the reader's page; the project holds at most one. It carries no content of its own.
 */
public class Overlay {
}
