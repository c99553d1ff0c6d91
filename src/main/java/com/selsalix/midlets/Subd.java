/*
 * Keeps the app's persistent integers in the "translator" record store. write encodes an int array
 * as consecutive big-endian 4-byte ints and adds or replaces a record, and read decodes a record
 * into an array supplied by the caller. The store is opened by the constructor and must be
 * released with close after use. Any record-store or I/O error ends the application.
 */
package com.selsalix.midlets;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

final class Subd {
    private RecordStore subd;


    Subd() {
        try {
            subd = RecordStore.openRecordStore("translator", true);
        } catch (RecordStoreException rse) {
            System.exit(1);
        }
    }


    /**
     * A num above the record count adds a new record with the store's next id. Otherwise record
     * num is overwritten, so on an empty store write(1, …) creates record 1.
     */
    void write(int num, int[] data) {
        byte[] buf;

        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final DataOutputStream dos = new DataOutputStream(out);
        try {
            for (int i = 0; i < data.length; ++i) {
                dos.writeInt(data[i]);
            }
        } catch (IOException ioe) {
            System.exit(1);
        }
        buf = out.toByteArray();
        try {
            if (num > getSize()) {
                subd.addRecord(buf, 0, buf.length);
            } else {
                subd.setRecord(num, buf, 0, buf.length);
            }
        } catch (RecordStoreException rse) {
            System.exit(1);
        }
    }

    /**
     * Returns without touching data when record num does not exist yet. A record shorter than
     * data.length * 4 bytes hits EOF and exits.
     */
    void read(int num, int[] data) {
        byte[] buf;

        if (num > getSize()) return;
        try {
            buf = subd.getRecord(num);
            final ByteArrayInputStream in = new ByteArrayInputStream(buf);
            final DataInputStream dis = new DataInputStream(in);
            try {
                for (int i = 0; i < data.length; ++i) {
                    data[i] = dis.readInt();
                }
            } catch (EOFException eofe) {
                System.exit(1);
            }
        } catch (RecordStoreException rse) {
            System.exit(1);
        } catch (IOException ioe) {
            System.exit(1);
        }
    }

    /**
     * Record ids are treated as running from 1 to this count, which write and read use to tell
     * existing records from new ones.
     */
    int getSize() {
        int size = 0;
        try {
            size = subd.getNumRecords();
        } catch (RecordStoreException rse) {
            System.exit(1);
        }
        return size;
    }

    void close() {
        try {
            subd.closeRecordStore();
        } catch (RecordStoreException rse) {
            System.exit(1);
        }
    }
}
