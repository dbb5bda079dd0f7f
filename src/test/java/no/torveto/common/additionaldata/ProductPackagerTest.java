/*
 * Checks that ProductPackager unpacks text, where each value ends in a backslash, into a service
 * level, a product count and products, and packs them back to the same text. The tests also check
 * how quantities, prices and amounts are encoded and rounded, that a count larger than the
 * products present is a parse error, and that AdditionalDataV1BitmapFormat writes its default tax
 * code without changing the caller's product.
 */
package no.torveto.common.additionaldata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;

import no.torveto.common.additionaldata.AdditionalData.ServiceLevel;
import no.torveto.common.additionaldata.exceptions.AdditionalDataParseException;

import org.junit.jupiter.api.Test;

class ProductPackagerTest {

    /**
     * Service level 'F', count "03", then three products; the second product is traced at the
     * assertion on it.
     */
    static final String SAMPLE = "F03055U01\\24600\\4600\\01\\057U01\\22000\\2000\\02\\094U01\\2100\\100\\03\\";

    static Product product(Integer group, Product.MeasureUnit unit, Double quantity, Double unitPrice, Double amount,
            Character taxInfo, Long additionalCode) {
        Product p = new Product();
        p.setProductGroupCode(group);
        p.setUnitOfMeasure(unit);
        p.setQuantity(quantity);
        p.setUnitPrice(unitPrice);
        p.setAmount(amount);
        p.setTaxInfo(taxInfo);
        p.setAdditionalProductCode(additionalCode);
        return p;
    }

    @Test
    void unpacksAndPacksServiceLevelCountAndProducts() throws Exception {
        ProductPackager in = new ProductPackager();
        in.unPack(SAMPLE.getBytes());

        assertEquals(ServiceLevel.FULL_SERVE, in.getServiceLevel());
        assertEquals(3, in.getNumberOfProducts());
        // "057U01\22000\2000\02\" reads as group 057, unit 'U', quantity "01" (0 decimals, 1),
        // unit price "22000" (2 decimals, 2000, so 20.00), amount "2000" (20.00), tax '0' and
        // additional code 2.
        assertEquals(product(57, Product.MeasureUnit.UNKNOWN, 1.0, 20.0, 20.0, '0', 2L), in.getProducts().get(1));

        ProductPackager out = new ProductPackager();
        out.setServiceLevel(in.getServiceLevel());
        out.setNumberOfProducts(in.getNumberOfProducts());
        out.setProducts(in.getProducts());
        assertEquals(SAMPLE, new String(out.pack()));
    }

    @Test
    void numberEncodings() throws Exception {
        List<Product> products = new ArrayList<>();
        products.add(product(7, Product.MeasureUnit.WEIGHT, 1.5, 12.345, 107.4, null, null));
        products.add(product(64, null, null, null, 5.0, 'A', 42L));
        ProductPackager packager = new ProductPackager();
        // The default fills in the tax info of products that have none.
        packager.setDefaultProductTaxCode("9");
        packager.setNumberOfProducts(2);
        packager.setProducts(products);

        // quantity and price lead with their count of decimals; the amount always has two
        String packed = new String(packager.pack());
        // Here the service level is unset and packs as a space. Quantity 1.5 packs as "115" and
        // price 12.345 as "21234". The second product has a null unit, which packs as 'U', and a
        // null quantity and price, which pack as empty values before their backslashes.
        assertEquals(" 02007W115\\21234\\10740\\9\\064U\\\\500\\A42\\", packed);

        ProductPackager in = new ProductPackager();
        in.unPack(packed.getBytes());
        assertEquals(ServiceLevel.NO_INFORMATION, in.getServiceLevel());
        // The price comes back as 12.34 because only two decimals were written. The tax is '9',
        // the default that was packed.
        assertEquals(product(7, Product.MeasureUnit.WEIGHT, 1.5, 12.34, 107.4, '9', null), in.getProducts().get(0));
        // A unit that was packed as 'U' reads back as UNKNOWN, not null.
        assertEquals(product(64, Product.MeasureUnit.UNKNOWN, null, null, 5.0, 'A', 42L), in.getProducts().get(1));

        // a value that five fraction digits round up to a whole number carries into the integer part
        products.clear();
        products.add(product(7, null, 2.999999, 12.999999, 12.999999, null, null));
        packager.setNumberOfProducts(1);
        packager.setProducts(products);
        // 2.999999 packs as "03" (0 decimals, 3), and 12.999999 packs as "21300" for the price and
        // "1300" for the amount.
        assertEquals(" 01007U03\\21300\\1300\\9\\", new String(packager.pack()));
    }

    @Test
    void countMoreThanTheProductsIsParseError() {
        ProductPackager in = new ProductPackager();
        // "F04" claims four products where the text holds three.
        assertThrows(AdditionalDataParseException.class, () -> in.unPack(SAMPLE.replace("F03", "F04").getBytes()));
    }

    @Test
    void formatWritesItsDefaultTaxCode() throws Exception {
        AdditionalDataV1BitmapFormat format = new AdditionalDataV1BitmapFormat();
        format.setAdditionalDataPackager(new AdditionalDataV1Packager());
        format.setDefaultProductTaxCode("7");
        AdditionalData data = new AdditionalData(1);
        List<Product> products = new ArrayList<>();
        products.add(product(21, null, 1.0, 200.0, 200.0, null, 2001L));
        data.setProducts(products);

        Product parsed = format.parse(format.format(data)).getProducts().get(0);
        // The product had no tax info, so the format's default '7' was written.
        assertEquals('7', parsed.getTaxInfo());
        assertEquals(2001L, parsed.getAdditionalProductCode());
        // The default is applied only to the output, and the caller's product keeps its null tax
        // info.
        assertNull(products.get(0).getTaxInfo());
    }
}
