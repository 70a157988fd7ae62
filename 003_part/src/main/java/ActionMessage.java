/*
 * Holds an integer action code and an ActionPayload, and moves both over data streams in one fixed
 * order: the int first, then the payload's own fields. It can also render both as XML text.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ActionMessage {
	private int action;
	private ActionPayload payload;

	public ActionMessage() {
	}

	public void readFrom(DataInputStream input) throws IOException {
		action  = input.readInt();
		// readFrom always builds a fresh payload, so any payload set earlier is replaced.
		payload = new ActionPayload();
		payload.readFrom ( input );
	}

	public void writeTo(DataOutputStream output) throws IOException {
		output.writeInt    ( action  );
		// writeTo and toXml use the payload directly, so setPayload or readFrom must run before
		// either of them.
		payload.writeTo ( output );
	}

	public String toXml() {
		StringBuffer xml = new StringBuffer();
		xml.append("<action>");    		xml.append(action); 			xml.append("</action>");

		xml.append( payload.toXml() );

		return xml.toString();
	}

	public void setAction(int action) {
		this.action = action;
	}

	public int getAction() {
		return this.action;
	}

	public void setPayload(ActionPayload payload) {
		this.payload = payload;
	}

	public ActionPayload getPayload() {
		return payload;
	}
}
