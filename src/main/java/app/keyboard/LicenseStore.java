/*
 * Keeps a small record file, registry.db, in the app's data directory, where each record holds a
 * type name and a string value. A record is an int character count followed by UTF-16 chars. The
 * text is a fixed prefix, type and value joined by ';', reversed, then mapped char by char through
 * a ten-row table keyed by code mod 10 and shifted by 161. findRecord scans from the start and
 * returns the first record whose type matches. saveValue overwrites that record in place or
 * appends a new one. The constructor creates the directory and seeds a DefaultValue record when
 * none readable is found.
 */
package app.keyboard;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import app.log.Logger;

public class LicenseStore {

    public static final String TAG = "l";
    private final Context context;
    /**
     * Set in initialize; every registry path is built from it.
     */
    private String dataDir;
    private Handler handler = null;
    private String licenseKey;
    /**
     * Ten rows built by buildCharTable; encode and decode index the same rows.
     */
    private StringBuffer[] charTable;

    /**
     * Records store the constant's name from toString, so renaming a constant leaves its existing
     * records unmatched.
     */
    public enum RecordType {
        DefaultValue, ActivatedDate, ProgressiveDate;
    }


    /**
     * Performs file reads and writes during construction through initialize.
     */
    public LicenseStore(Context context) {
        this.context = context;
        initialize();
    }


    /**
     * An offset of -1 appends at the end of the file; any other offset overwrites from there.
     * Overwriting stays consistent only when the new encoded text has exactly the old length,
     * which saveValue arranges by padding with '*'.
     */
    private void writeRecord(RecordType type, String value, long offset) {

        if (value == null) return;

        String data = ("acme" + ";" + type.toString() + ";" + value);

        String temp = encode(data);
        int length = temp.length();
        try {
            RandomAccessFile rf = new RandomAccessFile(dataDir + "/registry.db", "rw");
            if (offset == -1) {

                rf.seek(rf.length()); //이어쓰기

            } else {//원위치에 덮어씀

                rf.seek(offset);
            }
            // The length is a char count; writeChars stores two bytes per char, and findRecord
            // relies on that when checking bounds.
            rf.writeInt(length);
            rf.writeChars(temp);
            rf.close();

        } catch (FileNotFoundException e) {
            Logger.logException(TAG, e);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    private String decode(String encoded) {
        // Inverse of encode. Subtract 161 and read the decimal digits: a one-digit code is a
        // position in row 0, otherwise the first digit picks the row and the rest the position.
        // Example: 214 - 161 = 53 gives row 5, position 3, 'A'; 162 gives 1, row 0 position 1,
        // '2'.
        int subLength = 1;
        StringBuffer tmpBuf = new StringBuffer();
        for (int i = 0; i < encoded.length(); i++) {
            int tmpCode = encoded.codePointAt(i) - 161;
            String strLength = String.valueOf(tmpCode);
            int tableIndex = 0;
            int charIndex = 0;
            if (strLength.length() == subLength) {

                charIndex = Integer.parseInt(strLength);
                tableIndex = 0;
            } else {

                tableIndex = Integer.parseInt(strLength.substring(0, subLength));
                charIndex = Integer.parseInt(strLength.substring(subLength));
            }
            String tmp = charTable[tableIndex].charAt(charIndex) + "";
            tmpBuf.append(tmp);
        }
        // Undoes the reversal done in encode.
        tmpBuf.reverse();
        return tmpBuf.toString();
    }

    private void initialize() {

        this.licenseKey = "acme-license";
        if (isPrintable(licenseKey) == false) licenseKey = "manufacturer-model";
        this.charTable = buildCharTable();
        dataDir = context.getApplicationInfo().dataDir;
        new File(dataDir).mkdirs();
        // If the directory still does not exist, no default record is read or written.
        if (!(new File(dataDir).isDirectory())) return;

        RecordType _default = RecordType.DefaultValue;

        // readValue returns an empty string when no record is found, which triggers the seeding
        // below.
        String intergrity = readValue(_default);
        // Characters outside 32..122 mark the record as corrupt; the registry is scheduled for
        // deletion and a fresh default is saved.
        if (isPrintable(intergrity) == false) {

            deleteRegistry();
            intergrity = "";
        }

        if (intergrity.equals("")) {

            saveValue(_default, "acme-license");

        }


    }

    private StringBuffer reverse2(String text) {

        StringBuffer sb = new StringBuffer(text);

        sb.reverse();
        return sb;
    }

    private void deleteRegistry() {
        try {
            File file = new File(dataDir + "/registry.db");
            if (file.exists()) file.deleteOnExit();

        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /**
     * Accepts only chars 32 (space) through 122 ('z'), the same range the char table covers; an
     * empty string counts as printable.
     */
    private boolean isPrintable(String value) {

        for (int i = 0; i < value.length(); i++) {

            if (value.charAt(i) < 32 || value.charAt(i) > 122) return false;
        }
        return true;
    }

    /**
     * Row r holds, in ascending order, every char from 32 to 122 whose code ends in digit r; for
     * example row 5 is "#-7AKU_is".
     */
    private static StringBuffer[] buildCharTable() {
        StringBuffer[] tmpTable = new StringBuffer[10];

        for (int i = 0; i < tmpTable.length; i++) {
            tmpTable[i] = new StringBuffer();
        }

        for (int i = 32; i <= 122; i++) {
            int remainer = i % 10;
            tmpTable[remainer].append((char) i);

        }
        return tmpTable;
    }

    private String encode(String text) {
        // Each char of the reversed text becomes its row digit followed by its position, parsed as
        // a decimal number plus 161. For example, 'A' gives "53" and is stored as char 214. A
        // leading row digit 0 vanishes in parsing, which is why decode maps one-digit codes to row
        // 0.
        StringBuffer tmpSb = reverse2(text);
        StringBuffer result = new StringBuffer();

        for (int i = 0; i < tmpSb.length(); i++) {
            char singleTxt = tmpSb.charAt(i);
            int remainer = singleTxt % 10;
            int charIndex = charTable[remainer].indexOf(String.valueOf(singleTxt));

            String code = String.valueOf(remainer) +
                    (charIndex == -1 ? singleTxt + ":" + remainer : String.valueOf(charIndex));
            int intCode = Integer.parseInt(code);
            result.append((char) (intCode + 161));

        }
        return result.toString();
    }

    /**
     * Returns the byte offset of the first record of the given type and copies its value into
     * recordData. It returns -1 when the file is absent, -3 when a declared length runs past the
     * end of the file, and -2 when no record matches or a read fails.
     */
    private long findRecord(RecordType recType, StringBuffer recordData, int startof) {

        File registry = new File(dataDir + "/registry.db");

        if (!registry.exists()) return -1;
        try {

            RandomAccessFile rf = new RandomAccessFile(dataDir + "/registry.db", "r");
            rf.seek(0);
            long fileLength = rf.length();
            long offset = rf.getFilePointer();
            while (offset < fileLength) {

                int length = rf.readInt();
                // Each char takes two bytes, so a count that would read beyond the end of the file
                // marks the file as corrupt.
                if ((rf.getFilePointer() + length * 2) > fileLength) {//데이터 무결성 체크

                    rf.close();
                    registry.deleteOnExit();
                    return -3;
                }
                char[] charray = new char[length];

                for (int i = 0; i < length; i++) {

                    charray[i] = rf.readChar();
                }
                String data = decode(String.valueOf(charray));

                // The fields are prefix, type and value, in that order.
                String[] token = data.split(";");

                if (token[1].equals(recType.toString())) {

                    if (recordData != null) {

                        recordData.setLength(0);
                        recordData.append(token[2]);
                    }

                    rf.close();
                    return offset;

                }
                // Moves to the next record's length int.
                offset = rf.getFilePointer();
            }
            rf.close();

        } catch (IOException e) {
            Logger.logException(TAG, e);
            System.out.println("License.dat, Read error");
        } catch (NegativeArraySizeException e) {
            Logger.logException(TAG, e);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
        return -2; // record not found
    }


    /**
     * Cuts everything from the first '*', removing the padding added by saveValue, so any value
     * that itself contains '*' is cut at that point. Returns an empty string when nothing is
     * found.
     */
    public String readValue(RecordType type) {

        StringBuffer value = new StringBuffer();

        long offset = findRecord(type, value, 1);

        if (offset >= 0) {
            int startOf = value.indexOf("*");

            if (startOf != -1) value.delete(startOf, value.length());
        }

        return value.toString();

    }


    /**
     * Returns 1 for a null value, 2 when the new value is longer than the stored one because a
     * record cannot grow in place, and 0 after attempting the write. Example: stored "abcdef" and
     * new "abc" is written as "abc***".
     */
    public int saveValue(RecordType type, String value) {

        if (value == null) return 1;//value null

        StringBuffer txt = new StringBuffer();

        long findResult = findRecord(type, txt, 0);

        if (findResult >= 0) {// modify

            int oldLength = txt.length();
            int newLength = value.length();
            if (newLength > oldLength) return 2;

            int gap = oldLength - newLength;

            for (int i = 0; i < gap; i++) {
                value = value + "*";
            }

        } else {//new

            // Any failed lookup (-1, -2 or -3) leads to an append.
            findResult = -1;
        }


        writeRecord(type, value, findResult);
        return 0;
    }


}
