/*
 * Holds one product line as nullable boxed values: group code, unit of measure, quantity, unit
 * price, amount, tax info and an extra product code. MeasureUnit maps the unit to and from its
 * one-character code, throwing for codes it does not know. equals and hashCode cover all seven
 * fields, so two lines built from the same values compare equal and hash alike.
 */
package no.torveto.common.additionaldata;

import java.util.Objects;

import no.torveto.common.additionaldata.exceptions.AdditionalDataException;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * One product line of the product data in field 63.
 */
public class Product {

    /**
     * The unit of measure travels as a single character code.
     */
    public static enum MeasureUnit {
        UNKNOWN('U'), WEIGHT('W');

        private final char code;

        private MeasureUnit(char code) {
            this.code = code;
        }

        public char code() {
            return code;
        }

        /**
         * Scans values() in declaration order and returns the first match, so 'U' gives UNKNOWN
         * and 'W' gives WEIGHT. Any other character, such as '?', throws rather than returning
         * null.
         */
        public static MeasureUnit convert(char code) throws AdditionalDataException {

            for (MeasureUnit measureUnit : MeasureUnit.values()) {
                if (measureUnit.code == code) {
                    return measureUnit;
                }
            }

            throw new AdditionalDataException("Code '" + code + "' cannot be converted to a Measure Unit");
        }
    };

    /**
     * Every field is boxed and starts null, so a value never set is told apart from zero.
     */
    private Integer productGroupCode;
    private MeasureUnit unitOfMeasure;
    private Double quantity;
    private Double unitPrice;
    private Double amount;
    private Character taxInfo;
    private Long additionalProductCode;

    public Product() {
    }

    /**
     * Copies every field; all of them are immutable, so the copy is deep.
     */
    public Product(Product other) {
        this.productGroupCode = other.productGroupCode;
        this.unitOfMeasure = other.unitOfMeasure;
        this.quantity = other.quantity;
        this.unitPrice = other.unitPrice;
        this.amount = other.amount;
        this.taxInfo = other.taxInfo;
        this.additionalProductCode = other.additionalProductCode;
    }

    public Integer getProductGroupCode() {
        return productGroupCode;
    }

    public void setProductGroupCode(Integer productGroupCode) {
        this.productGroupCode = productGroupCode;
    }

    public MeasureUnit getUnitOfMeasure() {
        return unitOfMeasure;
    }

    public void setUnitOfMeasure(MeasureUnit unitOfMeasure) {
        this.unitOfMeasure = unitOfMeasure;
    }

    public Double getQuantity() {
        return quantity;
    }

    public void setQuantity(Double quantity) {
        this.quantity = quantity;
    }

    public Double getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(Double unitPrice) {
        this.unitPrice = unitPrice;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public Character getTaxInfo() {
        return taxInfo;
    }

    public void setTaxInfo(Character taxInfo) {
        this.taxInfo = taxInfo;
    }

    public Long getAdditionalProductCode() {
        return additionalProductCode;
    }

    public void setAdditionalProductCode(Long additionalProductCode) {
        this.additionalProductCode = additionalProductCode;
    }

    @Override
    public int hashCode() {
        // Hashes the same seven fields that equals compares, so equal lines always get the same
        // hash.
        return Objects.hash(productGroupCode, unitOfMeasure, quantity, unitPrice, amount, taxInfo,
                additionalProductCode);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // Checking getClass() rather than using instanceof means an instance of a subclass never
        // equals a plain Product.
        if (obj == null || getClass() != obj.getClass())
            return false;
        Product other = (Product) obj;
        // The enum is compared by identity. The Double fields go through Double.equals, so 0.0 and
        // -0.0 differ while NaN equals NaN, and hashCode agrees on both.
        return Objects.equals(productGroupCode, other.productGroupCode)
                && unitOfMeasure == other.unitOfMeasure
                && Objects.equals(quantity, other.quantity)
                && Objects.equals(unitPrice, other.unitPrice)
                && Objects.equals(amount, other.amount)
                && Objects.equals(taxInfo, other.taxInfo)
                && Objects.equals(additionalProductCode, other.additionalProductCode);
    }

    @Override
    public String toString() {
        // Built by reflection in the form Product[name=value,...], so a new field appears here
        // without any change.
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }
}
