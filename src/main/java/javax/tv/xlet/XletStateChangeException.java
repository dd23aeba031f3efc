/*
 * Checked exception with only the implicit constructor, declared by three of Xlet's methods.
 */
package javax.tv.xlet;

public class XletStateChangeException extends Exception {
}
