/*
 * Stand-in for JSR-75's Contact (see PIM): the fields the app reads.
 */
package javax.microedition.pim;

public interface Contact extends PIMItem {
    int FORMATTED_NAME = 1;
    int TEL = 2;
}
