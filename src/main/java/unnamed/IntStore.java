/*
 * Keeps a single int in a named MIDP record store, written as a four-byte record by
 * DataOutputStream and read back with DataInputStream. The constructor opens or creates the store.
 * Every method then checks for a null store and swallows RMS and I/O errors, so a store that
 * failed to open acts as an empty one. setValue deletes all records through clear() before it adds
 * one, which keeps the store to at most one record.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class IntStore {

    /**
     * Stays null when opening fails; each method checks for that and returns early.
     */
    private RecordStore store;

    public IntStore(String storeName) {
        try {
            store = RecordStore.openRecordStore(storeName, true);
        } catch(Exception e) { }
    }

    public int getValue() {
        int i = 0;

        try {
            // A store that did not open, or has no records, reads as 0.
            if (store == null || store.getNumRecords() == 0)
                return 0;
        } catch(RecordStoreNotOpenException e) { }

        try {
            // The value comes from the last record the enumeration visits. A record shorter than
            // four bytes hits EOFException and leaves i as it was.
            RecordEnumeration re = store.enumerateRecords(null, null, true);

            while (re.hasNextElement()) {
                int id = re.nextRecordId();
                ByteArrayInputStream bais = new ByteArrayInputStream(store.getRecord(id));
                DataInputStream dis = new DataInputStream(bais);
                try {
                    i = dis.readInt();
                } catch(EOFException e) { }
            }

            return i;
        } catch(RecordStoreException e) { }
          catch(IOException e) { }

        // Reached only after a caught RecordStoreException or IOException, returning the value
        // read so far.
        return i;
    }

    public void setValue(int i) {
        if (store == null)
            return;
        // Clearing first keeps one record. If addRecord fails afterwards, the store is left empty
        // and getValue reads 0.
        clear();

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        try {
            // writeInt stores big-endian bytes, so setValue(5) writes 00 00 00 05.
            dos.writeInt(i);
        } catch(IOException e) { }

        byte[] b = baos.toByteArray();
        try {
            store.addRecord(b, 0, b.length);
        } catch(RecordStoreException e) { }
    }

    public void close() {
        if (store == null)
            return;
        try {
            store.closeRecordStore();
        } catch(RecordStoreException e) { }
    }

    public void clear() {
        if (store == null)
            return;
        try {
            // The enumeration is kept updated, so it stays usable while records are deleted under
            // it.
            RecordEnumeration re = store.enumerateRecords(null, null, true);
            
            while (re.hasNextElement()) {
                int id = re.nextRecordId();
                store.deleteRecord(id);
            }
        } catch(RecordStoreException e) { }
    }
}
