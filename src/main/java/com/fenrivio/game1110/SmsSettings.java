/*
 * Keeps purchase settings for two slots in static arrays and persists them as a single record in
 * an RMS record store. load opens the store, reads record 1 if any record exists or writes a
 * zeroed default record through createDefault, then closes the store; save serializes the arrays
 * and overwrites record 1. Each slot is written as three bytes (mode, count, status) followed by
 * four UTF strings (number, text, code, key), and load, save and createDefault must keep this
 * order and the count of two slots in step.
 */
package com.fenrivio.game1110;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class SmsSettings
{

    private SmsSettings(String s)
    {
        storeName = s;
    }

    /**
     * Creates the single instance on first call; save reads instance.storeName, so getInstance
     * must run before save, or the resulting exception is only printed.
     */
    public static final SmsSettings getInstance()
    {
        if(instance == null)
            instance = new SmsSettings("xumilunjian_SMS1");
        return instance;
    }

    public final void load()
    {
        try
        {
            recordStore = RecordStore.openRecordStore(storeName, true);
            // Only record 1 is read, and a store holding any record is taken to hold the layout
            // written by save and createDefault.
            if(recordStore.getNumRecords() > 0)
            {
                byte abyte0[] = recordStore.getRecord(1);
                DataInputStream datainputstream = new DataInputStream(new ByteArrayInputStream(abyte0, 0, abyte0.length));
                for(int i = 0; i < 2; i++)
                {
                    slotModes[i] = datainputstream.readByte();
                    slotCounts[i] = datainputstream.readByte();
                    slotStatuses[i] = datainputstream.readByte();
                    slotNumbers[i] = datainputstream.readUTF();
                    slotTexts[i] = datainputstream.readUTF();
                    slotCodes[i] = datainputstream.readUTF();
                    slotKeys[i] = datainputstream.readUTF();
                }

            } else
            {
                // createDefault writes through the store opened just above, so it works only when
                // called from here; on an empty store addRecord gets id 1, the id that load and
                // save use afterwards.
                createDefault();
            }
            recordStore.closeRecordStore();
        }
        catch(Exception _ex)
        {
            System.out.println("\u8BFB\u53D6\u8BB0\u5F55\u7684\u65F6\u5019\u51FA\u73B0\u5F02\u5E38");
            // A failed read still closes the store it opened.
            try
            {
                recordStore.closeRecordStore();
            }
            catch(Exception _ex2) { }
        }
    }

    /**
     * Static, though called as getInstance().save(); it writes the shared arrays and takes only
     * the store name from the instance.
     */
    public static void save()
    {
        try
        {
            ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
            DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
            for(int i = 0; i < 2; i++)
            {
                // Numbers and texts are blanked in memory as well as in the record, so after a
                // save getSlotNumbers and getSlotTexts return empty strings.
                slotNumbers[i] = "";
                slotTexts[i] = "";
                dataoutputstream.writeByte(slotModes[i]);
                dataoutputstream.writeByte(slotCounts[i]);
                dataoutputstream.writeByte(slotStatuses[i]);
                dataoutputstream.writeUTF(slotNumbers[i]);
                dataoutputstream.writeUTF(slotTexts[i]);
                dataoutputstream.writeUTF(slotCodes[i]);
                dataoutputstream.writeUTF(slotKeys[i]);
            }

            dataoutputstream.flush();
            dataoutputstream.close();
            byte abyte0[] = bytearrayoutputstream.toByteArray();
            // load closed the store, so it is opened again for the write.
            recordStore = RecordStore.openRecordStore(instance.storeName, true);
            // setRecord needs record 1 to exist, which holds once load has run; otherwise the
            // exception is printed and nothing is written.
            recordStore.setRecord(1, abyte0, 0, abyte0.length);
            recordStore.closeRecordStore();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    private static void createDefault()
    {
        try
        {
            ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
            DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
            for(int i = 0; i < 2; i++)
            {
                slotModes[i] = 0;
                slotCounts[i] = 0;
                slotStatuses[i] = 0;
                slotNumbers[i] = "";
                slotTexts[i] = "";
                slotCodes[i] = "";
                slotKeys[i] = "";
                dataoutputstream.writeByte(slotModes[i]);
                dataoutputstream.writeByte(slotCounts[i]);
                dataoutputstream.writeByte(slotStatuses[i]);
                dataoutputstream.writeUTF(slotNumbers[i]);
                dataoutputstream.writeUTF(slotTexts[i]);
                dataoutputstream.writeUTF(slotCodes[i]);
                dataoutputstream.writeUTF(slotKeys[i]);
            }

            dataoutputstream.flush();
            dataoutputstream.close();
            byte abyte0[] = bytearrayoutputstream.toByteArray();
            recordStore.addRecord(abyte0, 0, abyte0.length);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * The getters return the live arrays, so changes made through them go into the next save.
     */
    public static byte[] getSlotModes()
    {
        return slotModes;
    }

    public static byte[] getSlotCounts()
    {
        return slotCounts;
    }

    public static byte[] getSlotStatuses()
    {
        return slotStatuses;
    }

    public static String[] getSlotNumbers()
    {
        return slotNumbers;
    }

    public static String[] getSlotTexts()
    {
        return slotTexts;
    }

    public static String[] getSlotCodes()
    {
        return slotCodes;
    }

    public static String[] getSlotKeys()
    {
        return slotKeys;
    }

    private String storeName;
    private static RecordStore recordStore;
    private static SmsSettings instance;
    private static byte slotModes[];
    private static byte slotCounts[];
    private static byte slotStatuses[];
    private static String slotNumbers[];
    private static String slotTexts[];
    private static String slotCodes[];
    private static String slotKeys[];

    /**
     * Arrays are sized for exactly two slots, matching the loop bound in load, save and
     * createDefault.
     */
    static 
    {
        instance = null;
        slotModes = new byte[2];
        slotCounts = new byte[2];
        slotStatuses = new byte[2];
        slotNumbers = new String[2];
        slotTexts = new String[2];
        slotCodes = new String[2];
        slotKeys = new String[2];
    }
}
