/*
 * Exposes a conditional-format threshold's type (kind 0), formula (kind 1) or, for any other kind,
 * its value as a Supplier.
 */
package formatting.accessors;

import java.util.function.Supplier;

import org.apache.poi.hssf.record.cf.Threshold;

public final class ThresholdGetter implements Supplier {
	/**
	 * Fixed at construction; no kind is rejected.
	 */
	public final int kind;
	public final Threshold threshold;

	public ThresholdGetter(Threshold threshold, int kind) {
		this.kind = kind;
		this.threshold = threshold;
	}

	@Override
	public final Object get() {
		Object value;
		switch (this.kind) {
			case 0:
				value = threshold.getType();
				break;
			case 1:
				value = threshold.getFormula();
				break;
			default:
				value = threshold.getValue();
		}

		return value;
	}
}
