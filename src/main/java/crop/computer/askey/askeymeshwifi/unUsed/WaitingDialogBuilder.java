/*
 * Declares an empty public class that has no fields, constructors or methods.
 */
package crop.computer.askey.askeymeshwifi.unUsed;

public class WaitingDialogBuilder{
}
