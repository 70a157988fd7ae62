/*
 * A message carrying a sender, a postal address and a theme name, which it writes to and reads
 * from a data stream and renders as an XML fragment. writeTo emits the sender, the six address
 * parts and the theme as UTF strings, and readFrom reads them back in the same order. toXml builds
 * a title, a description, a public visibility, one tag per field and a location element. A tag is
 * left empty when its value is null or empty.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ContactMessage extends Message {
	 
	 public String sender = "" ;
	 public Address contactInfo = new Address() ;
	 public String theme = "" ;
	 
	 public void writeTo( DataOutputStream out ) throws IOException {
		  // writeUTF throws NullPointerException on null, so the sender, the theme and every
		  // address part must be non-null before this call.
		  out.writeUTF( sender ) ;
		  out.writeUTF( contactInfo.getRecipient() ) ;
		  out.writeUTF( contactInfo.getHouse() ) ;
		  out.writeUTF( contactInfo.getStreet() ) ;
		  // Postal code is written before city, while toXml puts city first; only this stream
		  // order has to match readFrom.
		  out.writeUTF( contactInfo.getPostalCode() ) ;
		  out.writeUTF( contactInfo.getCity() ) ;
		  out.writeUTF( contactInfo.getCountry() ) ;
		  out.writeUTF( theme ) ;
		 
	 }
	 
	 public void readFrom( DataInputStream in ) throws IOException {
		  sender = in.readUTF() ;
		  Address tmpAddress = new Address() ;
		  tmpAddress.setRecipient( in.readUTF() ) ;
		  tmpAddress.setHouse( in.readUTF() ) ;
		  tmpAddress.setStreet( in.readUTF() ) ;
		  tmpAddress.setPostalCode( in.readUTF() ) ;
		  tmpAddress.setCity( in.readUTF() ) ;
		  tmpAddress.setCountry( in.readUTF() ) ;
		  // The address is replaced only after all six strings are read, so an IOException partway
		  // through keeps the previous address, although the sender may already be overwritten.
		  contactInfo = tmpAddress ;
		  theme = in.readUTF() ;
	 }
	 
	 public int getType() {
		  return 2 ;
	 }
	 
	 public String toXml() {
		  // 200 is only the initial capacity; the buffer grows for longer field values.
		  StringBuffer xml = new StringBuffer(200) ;
		  xml.append("<title>") ;
		  // Text values pass through MediaValueSet.escape before they are placed between tags.
		  if( this.subject != null && !"".equals(this.subject) )
		  		xml.append( MediaValueSet.escape( this.subject )) ;
		  xml.append("</title>") ;
		  xml.append("<description>") ;
		  if( this.description != null && !"".equals(this.description) )
		  		xml.append( MediaValueSet.escape( this.description )) ;
		  xml.append("</description>") ;
		  xml.append("<visibilities><visibility id=\"public\" /></visibilities>") ;
		  xml.append("<tags>") ;
		  	 
		  xml.append("<tag id=\"from\">") ;
		  if( this.sender != null && !"".equals(this.sender) )
		  		xml.append( MediaValueSet.escape( this.sender )) ;
		  xml.append("</tag>") ;
		  xml.append("<tag id=\"recipient\">") ;
		  if( this.contactInfo.getRecipient() != null && !"".equals(this.contactInfo.getRecipient()) )
		  		xml.append( MediaValueSet.escape( this.contactInfo.getRecipient() )) ;
		  xml.append("</tag>") ;
		  xml.append("<tag id=\"house\">") ;
		  if( this.contactInfo.getHouse() != null && !"".equals(this.contactInfo.getHouse()) )
		  		xml.append( MediaValueSet.escape( this.contactInfo.getHouse() )) ;
		  xml.append("</tag>") ;
		  xml.append("<tag id=\"street\">") ;
		  if( this.contactInfo.getStreet() != null && !"".equals(this.contactInfo.getStreet()) )
		  		xml.append( MediaValueSet.escape( this.contactInfo.getStreet() )) ;
		  xml.append("</tag>") ;
		  xml.append("<tag id=\"city\">") ;
		  if( this.contactInfo.getCity() != null && !"".equals(this.contactInfo.getCity()) )
		  		xml.append( MediaValueSet.escape( this.contactInfo.getCity() )) ;
		  xml.append("</tag>") ; 
		  xml.append("<tag id=\"postcode\">") ;
		  if( this.contactInfo.getPostalCode() != null && !"".equals(this.contactInfo.getPostalCode()) )
		  		xml.append( MediaValueSet.escape( this.contactInfo.getPostalCode() )) ;
		  xml.append("</tag>") ;
		  xml.append("<tag id=\"country\">") ;
		  if( this.contactInfo.getCountry() != null && !"".equals(this.contactInfo.getCountry()) )
		  		xml.append( MediaValueSet.escape( this.contactInfo.getCountry() )) ;
		  xml.append("</tag>") ;
		  xml.append("<tag id=\"theme\">") ;
		  if( theme != null && !"".equals(theme) )
		  		xml.append( theme ) ;
		  xml.append("</tag>") ;

		  xml.append("</tags>") ;
		  xml.append("<location>0</location>") ;
		  
		  return xml.toString() ;
	 }
	 
	 public void setPayload(byte[] payload) {
		  this.payload = payload ;
	 }
	 
	 public void setSender(String sender) {
		  this.sender = sender ;
	 }
	 
	 /**
	  * Stores the given Address object itself, so later changes to it show up in writeTo and
	  * toXml.
	  */
	 public void setContactInfo2( Address contactInfo ) {
		  this.contactInfo = contactInfo ;
		  System.out.println("setContactInfo() _contactInfo=" + this.contactInfo);
	 }
	 
	 public void setTheme(String theme) {
		  this.theme = theme ;
	 }
	 
}
