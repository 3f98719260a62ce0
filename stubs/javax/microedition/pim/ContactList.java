/*
 * Stand-in for JSR-75's ContactList (see PIM): the list of the phone book's contacts.
 */
package javax.microedition.pim;

public interface ContactList extends PIMList {
}
