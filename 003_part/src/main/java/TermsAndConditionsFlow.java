/**
 * This class handles the state of the terms and conditions acceptance flow.
 *
 */
public class TermsAndConditionsFlow {    

    private Logger logger = Logger.getLogger("TermsAndConditionsPromptFlowStateImpl");
    private EventHandler flow;
    private FlowState currentState;
    private Task[] states;
    private int stateIndex = 0;
    
    public TermsAndConditionsFlow(EventHandler flow, Task[] states) { 
    	this.flow = flow;
    	this.states = states; 
    	logger.setLevel(LogLevel.DEBUG);
    	setCurrentState(this.states[stateIndex].getInitialState());
    }

	/**
	 * State change event handler. Moves to the next state of the current task,
	 * goes on to the next task when the current one has no further state and
	 * reports completion after the last task.
	 *
	 * @param stateCode
	 */
	public void notifyStateChange(int stateCode) {
        logger.debug("notifyStateChange(" + stateCode + ")");
        FlowState transitionedState = this.states[stateIndex].nextState(currentState, stateCode);
        logger.debug("notifyStateChange(" + stateCode + ") transitionedState=" + transitionedState);
        if (transitionedState == null) // no more transitions for this task
        {
            if (stateIndex == states.length-1) { // flow is done
            	flow.onEvent(this, 1, null);
                return;
            } 
            stateIndex ++;
            transitionedState = this.states[stateIndex].getInitialState();
        }
    	
    	logger.debug("notifyStateChange(" + stateCode + ") setState");
    	setCurrentState(transitionedState);
    }

    private void setCurrentState(FlowState stateNew) {
        this.currentState = stateNew;        
        currentState.execute(this);
    }
}
