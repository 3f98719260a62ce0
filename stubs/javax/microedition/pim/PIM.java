/*
 * Stand-in for the handset's phone book (JSR-75 PIM), which no package registry serves. It holds
 * only the members the app calls. The contacts are read from the text file named by the system
 * property pim.contacts, one "name;number" a line; with the property unset the phone book is
 * empty, and a file that cannot be read makes openPIMList throw PIMException.
 */
package javax.microedition.pim;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Vector;

public class PIM {
    public static final int CONTACT_LIST = 1;
    public static final int READ_ONLY = 1;

    public static PIM getInstance() {
        return new PIM();
    }

    public PIMList openPIMList(int pimListType, int mode) throws PIMException {
        final Vector contacts = new Vector();
        String path = System.getProperty("pim.contacts");
        if (path != null) {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
                try {
                    for (String line = in.readLine(); line != null; line = in.readLine()) {
                        if (line.trim().length() == 0) continue;
                        int cut = line.indexOf(';');
                        contacts.addElement(cut < 0
                                ? new Entry(line, null)
                                : new Entry(line.substring(0, cut), line.substring(cut + 1)));
                    }
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                throw new PIMException("phone book not readable: " + e.getMessage());
            }
        }
        return new ContactList() {
            public Enumeration items() {
                return contacts.elements();
            }

            public void close() {
                // the file was read and closed in openPIMList; nothing is held open
            }
        };
    }

    /** One contact of the phone book: a formatted name and at most one number. */
    static class Entry implements Contact {
        private final String name;
        private final String number;

        Entry(String name, String number) {
            this.name = name;
            this.number = number;
        }

        private String value(int field) {
            return field == FORMATTED_NAME ? name : field == TEL ? number : null;
        }

        public int countValues(int field) {
            return value(field) == null ? 0 : 1;
        }

        public String getString(int field, int index) {
            if (index != 0 || value(field) == null) throw new IndexOutOfBoundsException("no value " + index);
            return value(field);
        }
    }
}
