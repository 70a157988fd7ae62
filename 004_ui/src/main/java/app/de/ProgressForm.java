/*
 * Shows a progress view made of a text label, an image panel, a percent label and a gauge scaled
 * to 0–100. onAction turns the done and total counts into a percentage, updates the label and
 * gauge, and repaints only when the value changes. At 100 it repaints the parent and removes
 * itself from it, and layout does the same removal once 100 is reached.
 */
package app.de;

public final class ProgressForm extends Container implements ParserListener {

	private ProgressBar gauge;
	private WrappedLabel positionItem, textItem;
	
	/** Shows an optional text, the percentage done and a gauge */
	public ProgressForm(Callback callback, String text){
		this.name = "progress";
		this.layoutManager = callback;

		textItem = new WrappedLabel("text", (text != null)?text:"");
		textItem.alignX(2);
		add(textItem);

		add(new ImagePanel("status"));

		positionItem = new WrappedLabel("position", "0%");
		positionItem.alignX(16);
		add(positionItem);
		gauge = new ProgressBar("gauge", false, (byte)1);
		gauge.maxValue = 100;
		add(gauge);
	}

	public final void onAction(Object task, int total, int done){
		int lastValue = gauge.value;
		// avoid division by zero
		if (total != 0){
			// Integer division truncates: 3 done of 8 gives 300 / 8 = 37.
			gauge.setValue(done * 100 / total);
		} else {
			gauge.setValue(100);
		}
		positionItem.setText(String.valueOf(gauge.value)+'%');
		if (lastValue != gauge.value){
			if (this.parent != null && this.parent.isVisible()){
				if (gauge.value != 100){
					repaint();
				} else {
					this.parent.repaint();
					onClose();
				}
			}
		}
	}
	
	/** When task is finished, callback this method to auto-close progress instance */
	public final void onClose(){		
		final Container container = this.parent;
		if (container != null){
			container.remove(this);
		}
	}
	
	public final void layout(){
		if (gauge.value != 100){
			super.layout();
		} else {
			onClose();
		}
	}

}
