/*
 * Stand-in for JSR-75's PIMItem (see PIM): only the members the app calls.
 */
package javax.microedition.pim;

public interface PIMItem {
    int countValues(int field);

    String getString(int field, int index);
}
