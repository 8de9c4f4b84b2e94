/*
 * Holds the database file name, three containers for pending batches shared across the process,
 * and numbered string tokens. Every constant is decoded during class initialization, so the first
 * use of any field pays for all the decodes. A string that Base64.decode rejects makes the whole
 * class fail to initialize.
 */
package jp.selmelor.base.database;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import jp.selmelor.base.util.Base64Decoder;

public final class SqlStrings {

    /**
     * The reset action in DataManagementDialogPreference passes this name to deleteDatabase, so
     * changing it changes which file a reset removes.
     */
    public static final String DB_NAME = Base64Decoder.decode("U0ZBcHBzLmRi");

    /**
     * final fixes only the reference; the list stays mutable and is shared by all code in the
     * process. Neither ArrayList nor SparseArray does any locking, so callers on several threads
     * must coordinate themselves.
     */
    public static final List<Object[]> pendingBatchList
            = new ArrayList<Object[]>();

    /**
     * SparseArray maps int keys without boxing and returns null for an absent key. A caller adding
     * the first batch under a key must therefore create and put the list itself.
     */
    public static final SparseArray<List<Object[]>> pendingBatchesById
            = new SparseArray<List<Object[]>>();

    /**
     * Same shape as pendingBatchesById but kept apart, so one int can key entries in both without
     * clashing.
     */
    public static final SparseArray<List<Object[]>> pendingBatchesByKey
            = new SparseArray<List<Object[]>>();

    /**
     * Since the class is final, these protected tokens are reachable only from the
     * jp.selmelor.base.database package. Their text appears only after decoding, so find their
     * uses by field name.
     */
    protected static final String SQL_TOKEN_1  = Base64Decoder.decode("MA==");
    protected static final String SQL_TOKEN_2  = Base64Decoder.decode("MQ==");
    protected static final String SQL_TOKEN_3  = Base64Decoder.decode("Mg==");
    protected static final String SQL_TOKEN_4  = Base64Decoder.decode("Mw==");
    protected static final String SQL_TOKEN_5  = Base64Decoder.decode("NA==");
    protected static final String SQL_TOKEN_6  = Base64Decoder.decode("LCA=");
    protected static final String SQL_TOKEN_7  = Base64Decoder.decode("KA==");
    protected static final String SQL_TOKEN_8  = Base64Decoder.decode("KQ==");
    protected static final String SQL_TOKEN_9  = Base64Decoder.decode("Ow==");
    protected static final String SQL_TOKEN_10 = Base64Decoder.decode("ID0g");
    protected static final String SQL_TOKEN_11 = Base64Decoder.decode("Pw==");
    protected static final String SQL_TOKEN_12 = Base64Decoder.decode("ICE9IA==");

    protected static final String SQL_TOKEN_13 = Base64Decoder.decode("Q1JFQVRFIFRBQkxFIA==");
    protected static final String SQL_TOKEN_14 = Base64Decoder.decode("IElOVEVHRVI=");
    protected static final String SQL_TOKEN_15 = Base64Decoder.decode("IFBSSU1BUlkgS0VZ");
    protected static final String SQL_TOKEN_16 = Base64Decoder.decode("IE5PVCBOVUxM");
    protected static final String SQL_TOKEN_17 = Base64Decoder.decode("IEFVVE9JTkNSRU1FTlQ=");
    protected static final String SQL_TOKEN_18 = Base64Decoder.decode("IFRFWFQ=");

    protected static final String SQL_TOKEN_19 = Base64Decoder.decode("SU5TRVJUIElOVE8g");
    protected static final String SQL_TOKEN_20 = Base64Decoder.decode("IFZBTFVFUw==");
    protected static final String SQL_TOKEN_21 = Base64Decoder.decode("U0VMRUNUIA==");
    protected static final String SQL_TOKEN_22 = Base64Decoder.decode("IEZST00g");
    protected static final String SQL_TOKEN_23 = Base64Decoder.decode("IE9SREVSIEJZIA==");
    protected static final String SQL_TOKEN_24 = Base64Decoder.decode("IEFTQw==");
    protected static final String SQL_TOKEN_25 = Base64Decoder.decode("IERFU0M=");
    protected static final String SQL_TOKEN_26 = Base64Decoder.decode("REVMRVRFIEZST00g");

    protected static final String SQL_TOKEN_27 = Base64Decoder.decode("IFdIRVJFIA==");
    protected static final String SQL_TOKEN_28 = Base64Decoder.decode("IEFORCA=");
    protected static final String SQL_TOKEN_29 = Base64Decoder.decode("ID4g");
    protected static final String SQL_TOKEN_30 = Base64Decoder.decode("IDwg");
    protected static final String SQL_TOKEN_31 = Base64Decoder.decode("IEJMT0I=");
    protected static final String SQL_TOKEN_32 = Base64Decoder.decode("IElTIE5VTEw=");
    protected static final String SQL_TOKEN_33 = Base64Decoder.decode("IElTIE5PVCBOVUxM");

    protected static final String SQL_TOKEN_34 = Base64Decoder.decode("VVBEQVRFIA==");
    protected static final String SQL_TOKEN_35 = Base64Decoder.decode("IFNFVCA=");

    protected static final String SQL_TOKEN_36 = Base64Decoder.decode("IERFRkFVTFQg");
    protected static final String SQL_TOKEN_37 = Base64Decoder.decode("IExJTUlUIA==");
    protected static final String SQL_TOKEN_38 = Base64Decoder.decode("IElOIA==");

    protected static final String SQL_TOKEN_39 = Base64Decoder.decode("QUxURVIgVEFCTEUg");
    protected static final String SQL_TOKEN_40 = Base64Decoder.decode("IEFERCBDT0xVTU4g");

    protected static final String SQL_TOKEN_41 = Base64Decoder.decode("U0FNRA==");

    protected static final String SQL_TOKEN_42 = Base64Decoder.decode("a2V5");
    protected static final String SQL_TOKEN_43 = Base64Decoder.decode("dmFsdWU=");
}
