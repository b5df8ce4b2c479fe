/*
 * Empty abstract base type with no members of its own.
 */
package app.language;

public abstract class ContentBase {
}
