/**
 * A step of TermsAndConditionsFlow that does its work when execute is given the flow.
 */
public interface FlowState {

	public void execute(TermsAndConditionsFlow flow);
}
