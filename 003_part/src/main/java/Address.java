/**
 * A postal address of the phonebook.
 */
public class Address {

	/**
	 * Every field starts as an empty string, so a getter returns null only after its setter was
	 * given null.
	 */
	private String recipient = "";
	private String house = "";
	private String street = "";
	private String postalCode = "";
	private String city = "";
	private String country = "";
	private String note = "";

	public String getRecipient() {
		return recipient;
	}

	/**
	 * Each setter stores the value exactly as given, with no trimming and no checks.
	 */
	public void setRecipient(String recipient) {
		this.recipient = recipient;
	}

	public String getHouse() {
		return house;
	}

	public void setHouse(String house) {
		this.house = house;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}
}
