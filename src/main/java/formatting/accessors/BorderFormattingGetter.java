/*
 * Exposes one property of a POI conditional-formatting border record as a Supplier, the property
 * chosen by the kind fixed at construction.
 */
package formatting.accessors;

import java.util.function.Supplier;

import org.apache.poi.hssf.record.cf.BorderFormatting;

public final class BorderFormattingGetter implements Supplier {
	/**
	 * Kinds 0 to 3 pick the left, right, top and bottom border, 4 to 7 their colors in that order,
	 * and 8 the forward diagonal flag.
	 */
	public final int kind;
	public final BorderFormatting formatting;

	public BorderFormattingGetter(BorderFormatting formatting, int kind) {
		this.kind = kind;
		this.formatting = formatting;
	}

	@Override
	public final Object get() {
		Object value;
		switch (this.kind) {
		case 0:
			value = formatting.getBorderLeft();
			break;
		case 1:
			value = formatting.getBorderRight();
			break;
		case 2:
			value = formatting.getBorderTop();
			break;
		case 3:
			value = formatting.getBorderBottom();
			break;
		case 4:
			value = formatting.getLeftBorderColor();
			break;
		case 5:
			value = formatting.getRightBorderColor();
			break;
		case 6:
			value = formatting.getTopBorderColor();
			break;
		case 7:
			value = formatting.getBottomBorderColor();
			break;
		case 8:
			value = formatting.isForwardDiagonalOn();
			break;
		// Any other kind, negatives included, reads the backward diagonal flag.
		default:
			value = formatting.isBackwardDiagonalOn();
		}

		return value;
	}
}
