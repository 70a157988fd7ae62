/*
 * Builds an alert with only an OK command and one text item. New destinations come first, each
 * followed by a marker string, then every other destination not already listed. The Vector of new
 * ids keeps any destination from appearing twice.
 */
import java.util.Vector;

public class ContactSummaryBuilder {
	
	public static AlertForm buildSummaryForm(ModelFacade model){
		String[] newIds = model.getNewDestinationIds();
		Vector ids = new Vector(newIds.length);
		AlertForm summary = new AlertForm(Strings.get(231), Layout.LAYOUT_SCOPE_Y);
		StringBuffer sb = new StringBuffer();
		sb.append(Strings.get(209));
		sb.append(":\n");
		for (int i = 0; i < newIds.length; i++) {
			ids.addElement(newIds[i]);
			sb.append("- ");
			sb.append(model.getDestinationName(newIds[i]));
			sb.append(" <");
			sb.append(Strings.get(215));
			sb.append(">");
			sb.append("\n");
		}
		newIds = model.getDestinationIds();
		for (int i = 0; i < newIds.length; i++) {
			if(!ids.contains(newIds[i])){
				sb.append("- ");
				sb.append(model.getDestinationName(newIds[i]));
				// The newline test uses the position in the full id list, so an entry gets no
				// newline only when it sits at the last index of that list.
				if(i < (newIds.length-1)){
					sb.append("\n");
				}
			}
		}
		summary.addCommand(Commands.OK);
		summary.append(new TextItem(null, sb.toString(), 0), Layout.LAYOUT_2);
		return summary;
	}
}
