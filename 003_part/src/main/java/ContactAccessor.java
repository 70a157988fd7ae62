/*
 * Reads and writes the phone's contacts through the PIM API. It lists formatted names, finds the
 * first contact with a given name and copies that contact's postal address and note into an
 * Address, and adds a new contact from an Address. Each method opens the contact list itself and
 * closes it when it finishes normally. A PIMException is logged and leads to an empty list, a null
 * result or no save.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMException;

/**
 * The phonebook through JSR-75 PIM: contacts by formatted name, with their postal address.
 */
public class ContactAccessor implements ContactManager {

	private ContactList open() throws PIMException {
		// Opened read-write because saveContact writes through this same call.
		return (ContactList) PIM.getInstance().openPIMList(PIM.CONTACT_LIST, PIM.READ_WRITE);
	}

	public Vector getContactNames() {
		Vector names = new Vector();
		try {
			ContactList list = open();
			Enumeration items = list.items();
			while (items.hasMoreElements()) {
				Contact contact = (Contact) items.nextElement();
				// Contacts without a formatted name are skipped, so the list can be shorter than
				// the phonebook, and it may hold duplicate names.
				if (contact.countValues(Contact.FORMATTED_NAME) > 0) {
					names.addElement(contact.getString(Contact.FORMATTED_NAME, 0));
				}
			}
			list.close();
		} catch (PIMException e) {
			System.out.println("[ContactAccessor] getContactNames() " + e);
		}
		return names;
	}

	public Address getContact(String name) {
		try {
			ContactList list = open();
			Enumeration items = list.items();
			while (items.hasMoreElements()) {
				Contact contact = (Contact) items.nextElement();
				// The name must match exactly, case included, and the search stops at the first
				// match.
				if (contact.countValues(Contact.FORMATTED_NAME) > 0
						&& contact.getString(Contact.FORMATTED_NAME, 0).equals(name)) {
					Address address = new Address();
					address.setRecipient(name);
					if (contact.countValues(Contact.ADDR) > 0) {
						// Only the contact's first address is read.
						String[] fields = contact.getStringArray(Contact.ADDR, 0);
						address.setHouse(value(fields, Contact.ADDR_EXTRA));
						address.setStreet(value(fields, Contact.ADDR_STREET));
						address.setCity(value(fields, Contact.ADDR_LOCALITY));
						address.setPostalCode(value(fields, Contact.ADDR_POSTALCODE));
						address.setCountry(value(fields, Contact.ADDR_COUNTRY));
					}
					if (contact.countValues(Contact.NOTE) > 0) {
						address.setNote(contact.getString(Contact.NOTE, 0));
					}
					list.close();
					return address;
				}
			}
			list.close();
		} catch (PIMException e) {
			System.out.println("[ContactAccessor] getContact() " + e);
		}
		return null;
	}

	private String value(String[] fields, int index) {
		// Guards against an address array that is shorter than expected or has null slots; a
		// missing part becomes "".
		return index < fields.length && fields[index] != null ? fields[index] : "";
	}

	public void saveContact(Address address, boolean notifyPermission) {
		try {
			ContactList list = open();
			Contact contact = list.createContact();
			contact.addString(Contact.FORMATTED_NAME, Contact.ATTR_NONE, address.getRecipient());
			// Sized seven so every address index used below fits; the other slots stay null, which
			// leaves those parts unset.
			String[] fields = new String[7];
			fields[Contact.ADDR_EXTRA] = address.getHouse();
			fields[Contact.ADDR_STREET] = address.getStreet();
			fields[Contact.ADDR_LOCALITY] = address.getCity();
			fields[Contact.ADDR_POSTALCODE] = address.getPostalCode();
			fields[Contact.ADDR_COUNTRY] = address.getCountry();
			contact.addStringArray(Contact.ADDR, Contact.ATTR_NONE, fields);
			contact.addString(Contact.NOTE, Contact.ATTR_NONE, address.getNote());
			// The new contact exists in the phonebook only after commit.
			contact.commit();
			list.close();
		} catch (PIMException e) {
			System.out.println("[ContactAccessor] saveContact() " + e);
		}
	}
}
