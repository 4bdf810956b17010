/*
 * Declares an empty public class with no fields or methods, only the implicit default constructor.
 */
package crop.computer.askey.askeymeshwifi.unUsed;

public class ConfirmDialogBuilder {
}
