/*
 * Exposes a conditional format's fill pattern (kind 0) or, for any other kind, its fill foreground
 * color as a Supplier.
 */
package formatting.accessors;

import java.util.function.Supplier;

import org.apache.poi.hssf.record.cf.PatternFormatting;

public final class PatternFormattingGetter implements Supplier {
	public final int kind;
	public final PatternFormatting formatting;

	public PatternFormattingGetter(PatternFormatting formatting, int kind) {
		this.kind = kind;
		this.formatting = formatting;
	}

	@Override
	public final Object get() {
		// Both getters are read into an int, so get() always returns a boxed Integer.
		int value;
		switch (this.kind) {
			case 0:
				value = formatting.getFillPattern();
				break;
			default:
				value = formatting.getFillForegroundColor();
		}

		return value;
	}
}
