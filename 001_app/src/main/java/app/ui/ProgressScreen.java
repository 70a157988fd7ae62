/*
 * Shows a title, a percentage label and a gauge with a maximum of 100 inside one container. update
 * turns a progress and a total into a percentage and repaints only when that value changes. Once
 * the gauge reaches 100, the screen removes itself from its parent, both on update and on layout.
 */
package app.ui;

public final class ProgressScreen extends Container implements Refreshable {

	private ProgressBar gauge;
	private TextLabel title, positionLabel;

	public ProgressScreen(LayoutManager manager, String text) {
		super();
		identifier = "progress";
		owner = manager;
		title = new TextLabel("text", text==null ? "" : text);
		title.setAlignment(0x10);
		addChild(title);
		positionLabel = new TextLabel("position", "0%");
		positionLabel.setAlignment(0x10);
		addChild(positionLabel);
		gauge = new ProgressBar("gauge", false, (byte) 1);
		gauge.maximum = 100;
		addChild(gauge);
	}

	public final void update(Object task, int total, int progress) {
		int old = gauge.value;
		if (total != 0) {
			// Percent is progress*100/total, so 30 of 120 gives 25; a zero total counts as
			// complete.
			gauge.computeX(progress * 100 / total);
		} else {
			gauge.computeX(100);
		}
		positionLabel.setText(String.valueOf(gauge.value) + '%');
		if (old != gauge.value) {
			if (gauge.value == 100) {
				if (parent != null) {
					parent.requestRepaint();
				}
				refresh();
			}
			gauge.requestRepaint();
		}
	}


	public final void refresh() {
		Container parent;
		// Detaches from the parent if attached; without a parent this does nothing.
		if ((parent = this.parent) != null) {
			parent.removeChild(this);
		}
	}

	public final void layout() {
		if (gauge.value != 100) {
			super.layout();
		} else {
			refresh();
		}
	}

	public final void setGaugeStyle(byte style) {
		gauge.style = style;
	}

}
