/*
 * Adds nothing to PostData and only gives it a public, final subtype.
 */
package unnamed;

public final class DefaultScreen extends PostData {

}
