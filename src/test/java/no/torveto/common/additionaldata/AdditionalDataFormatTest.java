/*
 * Tests the additional data codec end to end: one AdditionalDataFormat writes records of every
 * version tested, and an AdditionalDataFactory reads bytes back. The tests check a stored version
 * 8 sample, round trips, refused input, and rules that depend on the version. The helper filled
 * builds a record with every field its version carries and serves as the expected value after a
 * round trip. JUnit creates a new instance for each test, so the format and factory fields are not
 * shared between tests, and the tests need no order.
 */
package no.torveto.common.additionaldata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Base64;

import no.torveto.common.additionaldata.AdditionalData.OverrideTransactionType;
import no.torveto.common.additionaldata.AdditionalData.ServiceLevel;
import no.torveto.common.additionaldata.AdditionalData.VehicleIdentityEntryMode;
import no.torveto.common.additionaldata.exceptions.AdditionalDataException;

import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;

class AdditionalDataFormatTest {

    /**
     * A version 8 record stored as Base64; the assertions in parsesBlobThroughFactory and
     * p48OutputListsPresentFieldsAndProducts state what it holds.
     */
    static final byte[] SAMPLE_V8 = Base64.getDecoder().decode("CHoIAAAAAAACAAAAAgACAAQAAAAAABYxICAgICAgIBIxMTQwMDAwMDAwMDkXNjAwNTcxMTM1NDkwMzkxNDEwMDA2NEYwMzA1NVUwMVwyNDYwMFw0NjAwXDAxXDA1N1UwMVwyMjAwMFwyMDAwXDAyXDA5NFUwMVwyMTAwXDEwMFwwM1w=");

    /**
     * The version written comes from the record rather than from this instance, so a single format
     * serves every version below.
     */
    private final AdditionalDataFormat format = AdditionalDataUtils.createAdditionalDataFormat();
    private final AdditionalDataFactory factory = new AdditionalDataFactory();

    /** A record of the version, filled with the fields that version carries. */
    @SuppressWarnings("deprecation")
    static AdditionalData filled(int version) {
        // Starts from the helper's partial data, then adds the first product of a bonus card
        // record as another product line.
        AdditionalData data = Utils.createPartialData(Utils.createPartialData(new AdditionalData(version), false), true);
        data.getProducts().add(Utils.createBonusCardData(new AdditionalData(version)).getProducts().get(0));
        // The count is set by hand; it is not derived from the product list.
        data.setNumProducts(2);
        data.setProductsAllowed("001002");
        if (version >= 2) {
            data.setHostResponderCode('Y');
            data.setRetrievalReferenceNumber("000000186130");
            data.setHasOfflineAdditionalData(true);
        }
        if (version >= 3) {
            data.setVat(2500);
            data.setCashBackAmount(10000);
            data.setTipAmount(50);
        }
        if (version >= 5) {
            data.setMerchantId(4711);
            data.setOverrideTransactionType(OverrideTransactionType.DEPOSIT);
            data.setUniversalProductCode("7038010055604");
        }
        if (version >= 6) {
            data.setAuthorizationReferenceNumber(123456789012345678L);
            data.setTerminalVersion("2.1.0");
        }
        if (version >= 7) {
            data.setCardToken("tok-1");
            data.setNfcPdi("0123456789ABCD");
            data.setMsisdn("4799999999");
            data.setP44Version(3);
            data.setGamblingTransaction(false);
            data.setInitialRecurring(true);
            data.setActualCvm('P');
        }
        if (version >= 8) {
            data.setPreferredAidOverridden(true);
            data.setNumberOfAids(2);
        }
        // Only version 8 gets split payment; version 9 has no such field and formatting it throws,
        // as booleansOfVersion7And8AreOneByte shows.
        if (version == 8) {
            data.setSplitPayment(false);
        }
        return data;
    }

    @Test
    void parsesBlobThroughFactory() {
        // No version is passed in; the factory takes it from the bytes.
        AdditionalData data = factory.getParsedAdditionalData(SAMPLE_V8);

        assertEquals(8, data.getVersion());
        assertEquals(2, data.getTerminalId());
        assertEquals(20004, data.getIssuerId());
        assertEquals(16, data.getAcquirerId());
        assertEquals("1", data.getOperatorId());
        assertEquals("114000000009", data.getTerminalRef());
        assertEquals("60057113549039141", data.getBonusCardPan());
        assertEquals(ServiceLevel.FULL_SERVE, data.getServiceLevel());
        assertEquals(3, data.getNumProducts());
        Product last = data.getProducts().get(2);
        assertEquals(94, last.getProductGroupCode());
        assertEquals(Product.MeasureUnit.UNKNOWN, last.getUnitOfMeasure());
        assertEquals(1.0, last.getQuantity());
        assertEquals(1.0, last.getUnitPrice());
        assertEquals(1.0, last.getAmount());
        assertEquals('0', last.getTaxInfo());
        assertEquals(3L, last.getAdditionalProductCode());
    }

    @Test
    void factoryRejectsMissingAndMalformedInputAndIgnoresUnknownVersion() {
        // Missing input is refused with IllegalArgumentException, while an unhandled version, 4
        // here, gives null instead of an exception.
        assertThrows(IllegalArgumentException.class, () -> factory.getParsedAdditionalData(null));
        assertThrows(IllegalArgumentException.class, () -> factory.getParsedAdditionalData(new byte[0]));
        assertNull(factory.getParsedAdditionalData(new byte[] { 4, 0 }));

        // cut inside field 63, and a bit set for a field version 1 does not know
        byte[] cut = Arrays.copyOf(SAMPLE_V8, SAMPLE_V8.length - 1);
        byte[] unused = Utils.fromHexString("010000800000000000");
        for (byte[] bad : new byte[][] { cut, unused }) {
            // Malformed bytes also surface as IllegalArgumentException, with the
            // AdditionalDataException behind them kept as the cause.
            IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> factory.getParsedAdditionalData(bad));
            assertInstanceOf(AdditionalDataException.class, e.getCause());
        }
    }

    @Test
    void everyVersionRoundTripsThroughHandler() throws Exception {
        // Version 4 is left out; a version 4 blob parses to null, as the test above shows.
        for (int version : new int[] { 1, 2, 3, 5, 6, 7, 8, 9 }) {
            AdditionalData data = filled(version);
            byte[] bytes = format.format(data);

            // The version travels as the first byte.
            assertEquals(version, bytes[0]);
            AdditionalData parsed = factory.getParsedAdditionalData(bytes);
            Utils.logAllFields(LoggerFactory.getLogger(getClass()), data, parsed);
            // The round trip passes only if the whole record, products included, is equal; the
            // field log helps to find the difference when it is not.
            assertEquals(data, parsed, "version " + version);
        }
    }

    @Test
    void nothingToFormatGivesNull() throws Exception {
        // A null record and an empty one both format to null rather than to a bare header.
        assertNull(format.format(null));
        assertNull(format.format(new AdditionalData(6)));
        assertNull(format.format(new AdditionalData(4)));
    }

    @Test
    void fieldsAVersionDoesNotKnowAreNotWritten() throws Exception {
        AdditionalData parsed = factory.getParsedAdditionalData(format.format(filled(9)));
        // Relabelling a full version 9 record as version 3 must drop every field version 3 lacks,
        // not fail.
        parsed.setVersion(3);
        AdditionalData v3 = factory.getParsedAdditionalData(format.format(parsed));

        assertEquals(2500, v3.getVat());
        assertNull(v3.getMerchantId());
        assertNull(v3.getMsisdn());
        assertNull(v3.isPreferredAidOverridden());
        // Comparing with a record filled directly for version 3 also shows that the version 1 to 3
        // fields survive unchanged.
        assertEquals(filled(3), v3);
    }

    @Test
    void booleansOfVersion7And8AreOneByte() throws Exception {
        AdditionalData v7 = new AdditionalData(7);
        v7.setGamblingTransaction(false);
        v7.setInitialRecurring(true);
        assertEquals("0700000006000000000001", Utils.toHexString(format.format(v7)));

        AdditionalData v8 = new AdditionalData(8);
        v8.setPreferredAidOverridden(true);
        v8.setSplitPayment(false);
        // The appended 0100 holds the two flags, one byte each: true as 01, false as 00.
        assertEquals("0800000000A0000000" + "0100", Utils.toHexString(format.format(v8)));
        assertEquals(v8, factory.getParsedAdditionalData(format.format(v8)));

        // version 9 has no split payment field
        AdditionalData v9 = new AdditionalData(9);
        v9.setSplitPayment(true);
        // Here a field the version lacks makes formatting throw.
        assertThrows(AdditionalDataException.class, () -> format.format(v9));
    }

    @Test
    void onlyVersion9HoldsEightDigitMileage() throws Exception {
        AdditionalData v9 = new AdditionalData(9);
        v9.setMileage(12345678);
        // The expected bytes end with 12345678 unchanged, eight digits packed two to a byte in
        // four bytes.
        assertEquals("090100000000000000" + "12345678", Utils.toHexString(format.format(v9)));
        assertEquals(v9, factory.getParsedAdditionalData(format.format(v9)));

        AdditionalData v8 = new AdditionalData(8);
        v8.setMileage(12345678);
        // Version 8 has no room for eight digits, so the same value is refused.
        assertThrows(AdditionalDataException.class, () -> format.format(v8));
    }

    @Test
    void convertRejectsUnknownCodes() {
        // Each convert throws for a code outside its enum instead of returning null.
        assertThrows(AdditionalDataException.class, () -> VehicleIdentityEntryMode.convert('2'));
        assertThrows(AdditionalDataException.class, () -> OverrideTransactionType.convert('8'));
        assertThrows(AdditionalDataException.class, () -> ServiceLevel.convert('X'));
        assertThrows(AdditionalDataException.class, () -> Product.MeasureUnit.convert('?'));
    }

    @Test
    void trackDataReadsBAndFAsSeparators() throws Exception {
        AdditionalData data = new AdditionalData(1);
        data.setSecondCardTrack2("B1234=5678F");
        data.setBonusCardPan("B99F");

        AdditionalData parsed = factory.getParsedAdditionalData(format.format(data));
        // When parsed, B comes back as ';' and F as '?'.
        assertEquals(";1234=5678?", parsed.getSecondCardTrack2());
        assertEquals(";99?", parsed.getBonusCardPan());
    }

    @Test
    void equalsAndHashCodeCountNfcPdiAndMsisdn() throws Exception {
        AdditionalData msisdnOnly = new AdditionalData(7);
        msisdnOnly.setMsisdn("4799999999");
        // A record holding only an MSISDN still has something to format, and it must not equal an
        // empty one.
        assertNotNull(format.format(msisdnOnly));
        assertNotEquals(new AdditionalData(7), msisdnOnly);

        AdditionalData a = filled(7), b = filled(7);
        assertEquals(a.hashCode(), b.hashCode());
        b.setNfcPdi("other");
        assertNotEquals(a, b);
        // Changing only nfcPdi, and then only msisdn, must change both equality and hash.
        assertNotEquals(a.hashCode(), b.hashCode());
        b.setNfcPdi(a.getNfcPdi());
        b.setMsisdn("other");
        assertNotEquals(a, b);
        assertNotEquals(a.hashCode(), b.hashCode());
    }

    @Test
    void p48OutputListsPresentFieldsAndProducts() {
        String out = factory.getParsedAdditionalData(SAMPLE_V8).getP48Output();

        // Each present field is a row of number, value and name separated by '|'; the columns are
        // padded with spaces, hence the ' +' in the patterns.
        assertTrue(out.matches("(?s).*\\n13 +\\| 60057113549039141 \\| Bonus Card Pan\\n.*"), out);
        assertTrue(out.matches("(?s).*\\n2 +\\| 2 +\\| Terminal ID\\n.*"), out);
        assertTrue(out.matches("(?s).*\\nUNKNOWN +\\| 1\\.0 +\\| 46\\.0 +\\| 46\\.0 +\\| 0 +\\| 55 +\\| 1\\n.*"), out);
        // Fields the sample lacks, such as Shift ID and Products Allowed, get no row.
        assertFalse(out.contains("Shift ID") || out.contains("Products Allowed"), out);
    }
}
