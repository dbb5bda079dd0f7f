/*
 * Holds the additional-data fields of a message, one field per numbered ID, plus small enum types
 * that map single-character codes to named values and back. A caller builds it with a version,
 * fills the other fields through setters and reads them through getters. A null wrapper field
 * marks an ID that was not supplied, while primitive fields fall back to zero or false. Each
 * enum's convert method turns a code character into a constant or throws AdditionalDataException,
 * so a caller converting input can reject unknown codes. equals and hashCode cover the same set of
 * fields, and getP48Output renders the present fields and the product lines as text tables.
 */
package no.torveto.common.additionaldata;

import com.payex.util.StringTable;

import java.util.List;

import no.torveto.common.additionaldata.exceptions.AdditionalDataException;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * Mutable holder whose setters do no validation; each field comment gives the ID it stands for,
 * and that same ID is the first column that getP48Output prints.
 */
public class AdditionalData {

	/**
	 * Maps the vehicle ID entry mode (ID 11) to and from a one-character code; convert matches the
	 * code char, not the constant's ordinal.
	 */
	public static enum VehicleIdentityEntryMode {
		/**
		 * The codes are the characters '0' and '1', not the numbers 0 and 1, so a caller holding a
		 * digit value must convert it to its character first.
		 */
		MANUAL_ENTRY('0'), ON_THE_CARD('1');

		private final char code;

		private VehicleIdentityEntryMode(char code) {
			this.code = code;
		}
		
		public char code() {
			return code;
		}
		
		/**
		 * Checks each constant's code in turn, so '0' gives MANUAL_ENTRY and '1' gives
		 * ON_THE_CARD; any other character, such as a space or '2', throws instead of returning
		 * null.
		 */
		public static VehicleIdentityEntryMode convert(char code) throws AdditionalDataException {

			if (code == MANUAL_ENTRY.code)
				return MANUAL_ENTRY;
			else if (code == ON_THE_CARD.code)
				return ON_THE_CARD;

			throw new AdditionalDataException("Code '" + code + "' cannot be converted to a Vehicle Identity Entry Mode");
		}
	};

	/** Transaction type overriding the one of the message */
	public static enum OverrideTransactionType {
		/** Incremental authorization */
		INCREMENTAL_AUTHORIZATION('1'), 
		/** Authorization completion */
		AUTHORIZATION_COMPLETION('2'), 
		/** Authorization cancellation */
		AUTHORIZATION_CANCELLATION('3'),
		/** Verification */
		VERIFICATION('4'),
		/** Activation */
		ACTIVATION('5'),
		/** Deposit */
		DEPOSIT('6'),
		/** Void Activation */
		VOID_ACTIVATION('7');

		private final char code;

		private OverrideTransactionType(char code) {
			this.code = code;
		}
		
		public char code() {
			return code;
		}

		/**
		 * Looks up an override transaction type (ID 22) from its code character.
		 */
		public static OverrideTransactionType convert(char code) throws AdditionalDataException {

			// Scans values() in declaration order and returns the first constant whose code
			// matches, e.g. '6' gives DEPOSIT. The seven codes '1' to '7' are all distinct, so the
			// order does not change the result.
			for (OverrideTransactionType transactionType : OverrideTransactionType.values()) {
				if (transactionType.code == code) {
					return transactionType;
				}
			}

			// A code outside '1' to '7', such as '0' or '8', reaches this throw.
			throw new AdditionalDataException("Code '" + code + "' cannot be converted to an override transaction type");
		}
	};
	
	/**
	 * Service level indicator held as a one-character code; a space maps to a constant of its own
	 * instead of being rejected.
	 */
	public static enum ServiceLevel {
		SELF_SERVE('S', "Self-serve"), 
		FULL_SERVE('F', "Full-serve"),
		/**
		 * With the space code, a blank indicator converts to NO_INFORMATION instead of throwing.
		 */
		NO_INFORMATION(' ', "Information not available");

		/**
		 * Width in characters of the service level code, which matches the single char kept in
		 * each constant.
		 */
		public static final int LENGTH_CODE = 1;

		private final char code;
		private final String description;

		private ServiceLevel(char code, String description) {
			this.code = code;
			this.description = description;
		}
		
		public char code() {
			return code;
		}
		
		public String description() {
			return description;
		}

		/**
		 * Matches 'S', 'F' and ' ' exactly. The check is case-sensitive, so a lower-case 's' or an
		 * empty-looking tab character throws AdditionalDataException.
		 */
		public static ServiceLevel convert(char code) throws AdditionalDataException {

			if (code == SELF_SERVE.code)
				return SELF_SERVE;
			else if (code == FULL_SERVE.code)
				return FULL_SERVE;
			else if (code == NO_INFORMATION.code)
				return NO_INFORMATION;

			throw new AdditionalDataException("Code '" + code + "' cannot be converted to a Service Level");
		}
	};


	/** ID 0 - Version */
	protected int version;

	/** ID 2 - Terminal ID */
	protected int terminalId;

	/** ID 3 - Issuer ID */
	protected Integer issuerId;

	/** ID 4 - Acquirer ID */
	protected Integer acquirerId;

	/** ID 5 - Operator Identity */
	protected String operatorId;

	/** ID 6 - Shift ID */
	protected int shiftId;

	/** ID 7 - Terminal reference */
	protected String terminalRef;

	/** ID 8 - Mileage */
	protected int mileage;

	/** ID 9 - Driver Identification Data */
	protected String driverId;

	/** ID 10 - Vehicle ID */
	protected String vehicleId;

	/** ID 11 - Vehicle ID entry mode */
	protected VehicleIdentityEntryMode vehicleIdEntryMode;

	/** ID 12 - Track 2 of a second card */
	protected String secondCardTrack2;

	/** ID 13 - Bonus card PAN */
	protected String bonusCardPan;

	/** ID 14 - Card Type Code */
	protected String cardTypeCode;

	/** Service Level Indicator of SELF/FULL */
	protected ServiceLevel serviceLevel;

	/** ID 62 - Allowed products */
	protected String productsAllowed;

	/** Number of products */
	protected int numProducts;
	
	/** Products */
	protected List<Product> products;
	
	/** Product representation as bytes */
	protected byte[] productsAsBytes;
	
	/** ID 15 - Host responder code */
	protected Character hostResponderCode;

	/** Host retrieval ref number */
	@Deprecated
	protected String retrievalReferenceNumber;

	/** ID 17 - Indicates if message has offline AD */
	protected boolean hasOfflineAdditionalData;
	
	/** ID 18 - VAT */
	protected long vat;

	/** ID 19 - Cashback amount */
	private long cashBackAmount;
	
	/** ID 20 - Tip amount */
	private long tipAmount;
	
	/** ID 21 - Merchant ID */
	protected Integer merchantId;
	
	/** ID 22 - Override transaction type */
	protected OverrideTransactionType overrideTransactionType;
	
	/** ID 23 - Universal product code */
	protected String universalProductCode;
	
	/** ID 24 - Authorization ref number */
	private Long authorizationReferenceNumber;
	
	/** ID 25 - Terminal version */
	private String terminalVersion;
	
	/** ID 26 - Card token */
	private String cardToken;
	
	/** ID 27 - NFC PDI field */
	private String nfcPdi;
	
	/** ID 28 - MSISDN*/
	private String msisdn;
	
	/** ID 29 - P44 version */
	private Integer p44Version;
	
	/** ID 30 - Indicates if the transaction was a gambling transaction */
	private Boolean gamblingTransaction;
	
	/** ID 31 - Indicates if the recurring payment is an initial payment (true) or a subsequent payment (false) */
	private Boolean initialRecurring;
	
	/** ID 32 - Actual CVM */
	protected Character actualCvm;
	
	/** ID 33 - Indicates if preferred application has been overridden */
	private Boolean preferredAidOverridden;
	
	/** ID 34 - Number of applications in chip */
	private Integer numberOfAids;
	
	/** ID 35 - Split payment */
	private Boolean splitPayment;
	
	/**
	 * Only the version is set here. Every other field keeps its Java default, so wrapper fields
	 * start as null and primitive fields start at 0 or false; getP48Output treats those defaults
	 * as absent for every ID except the terminal ID.
	 */
	public AdditionalData(int version) {
		this.version = version;
	}

	public int getVersion() {
		return version;
	}

	/**
	 * Changing the version later also changes equals, hashCode and whether getP48Output prints the
	 * ID 0 row.
	 */
	public void setVersion(int version) {
		this.version = version;
	}

	public int getTerminalId() {
		return terminalId;
	}

	public void setTerminalId(int terminalId) {
		this.terminalId = terminalId;
	}

	public Integer getIssuerId() {
		return issuerId;
	}

	/**
	 * Takes a primitive that is boxed on assignment, so once set, the issuer ID cannot be cleared
	 * back to null through this setter.
	 */
	public void setIssuerId(int issuerId) {
		this.issuerId = issuerId;
	}

	public Integer getAcquirerId() {
		return acquirerId;
	}

	/**
	 * Like setIssuerId, this takes an int, so the acquirer ID can be set but never reset to null
	 * here.
	 */
	public void setAcquirerId(int acquirerId) {
		this.acquirerId = acquirerId;
	}

	public String getOperatorId() {
		return operatorId;
	}

	public void setOperatorId(String operatorId) {
		this.operatorId = operatorId;
	}

	public int getShiftId() {
		return shiftId;
	}

	public void setShiftId(int shiftId) {
		this.shiftId = shiftId;
	}

	public String getTerminalRef() {
		return terminalRef;
	}

	public void setTerminalRef(String terminalRef) {
		this.terminalRef = terminalRef;
	}

	public int getMileage() {
		return mileage;
	}

	public void setMileage(int mileage) {
		this.mileage = mileage;
	}

	public String getDriverId() {
		return driverId;
	}

	public void setDriverId(String driverId) {
		this.driverId = driverId;
	}

	public String getVehicleId() {
		return vehicleId;
	}

	public void setVehicleId(String vehicleId) {
		this.vehicleId = vehicleId;
	}

	public VehicleIdentityEntryMode getVehicleIdEntryMode() {
		return vehicleIdEntryMode;
	}

	public void setVehicleIdEntryMode(VehicleIdentityEntryMode vehicleIdEntryMode) {
		this.vehicleIdEntryMode = vehicleIdEntryMode;
	}

	public String getSecondCardTrack2() {
		return secondCardTrack2;
	}

	public void setSecondCardTrack2(String secondCardTrack2) {
		this.secondCardTrack2 = secondCardTrack2;
	}

	public String getBonusCardPan() {
		return bonusCardPan;
	}

	public void setBonusCardPan(String bonusCardPan) {
		this.bonusCardPan = bonusCardPan;
	}

	
	public String getCardTypeCode() {
		return cardTypeCode;
	}

	public void setCardTypeCode(String cardTypeCode) {
		this.cardTypeCode = cardTypeCode;
	}

	public String getProductsAllowed() {
		return productsAllowed;
	}

	public void setProductsAllowed(String productsAllowed) {
		this.productsAllowed = productsAllowed;
	}
	
	/**
	 * Returns the stored list itself, so changes made through it alter this object's equality,
	 * hash and printed output.
	 */
	public List<Product> getProducts() {
		return products;
	}

	/**
	 * Keeps the caller's list reference as given, so later edits to that list show through
	 * getProducts, equals, hashCode and getP48Output.
	 */
	public void setProducts(List<Product> products) {
		this.products = products;
	}

	public ServiceLevel getServiceLevel() {
		return serviceLevel;
	}

	public void setServiceLevel(ServiceLevel serviceLevel) {
		this.serviceLevel = serviceLevel;
	}
	
	public int getNumProducts() {
		return numProducts;
	}

	/**
	 * Stored on its own; no code in this class ties this count to the size of products.
	 */
	public void setNumProducts(int numProducts) {
		this.numProducts = numProducts;
	}
	
	public byte[] getProductsAsBytes() {
		return productsAsBytes;
	}

	/**
	 * Stored as the given array reference. This field takes no part in equals, hashCode or
	 * getP48Output.
	 */
	public void setProductsAsBytes(byte[] productsAsBytes) {
		this.productsAsBytes = productsAsBytes;
	}
	
	public Character getHostResponderCode() {
		return hostResponderCode;
	}

	public void setHostResponderCode(Character hostResponderCode) {
		this.hostResponderCode = hostResponderCode;
	}
	
	/**
	 * Still compared in equals and folded into hashCode, although getP48Output never prints it.
	 */
	@Deprecated
	public String getRetrievalReferenceNumber() {
		return retrievalReferenceNumber;
	}

	@Deprecated
	public void setRetrievalReferenceNumber(String retrievalReferenceNumber) {
		this.retrievalReferenceNumber = retrievalReferenceNumber;
	}

	/**
	 * Named with a get prefix rather than is, so bean introspection reports the property as
	 * hasOfflineAdditionalData.
	 */
	public boolean getHasOfflineAdditionalData() {
		return hasOfflineAdditionalData;
	}

	public void setHasOfflineAdditionalData(boolean hasOfflineAdditionalData) {
		this.hasOfflineAdditionalData = hasOfflineAdditionalData;
	}

	public long getVat() {
		return vat;
	}

	public void setVat(long vat) {
		this.vat = vat;
	}
	
	public long getCashBackAmount() {
		return cashBackAmount;
	}

	public void setCashBackAmount(long cashBackAmount) {
		this.cashBackAmount = cashBackAmount;
	}
	
	public long getTipAmount() {
		return tipAmount;
	}

	public void setTipAmount(long tipAmount) {
		this.tipAmount = tipAmount;
	}
	
	public Integer getMerchantId() {
		return merchantId;
	}

	/**
	 * Accepts null, unlike setIssuerId and setAcquirerId, so the merchant ID can be cleared again.
	 */
	public void setMerchantId(Integer merchantId) {
		this.merchantId = merchantId;
	}

	public OverrideTransactionType getOverrideTransactionType() {
		return overrideTransactionType;
	}

	public void setOverrideTransactionType(OverrideTransactionType overrideTransactionType) {
		this.overrideTransactionType = overrideTransactionType;
	}

	public String getUniversalProductCode() {
		return universalProductCode;
	}

	public void setUniversalProductCode(String universalProductCode) {
		this.universalProductCode = universalProductCode;
	}
	
	public void setAuthorizationReferenceNumber(Long authorizationReferenceNumber) {
		this.authorizationReferenceNumber = authorizationReferenceNumber;
	}

	public Long getAuthorizationReferenceNumber() {
		return this.authorizationReferenceNumber;
	}

	public String getTerminalVersion() {
		return terminalVersion;
	}

	public void setTerminalVersion(String terminalVersion) {
		this.terminalVersion = terminalVersion;
	}

	public String getCardToken() {
		return cardToken;
	}

	public void setCardToken(String cardToken) {
		this.cardToken = cardToken;
	}

	public String getNfcPdi() {
		return nfcPdi;
	}

	public void setNfcPdi(String nfcPdi) {
		this.nfcPdi = nfcPdi;
	}

	public String getMsisdn() {
		return msisdn;
	}

	public void setMsisdn(String msisdn) {
		this.msisdn = msisdn;
	}

	public Integer getP44Version() {
		return p44Version;
	}

	public void setP44Version(Integer p44Version) {
		this.p44Version = p44Version;
	}

	/**
	 * Returns the wrapper, so null means the flag was not supplied; unboxing it straight into a
	 * boolean without a null check throws NullPointerException.
	 */
	public Boolean isGamblingTransaction() {
		return this.gamblingTransaction;
	}

	public void setGamblingTransaction(Boolean gamblingTransaction) {
		this.gamblingTransaction = gamblingTransaction;
	}

	/**
	 * Null means not supplied, true an initial recurring payment and false a subsequent one, so
	 * callers need to handle all three cases.
	 */
	public Boolean isInitialRecurring() {
		return initialRecurring;
	}

	public void setInitialRecurring(Boolean initialRecurring) {
		this.initialRecurring = initialRecurring;
	}

	public void setActualCvm(Character cvm) {
		this.actualCvm = cvm;
	}
	
	public Character getActualCvm(){
		return this.actualCvm;
	}
	
	/**
	 * Three-valued like the other Boolean flags; null and false mean different things to equals
	 * and getP48Output.
	 */
	public Boolean isPreferredAidOverridden() {
		return preferredAidOverridden;
	}

	public void setPreferredAidOverridden(Boolean preferredAidOverridden) {
		this.preferredAidOverridden = preferredAidOverridden;
	}

	public Integer getNumberOfAids() {
		return numberOfAids;
	}

	public void setNumberOfAids(Integer numberOfAids) {
		this.numberOfAids = numberOfAids;
	}

	/**
	 * Returns the wrapper unchanged, so a caller must check for null before using it as a plain
	 * boolean.
	 */
	public Boolean isSplitPayment() {
		return splitPayment;
	}

	public void setSplitPayment(Boolean splitPayment) {
		this.splitPayment = splitPayment;
	}
	
	/**
	 * Folds each field into a running total with multiplier 31, adding 0 for a null reference. The
	 * same 39 fields that equals compares are used, with productsAsBytes left out of both, so
	 * objects that are equal always hash alike.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((acquirerId == null) ? 0 : acquirerId.hashCode());
		result = prime * result + ((bonusCardPan == null) ? 0 : bonusCardPan.hashCode());
		result = prime * result + ((cardTypeCode == null) ? 0 : cardTypeCode.hashCode());
		// A long is folded by XORing its upper 32 bits into the lower 32 and keeping the low int;
		// e.g. 1L << 32 gives (int) 0x100000001 = 1.
		result = prime * result + (int) (cashBackAmount ^ (cashBackAmount >>> 32));
		result = prime * result + ((driverId == null) ? 0 : driverId.hashCode());
		// 1231 and 1237 are the values Boolean.hashCode returns for true and false.
		result = prime * result + (hasOfflineAdditionalData ? 1231 : 1237);
		result = prime * result + ((hostResponderCode == null) ? 0 : hostResponderCode.hashCode());
		result = prime * result + ((issuerId == null) ? 0 : issuerId.hashCode());
		result = prime * result + ((merchantId == null) ? 0 : merchantId.hashCode());
		result = prime * result + mileage;
		result = prime * result + numProducts;
		result = prime * result + ((operatorId == null) ? 0 : operatorId.hashCode());
		result = prime * result + ((overrideTransactionType == null) ? 0 : overrideTransactionType.hashCode());
		// A list hash is built from each element's hashCode in order, so reordering the products
		// changes the result.
		result = prime * result + ((products == null) ? 0 : products.hashCode());
		result = prime * result + ((productsAllowed == null) ? 0 : productsAllowed.hashCode());
		result = prime * result + ((retrievalReferenceNumber == null) ? 0 : retrievalReferenceNumber.hashCode());
		result = prime * result + ((secondCardTrack2 == null) ? 0 : secondCardTrack2.hashCode());
		result = prime * result + ((serviceLevel == null) ? 0 : serviceLevel.hashCode());
		result = prime * result + shiftId;
		result = prime * result + terminalId;
		result = prime * result + ((terminalRef == null) ? 0 : terminalRef.hashCode());
		result = prime * result + (int) (tipAmount ^ (tipAmount >>> 32));
		result = prime * result + ((universalProductCode == null) ? 0 : universalProductCode.hashCode());
		result = prime * result + (int) (vat ^ (vat >>> 32));
		result = prime * result + ((vehicleIdEntryMode == null) ? 0 : vehicleIdEntryMode.hashCode());
		result = prime * result + ((vehicleId == null) ? 0 : vehicleId.hashCode());
		result = prime * result + version;
		result = prime * result + ((authorizationReferenceNumber == null) ? 0 : authorizationReferenceNumber.hashCode());
		result = prime * result + ((terminalVersion == null) ? 0 : terminalVersion.hashCode());
		result = prime * result + ((cardToken == null) ? 0 : cardToken.hashCode());
		result = prime * result + ((nfcPdi == null) ? 0 : nfcPdi.hashCode());
		result = prime * result + ((msisdn == null) ? 0 : msisdn.hashCode());
		result = prime * result + ((p44Version == null) ? 0 : p44Version.hashCode());
		result = prime * result + ((gamblingTransaction == null) ? 0 : gamblingTransaction.hashCode());
		result = prime * result + ((initialRecurring == null) ? 0 : initialRecurring.hashCode());
		result = prime * result + ((actualCvm == null) ? 0 : actualCvm.hashCode());
		result = prime * result + ((preferredAidOverridden == null) ? 0 : preferredAidOverridden.hashCode());
		result = prime * result + ((numberOfAids == null) ? 0 : numberOfAids.hashCode());
		result = prime * result + ((splitPayment == null) ? 0 : splitPayment.hashCode());
		return result;
	}

	/**
	 * Compares every field that hashCode uses and returns false at the first difference found.
	 */
	@Override
	public boolean equals(Object obj) {
		// Same reference returns at once without any field checks.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing getClass rather than using instanceof means a subclass instance never equals a
		// plain AdditionalData, even with identical fields, which keeps the relation symmetric.
		if (getClass() != obj.getClass())
			return false;
		AdditionalData other = (AdditionalData) obj;
		// Each nullable field follows the same pattern: both null counts as a match, exactly one
		// null fails, and otherwise the field's own equals decides.
		if (acquirerId == null) {
			if (other.acquirerId != null)
				return false;
		} else if (!acquirerId.equals(other.acquirerId))
			return false;
		if (bonusCardPan == null) {
			if (other.bonusCardPan != null)
				return false;
		} else if (!bonusCardPan.equals(other.bonusCardPan))
			return false;
		if (cardTypeCode == null) {
			if (other.cardTypeCode != null)
				return false;
		} else if (!cardTypeCode.equals(other.cardTypeCode))
			return false;
		if (cashBackAmount != other.cashBackAmount)
			return false;
		if (driverId == null) {
			if (other.driverId != null)
				return false;
		} else if (!driverId.equals(other.driverId))
			return false;
		if (issuerId == null) {
			if (other.issuerId != null)
				return false;
		} else if (!issuerId.equals(other.issuerId))
			return false;
		if (hasOfflineAdditionalData != other.hasOfflineAdditionalData)
			return false;
		if (hostResponderCode == null) {
			if (other.hostResponderCode != null)
				return false;
		} else if (!hostResponderCode.equals(other.hostResponderCode))
			return false;
		if (nfcPdi == null) {
			if (other.nfcPdi != null)
				return false;
		} else if (!nfcPdi.equals(other.nfcPdi))
			return false;
		if (msisdn == null) {
			if (other.msisdn != null)
				return false;
		} else if (!msisdn.equals(other.msisdn))
			return false;
		if (merchantId == null) {
			if (other.merchantId != null)
				return false;
		} else if (!merchantId.equals(other.merchantId))
			return false;
		if (mileage != other.mileage)
			return false;
		if (numProducts != other.numProducts)
			return false;
		if (operatorId == null) {
			if (other.operatorId != null)
				return false;
		} else if (!operatorId.equals(other.operatorId))
			return false;
		// Enum constants are singletons, so != compares them correctly and also treats two nulls
		// as equal.
		if (overrideTransactionType != other.overrideTransactionType)
			return false;
		// List equality is order-sensitive and relies on each product's equals, so the same
		// products in another order make the objects unequal.
		if (products == null) {
			if (other.products != null)
				return false;
		} else if (!products.equals(other.products))
			return false;
		if (productsAllowed == null) {
			if (other.productsAllowed != null)
				return false;
		} else if (!productsAllowed.equals(other.productsAllowed))
			return false;
		if (retrievalReferenceNumber == null) {
			if (other.retrievalReferenceNumber != null)
				return false;
		} else if (!retrievalReferenceNumber.equals(other.retrievalReferenceNumber))
			return false;
		if (secondCardTrack2 == null) {
			if (other.secondCardTrack2 != null)
				return false;
		} else if (!secondCardTrack2.equals(other.secondCardTrack2))
			return false;
		if (serviceLevel != other.serviceLevel)
			return false;
		if (shiftId != other.shiftId)
			return false;
		if (terminalId != other.terminalId)
			return false;
		if (terminalRef == null) {
			if (other.terminalRef != null)
				return false;
		} else if (!terminalRef.equals(other.terminalRef))
			return false;
		if (tipAmount != other.tipAmount)
			return false;
		if (universalProductCode == null) {
			if (other.universalProductCode != null)
				return false;
		} else if (!universalProductCode.equals(other.universalProductCode))
			return false;
		if (vat != other.vat)
			return false;
		if (vehicleIdEntryMode != other.vehicleIdEntryMode)
			return false;
		if (vehicleId == null) {
			if (other.vehicleId != null)
				return false;
		} else if (!vehicleId.equals(other.vehicleId))
			return false;
		if (version != other.version)
			return false;
		if (authorizationReferenceNumber == null) {
			if (other.authorizationReferenceNumber != null)
				return false;
		} else if (!authorizationReferenceNumber.equals(other.authorizationReferenceNumber))
			return false;
		if (terminalVersion == null) {
			if (other.terminalVersion != null)
				return false;
		} else if (!terminalVersion.equals(other.terminalVersion))
			return false;
		if (cardToken == null) {
			if (other.cardToken != null)
				return false;
		} else if (!cardToken.equals(other.cardToken))
			return false;
		if (p44Version == null) {
			if (other.p44Version != null)
				return false;
		} else if (!p44Version.equals(other.p44Version))
			return false;
		// The other side is read through its getter here rather than its field; this getter
		// returns the field directly, so the result is the same.
		if (gamblingTransaction == null) {
			if (other.isGamblingTransaction() != null)
				return false;
		} else if (!gamblingTransaction.equals(other.gamblingTransaction))
			return false;
		if (initialRecurring == null) {
			if (other.isInitialRecurring() != null)
				return false;
		} else if (!initialRecurring.equals(other.initialRecurring))
			return false;
		if (actualCvm == null) {
			if (other.getActualCvm() != null)
				return false;
		} else if (!actualCvm.equals(other.actualCvm))
			return false;
		if (preferredAidOverridden == null) {
			if (other.isPreferredAidOverridden() != null)
				return false;
		} else if (!preferredAidOverridden.equals(other.preferredAidOverridden))
			return false;
		if (numberOfAids == null) {
			if (other.numberOfAids != null)
				return false;
		} else if (!numberOfAids.equals(other.numberOfAids))
			return false;
		if (splitPayment == null) {
			if (other.splitPayment != null)
				return false;
		} else if (!splitPayment.equals(other.splitPayment))
			return false;
		// Reached only when all compared fields match.
		return true;
	}

	/**
	 * Builds a three-column table with one row per present field, in ascending ID order. Wrapper
	 * fields appear when non-null, most numeric primitives only when above zero, and the offline
	 * flag only when true. serviceLevel, numProducts, productsAsBytes and retrievalReferenceNumber
	 * are never printed. A second table with one row per product is appended when products is
	 * non-null.
	 */
	public String getP48Output() {
		StringTable result = StringTable.createTable(new String[] { "FIELD ID", "VALUE", "DESCRIPTION" });
		// Seven columns, filled in this order for each product in the loop further down.
		StringTable proddata = StringTable.createTable(new String[] { "Unit Of Measure", "Quantity", "Unit Price",
				"Amount", "Tax Code", "Product Code", "Additional Product Code" });

		// A version of 0 or below is left out, so an object built with version 0 prints no ID 0
		// row.
		if (version > 0)
			result.addRow(new Object[] { "0", version, "Version" });
		// Uses >= rather than >, so a terminal ID of 0, the default after construction, still gets
		// a row; only a negative ID is left out.
		if (terminalId >= 0)
			result.addRow(new Object[] { "2", terminalId, "Terminal ID" });
		if (issuerId != null)
			result.addRow(new Object[] { "3", issuerId, "Issuer ID" });
		if (acquirerId != null)
			result.addRow(new Object[] { "4", acquirerId, "Acquirer ID" });
		if (operatorId != null)
			result.addRow(new Object[] { "5", operatorId, "Operator ID" });
		if (shiftId > 0)
			result.addRow(new Object[] { "6", shiftId, "Shift ID" });
		if (terminalRef != null)
			result.addRow(new Object[] { "7", terminalRef, "Terminal Ref" });
		if (mileage > 0)
			result.addRow(new Object[] { "8", mileage, "Milage" });
		if (driverId != null)
			result.addRow(new Object[] { "9", driverId, "Driver ID" });
		if (vehicleId != null)
			result.addRow(new Object[] { "10", vehicleId, "Vehicle ID" });
		if (vehicleIdEntryMode != null)
			result.addRow(new Object[] { "11", vehicleIdEntryMode, "Vehicle ID Entry Mode" });
		if (secondCardTrack2 != null)
			result.addRow(new Object[] { "12", secondCardTrack2, "Track 2 For Second Card" });
		if (bonusCardPan != null)
			result.addRow(new Object[] { "13", bonusCardPan, "Bonus Card Pan" });
		if (cardTypeCode != null)
			result.addRow(new Object[] { "14", cardTypeCode, "Card Type Code" });
		if (hostResponderCode != null)
			result.addRow(new Object[] { "15", hostResponderCode, "Host responder Code" });
		if (hasOfflineAdditionalData)
			result.addRow(new Object[] { "17", hasOfflineAdditionalData, "TX Has Offline Additional Data" });
		// Zero and negative amounts are both skipped, so VAT, cashback and tip rows appear only
		// for values above zero.
		if (vat > 0)
			result.addRow(new Object[] { "18", vat, "VAT" });
		if (cashBackAmount > 0)
			result.addRow(new Object[] { "19", cashBackAmount, "Cashback Amount" });
		if (tipAmount > 0)
			result.addRow(new Object[] { "20", tipAmount, "Tip Amount" });
		if (merchantId != null)
			result.addRow(new Object[] { "21", merchantId, "Merchant ID" });
		if (overrideTransactionType != null)
			result.addRow(new Object[] { "22", overrideTransactionType.toString(), "Override Transaction Type" });
		if (universalProductCode != null)
			result.addRow(new Object[] { "23", universalProductCode, "Universal Product Code" });
		if (authorizationReferenceNumber != null)
			result.addRow(new Object[] { "24", authorizationReferenceNumber, "Authorization Reference" });
		if (terminalVersion != null)
			result.addRow(new Object[]{"25", terminalVersion, "Terminal Version"});
		if (cardToken != null)
			result.addRow(new Object[]{"26", cardToken, "Card Token"});
		if (nfcPdi != null)
			result.addRow(new Object[]{"27", nfcPdi, "NFC PDI"});
		if (msisdn != null)
			result.addRow(new Object[]{"28", msisdn, "MSISDN"});
		if (p44Version != null)
			result.addRow(new Object[]{"29", p44Version, "P-44 version"});
		// booleanValue unboxes the flag, and the null check just above keeps that from throwing.
		if (gamblingTransaction != null)
			result.addRow(new Object[]{"30", gamblingTransaction.booleanValue(), "Gambling Transaction"});
		if (initialRecurring != null)
			result.addRow(new Object[]{"31", initialRecurring.booleanValue(), "Initial Recurring"});
		if (actualCvm != null)
			result.addRow(new Object[]{"32", actualCvm, "Actual CVM"});
		if (preferredAidOverridden != null)
			result.addRow(new Object[]{"33", preferredAidOverridden.booleanValue(), "Preferred application overridden"});
		if (numberOfAids != null)
			result.addRow(new Object[]{"34", numberOfAids, "Number of applications in chip"});
		if (splitPayment != null)
			result.addRow(new Object[]{"35", splitPayment.booleanValue(), "Split payment"});
		// ID 62 comes after ID 35, which keeps the rows in numeric order.
		if (productsAllowed != null)
			result.addRow(new Object[] { "62", productsAllowed, "Products Allowed" });
		// A non-null but empty list adds no rows, yet the product table is still appended below.
		if (products != null)
			for (Product prod : products) {
				// Each product must return a non-null unit of measure, since toString is called on
				// it to fill the first column.
				proddata.addRow(new Object[] { prod.getUnitOfMeasure().toString(), prod.getQuantity(), prod.getUnitPrice(),
						prod.getAmount(), prod.getTaxInfo(), prod.getProductGroupCode(), prod.getAdditionalProductCode() });
			}
		// The product table is joined directly after the field table; no separator is added here.
		return result.toString()
				+ (products != null ? proddata.toString() : "");
	}

	/**
	 * Uses Commons Lang reflection to list every field by name and value, with the short class
	 * name as prefix. Unlike getP48Output, it includes null and zero fields as well as ones that
	 * table skips, such as serviceLevel and productsAsBytes.
	 */
	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
	}
}
