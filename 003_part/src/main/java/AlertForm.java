/**
 * A form that shows a message; its event handler gets 1 when it is shown.
 */
public class AlertForm extends Form
{
	private EventHandler eventHandler;

	public AlertForm(String title, AttributeSet attributes)
	{
		super(title, attributes);
	}

	public void setEventHandler(EventHandler eventHandler)
	{
		this.eventHandler = eventHandler;
	}

	protected void showNotify()
	{
		super.showNotify();
		if (eventHandler != null)
		{
			eventHandler.onEvent(this, 1, null);
		}
	}
}
