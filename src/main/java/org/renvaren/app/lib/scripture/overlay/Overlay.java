package org.renvaren.app.lib.scripture.overlay;

/**
 * A layer shown over the reader's page. The project only holds one; it has no content of its own yet.
 */
public class Overlay {
}
