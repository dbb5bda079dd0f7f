/*
 * Builds the one parser that the factory uses. It creates a bitmap format object for each
 * supported version and gives each its own packager instance. It then registers each format under
 * its version number in a map and wraps that map in an AdditionalDataFormatHandler. The handler
 * picks the format from the first byte of the payload. Only versions 1, 2, 3, 5, 6, 7, 8 and 9 are
 * registered, so a payload whose first byte is 4, or any other value, finds no format.
 */
package no.torveto.common.additionaldata;

import java.util.HashMap;
import java.util.Map;

/**
 * Utility class for generic additional data operations.
 */
public class AdditionalDataUtils {

    /**
     * A static-only helper; throwing here stops instantiation even through reflection, not just
     * through the private modifier.
     */
    private AdditionalDataUtils() {
        throw new AssertionError();
    }

    /**
     * Will setup and return an AdditionalDataFormat object capable of working with additional data
     * up to the latest versions.
     *
     * @return An AdditionDataFormat object
     */
    public static AdditionalDataFormat createAdditionalDataFormat() {

        // Keys must equal the unsigned value of a payload's first byte, since the handler looks
        // them up with additionalData[0] & 0xFF.
        Map<Integer, AdditionalDataFormat> additionalDataFormats = new HashMap<>();
        AdditionalDataV1BitmapFormat fmt1 = new AdditionalDataV1BitmapFormat();
        fmt1.setAdditionalDataPackager(new AdditionalDataV1Packager());

        AdditionalDataV2BitmapFormat fmt2 = new AdditionalDataV2BitmapFormat();
        fmt2.setAdditionalDataPackager(new AdditionalDataV2Packager());

        AdditionalDataV3BitmapFormat fmt3 = new AdditionalDataV3BitmapFormat();
        fmt3.setAdditionalDataPackager(new AdditionalDataV3Packager());

        AdditionalDataV5BitmapFormat fmt5 = new AdditionalDataV5BitmapFormat();
        fmt5.setAdditionalDataPackager(new AdditionalDataV5Packager());

        AdditionalDataV6BitmapFormat fmt6 = new AdditionalDataV6BitmapFormat();
        fmt6.setAdditionalDataPackager(new AdditionalDataV6Packager());

        AdditionalDataV7BitmapFormat fmt7 = new AdditionalDataV7BitmapFormat();
        fmt7.setAdditionalDataPackager(new AdditionalDataV7Packager());

        AdditionalDataV8BitmapFormat fmt8 = new AdditionalDataV8BitmapFormat();
        fmt8.setAdditionalDataPackager(new AdditionalDataV8Packager());

        AdditionalDataV9BitmapFormat fmt9 = new AdditionalDataV9BitmapFormat(); 
        fmt9.setAdditionalDataPackager(new AdditionalDataV9Packager());
        
        additionalDataFormats.put(1, fmt1);
        additionalDataFormats.put(2, fmt2);
        additionalDataFormats.put(3, fmt3);
        additionalDataFormats.put(5, fmt5);
        additionalDataFormats.put(6, fmt6);
        additionalDataFormats.put(7, fmt7);
        additionalDataFormats.put(8, fmt8);
        additionalDataFormats.put(9, fmt9);


        // The handler receives only the version map; the packagers it uses live inside the
        // individual format objects.
        AdditionalDataFormatHandler dataParser = new AdditionalDataFormatHandler();
        dataParser.setAdditionalDataFormats(additionalDataFormats);

        return dataParser;

    }

}
