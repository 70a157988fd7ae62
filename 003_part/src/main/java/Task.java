/**
 * A task of the start-up flow: its first state and the state that follows a state's result code.
 */
public interface Task {

	public FlowState getInitialState();

	/** @return the next state, or null when the task is done */
	public FlowState nextState(FlowState current, int code);
}
