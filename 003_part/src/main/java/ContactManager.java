/*
 * Lists phonebook names, looks up one contact's address by name, and saves an address as a
 * contact.
 */
import java.util.Vector;

/**
 * The phonebook.
 */
public interface ContactManager {

	public Vector getContactNames();

	public Address getContact(String name);

	public void saveContact(Address address, boolean notifyPermission);
}
