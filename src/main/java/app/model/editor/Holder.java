/*
 * Empty final class with no members, so it cannot be subclassed.
 */
package app.model.editor;

public final class Holder {

}
